package com.garnolio.valentinesweek.constatnts;

/**
 * Class to store app constants
 */
public class Constants {

    /**
     * Switch for optional debug logging; false keeps such logs off.
     */
    public static final boolean DEBUG_LOGS = false;

    /**
     * App's package name
     */
    public static final String APP_PACKAGE_NAME = "com.garnolio.valentinesweek";

    /**
     * App's backend directory name
     */
    public static final String SURPRIZEE_DIRECTORY_2017 = "surprizee_content_2017_dir";

    /**
     * App's backend directory name
     */
    public static final String SURPRIZER_DIRECTORY_2017 = "surprizer_content_2017_dir";

    //paths for downloading zip file
    /**
     * App's backend directory name
     */
    public static final String SURPRIZER_DIRECTORY_2017_ZIP = "surprizer_content_zip_dir";

    /**
     * data dir
     */
    public static final String CONTENT_DATA_DIRECTORY = "content_data_dir";

    /**
     * image dir
     */
    public static final String CONTENT_IMAGE_DIRECTORY = "content_image_dir";

    /**
     * file extension zip
     */
    public static final String FILE_EXTENSION_ZIP = ".zip";

    /**
     * file extension json
     */
    public static final String FILE_EXTENSION_JSON = ".json";

    /**
     * Extension for saved day images, paired with IMAGE_FILE_SUFFIX when building a file name.
     */
    public static final String FILE_EXTENSION_JPG = ".jpg";

    /**
     * File name for Content data
     */
    public static final String CONTENT_DATA_FILE_NAME = "content_data_file";

    /**
     * Appended to a day name to build its image file name, for example "rose_day" + "_message" +
     * ".jpg" gives "rose_day_message.jpg".
     */
    public static final String IMAGE_FILE_SUFFIX = "_message";

    /**
     * page label
     */
    public static final String PAGE = "page";
    /**
     * Alarm action label
     */
    public static final String ACTION = "action";

    /**
     * Path relative to the app's assets folder, so the font file must stay at this location.
     */
    public static final String FONT_FILE = "fonts/mytext.ttf";

    //Number for different days
    public static final int ROSE_DAY_NUMBER = 1;
    /**
     * Days are numbered 1 to 8 in week order, from ROSE_DAY_NUMBER up to VALENTINE_DAY_NUMBER.
     * Code that counts or compares days relies on these values staying consecutive.
     */
    public static final int PROPOSE_DAY_NUMBER = 2;
    public static final int CHOCOLATE_DAY_NUMBER = 3;
    public static final int TEDDY_DAY_NUMBER = 4;
    public static final int PROMISE_DAY_NUMBER = 5;
    public static final int HUG_DAY_NUMBER = 6;
    public static final int KISS_DAY_NUMBER = 7;
    public static final int VALENTINE_DAY_NUMBER = 8;

    //Days string
    public static final String VALENTINE_DAY = "valentine_day";
    /**
     * Day keys are lowercase with underscores. They must match the names used for stored content,
     * so renaming one detaches it from its saved data.
     */
    public static final String ROSE_DAY = "rose_day";
    public static final String PROPOSE_DAY = "propose_day";
    public static final String CHOCOLATE_DAY = "chocolate_day";
    public static final String TEDDY_DAY = "teddy_day";
    public static final String PROMISE_DAY = "promise_day";
    public static final String HUG_DAY = "hug_day";
    public static final String KISS_DAY = "kiss_day";
    /** The days of the week in order, from rose day to valentine's day. */
    public static final String[] DAYS = {ROSE_DAY, PROPOSE_DAY, CHOCOLATE_DAY, TEDDY_DAY, PROMISE_DAY,
            HUG_DAY, KISS_DAY, VALENTINE_DAY};

    //User Activity SharedPreference
    public static String PREF_IS_ALARM_SET = "isAlarmSet";
    /**
     * Key for the SharedPreferences flag marking a signed-in user. Changing it makes earlier saved
     * values unreadable.
     */
    public static String PREF_IS_AUTHENTICATED = "isAuthenticated";


    //Firebase FIREBASE_DOCUMENT_USER
    public static final String FIREBASE_DOCUMENT_USER = "users";

    //Firebase FIREBASE_DOCUMENT_SURPRIZEE
    public static final String FIREBASE_DOCUMENT_SURPRIZEE = "surprizee";

    //Firebase storage URL
    public static final String FIREBASE_STORAGE_URL = "gs://YOUR_FIREBASE_PROJECT_ID.appspot.com";

    //Firebase content folder
    public static final String FIREBASE_STORAGE_DIR_CONTENT = "content_2017";

    //Notification Id
    public static final int NOTIFICATION_DAY_ALERT_ID = 1005;

    //Animation
    public static final int ANIM_DURATION = 10000;

    //Animation
    public static final int ANIM_MAX_DELAY = 6000;

    /**
     * Message "what" code that signals the animation has no message to show.
     */
    public static final int ANIM_EMPTY_MESSAGE_WHAT = 1;

    public static final String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * Content year, matching the "2017" in the directory and storage folder names above.
     */
    public static final int YEAR_2017 = 2017;


    /**
     * Prefix only. The app id is appended, for example MARKET_URI + APP_PACKAGE_NAME.
     */
    public static final String MARKET_URI = "market://details?id=";

    /**
     * Web fallback for the same store page, built the same way by appending APP_PACKAGE_NAME.
     */
    public static final String PLAY_STORE_URI = "http://play.google.com/store/apps/details?id=";
}
