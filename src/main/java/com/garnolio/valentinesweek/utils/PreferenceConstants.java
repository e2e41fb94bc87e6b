/*
 * Holds the key strings for the single preference file read and written by PreferenceHandler, plus
 * three mode values. Values saved under a key can no longer be read if its string is changed.
 */
package com.garnolio.valentinesweek.utils;

public class PreferenceConstants {
    //Preference key for app status
    public static final String IS_ADS_FREE = "myval_isadsfree";
    //Preference key for app status
    public static final String IS_LIFETIME = "myval_islifetime";
    //Preference name for app
    public static final String PREF_NAME = "myval_myvalprefs";

    /**
     * These three are values that can be stored, not keys.
     */
    public static final String MODE_SURPRIZER = "myval_surprizer";
    public static final String MODE_SURPRIZEE = "myval_surprizee";
    public static final String MODE_PREVIEW = "myval_preview";

    /**
     * The key string repeats the myval_ prefix, and it must stay as written.
     */
    public static final String KEY_MODE = "myval_myval_mode";
    public static final String KEY_SURPRIZEE_NAME = "myval_surprizee_name";
    public static final String KEY_SURPRIZEE_EMAIL = "myval_surprizee_email";
    public static final String KEY_USER_NAME = "myval_surprizer_name";
    public static final String KEY_USER_EMAIL = "myval_surprizer_email";
    public static final String KEY_IS_IMAGE = "myval_isImg";
    public static final String KEY_SURPRIZEE_CODE = "myval_surprizee_code";
    public static final String KEY_SURPRIZEE_CONTENT = "myval_surprizee_content";
    /**
     * Boolean-style flags for the state of the content.
     */
    public static final String IS_CONTENT_UPLOADED = "myval_isuploaded";
    public static final String IS_CONTENT_ZIPPED = "myval_iszipped";
}
