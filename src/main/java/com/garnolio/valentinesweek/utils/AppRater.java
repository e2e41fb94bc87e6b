package com.garnolio.valentinesweek.utils;

import android.content.Context;

/**
 * This class has all the prefs related to the rater dialog
 * PREF_APP_RATTING_LAUNCH_COUNT- No of times user has launched app
 * PREF_APP_RATTING_LIKE_DATE_FIRST_LAUNCH- DateTime of app launch
 * DAYS_UNTIL_PROMPT- If launch count is < LAUNCHES_UNTIL_PROMPT then wait DAYS_UNTIL_PROMPT days after DateTime of app launch to launch dialog
 * PREF_APP_RATTING_DONT_SHOW_AGAIN- If app rated then set value to true and dont show again
 */

public class AppRater {
    /**
     * Holds the launch count since the last prompt; reset to 0 whenever the dialog is allowed.
     */
    private static final String PREF_APP_RATTING_LAUNCH_COUNT = "launch_count_appratting";
    private static final String PREF_APP_RATTING_LIKE_DATE_FIRST_LAUNCH = "date_firstlaunch_appratting";
    /**
     * The day window is only a fallback when the launch count stays below LAUNCHES_UNTIL_PROMPT.
     */
    private static final int DAYS_UNTIL_PROMPT = 5;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    /**
     * Public so the rating flow can set it true; once true this class never counts launches again.
     */
    public static final String PREF_APP_RATTING_DONT_SHOW_AGAIN = "dontshowagain_appratting";

    /**
     * Each call counts as a launch and writes preferences, so call it once per launch; the result
     * is true at most once per window.
     */
    public static boolean shouldDisplayRatingDialog(Context mContext) {
        boolean shouldDisplay = false;
        boolean isRated = PreferenceHandler.getPreferenceBoolean(mContext, PREF_APP_RATTING_DONT_SHOW_AGAIN, false);
        if (!isRated) {
            // Counted before the check: the seventh call reaches LAUNCHES_UNTIL_PROMPT.
            int launch_count = PreferenceHandler.getPreferenceInt(mContext, PREF_APP_RATTING_LAUNCH_COUNT, 0) + 1;
            PreferenceHandler.setPreference(mContext, PREF_APP_RATTING_LAUNCH_COUNT, launch_count);

            Long date_firstLaunch = PreferenceHandler.getPreferenceLong(mContext, PREF_APP_RATTING_LIKE_DATE_FIRST_LAUNCH, 0);

            // 0 means the window has not started, so this call starts it.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                PreferenceHandler.setPreference(mContext, PREF_APP_RATTING_LIKE_DATE_FIRST_LAUNCH, date_firstLaunch);
            }

            // Show after enough launches or after at least n days
            if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
                shouldDisplay = true;

                // Both the time window and the count restart on show, so a dismissed dialog
                // returns only after 7 more launches or 5 more days.
                PreferenceHandler.setPreference(mContext, PREF_APP_RATTING_LIKE_DATE_FIRST_LAUNCH, Long.valueOf(System.currentTimeMillis()));
                PreferenceHandler.setPreference(mContext, PREF_APP_RATTING_LAUNCH_COUNT, 0);

            } else if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                shouldDisplay = true;

                PreferenceHandler.setPreference(mContext, PREF_APP_RATTING_LIKE_DATE_FIRST_LAUNCH, Long.valueOf(System.currentTimeMillis()));
                PreferenceHandler.setPreference(mContext, PREF_APP_RATTING_LAUNCH_COUNT, 0);
            }
        }

        return shouldDisplay;
    }
}
