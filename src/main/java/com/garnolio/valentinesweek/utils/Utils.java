/*
 * Holds static helpers used across screens: e-mail validation, turning an e-mail into a database
 * key, and checking for an active network connection.
 */
package com.garnolio.valentinesweek.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;

/**
 * Small checks shared by the screens
 */
public class Utils {

    public static boolean isValidEmail(CharSequence email) {
        // Null or empty input returns false before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The e-mail as a database key, without "_", "." and "@". */
    public static String databaseKey(String email) {
        return email.replace("_", "").replace(".", "").replace("@", "");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }
}
