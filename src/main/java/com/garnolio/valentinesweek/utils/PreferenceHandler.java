/*
 * Wraps Android SharedPreferences for one private file named by PreferenceConstants.PREF_NAME,
 * opening it again on every call. Each write is committed at once, so a setter blocks until the
 * value is saved and returns whether that worked. setPreference is overloaded by value type, and a
 * key must be read with the getter of the type it was written with, since SharedPreferences throws
 * ClassCastException on a mismatch.
 */
package com.garnolio.valentinesweek.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHandler {


    /**
     * commit runs synchronously; apply would not return a success result.
     */
    public static boolean setPreference(Context context, String name, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PreferenceConstants.PREF_NAME, Context.MODE_PRIVATE);
        return preferences.edit().putString(name,value).commit();
    }

    public static String getPreferenceString(Context context, String name, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PreferenceConstants.PREF_NAME, Context.MODE_PRIVATE);
        // The default is returned only when the key is absent.
        return preferences.getString(name, defaultValue);
    }

    public static boolean setPreference(Context context, String name, int value) {
        SharedPreferences preferences = context.getSharedPreferences(PreferenceConstants.PREF_NAME, Context.MODE_PRIVATE);
        return preferences.edit().putInt(name, value).commit();
    }

    public static int getPreferenceInt(Context context, String name, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PreferenceConstants.PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(name, defaultValue);
    }

    public static boolean getPreferenceBoolean(Context context, String name, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PreferenceConstants.PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(name, defaultValue);
    }

    public static boolean setPreference(Context context, String name, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(PreferenceConstants.PREF_NAME, Context.MODE_PRIVATE);
        return preferences.edit().putBoolean(name, value).commit();
    }

    /**
     * AdsController passes a boxed Long, which unboxes to this overload because no other overload
     * takes a long.
     */
    public static boolean setPreference(Context context, String name, long value) {
        SharedPreferences preferences = context.getSharedPreferences(PreferenceConstants.PREF_NAME, Context.MODE_PRIVATE);
        return preferences.edit().putLong(name, value).commit();
    }

    /**
     * The result of the commit is dropped here.
     */
    public static void removePreference(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences(PreferenceConstants.PREF_NAME, Context.MODE_PRIVATE);
        preferences.edit().remove(name).commit();
    }

    /**
     * Clears every key in this file, including the ads-free flag and the ad and rating counters.
     */
    public static void removeAllPreference(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PreferenceConstants.PREF_NAME, Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    /**
     * AdsController passes 0 as the default and treats 0 as never set.
     */
    public static long getPreferenceLong(Context context, String name, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PreferenceConstants.PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(name, defaultValue);
    }
}
