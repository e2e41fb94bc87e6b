/*
 * Decides, once per call, whether an ad should be shown, using a call counter and a start time
 * kept in the shared preference file through PreferenceHandler. Each call raises the counter, so
 * it should run once per launch, and a true result restarts both the counter and the start time.
 */
package com.garnolio.valentinesweek.utils;

import android.content.Context;

public class AdsController {
    private static final String PREF_APP_ADS_LAUNCH_COUNT = "launch_count_appads";
    private static final String PREF_APP_ADS_DATE_FIRST_LAUNCH = "date_firstlaunch_appads";
    private static final int DAYS_UNTIL_PROMPT = 1;
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static boolean shouldDisplayAds(Context mContext) {
        boolean shouldDisplay = false;
        // When the ads-free flag is set, nothing is read or written and the result is false.
        boolean isAdsFree = PreferenceHandler.getPreferenceBoolean(mContext, PreferenceConstants.IS_ADS_FREE, false);
        if (!isAdsFree) {
            int launch_count = PreferenceHandler.getPreferenceInt(mContext, PREF_APP_ADS_LAUNCH_COUNT, 0) + 1;
            PreferenceHandler.setPreference(mContext, PREF_APP_ADS_LAUNCH_COUNT, launch_count);

            Long date_firstLaunch = PreferenceHandler.getPreferenceLong(mContext, PREF_APP_ADS_DATE_FIRST_LAUNCH, 0);

            // Zero is the default when nothing is stored, so it marks the first counted call.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                PreferenceHandler.setPreference(mContext, PREF_APP_ADS_DATE_FIRST_LAUNCH, date_firstLaunch);
            }

            // Show after enough launches or after at least n days
            if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
                // Fifth call: counts 1 to 4 give false unless a day has passed, count 5 gives
                // true.
                shouldDisplay = true;

                PreferenceHandler.setPreference(mContext, PREF_APP_ADS_DATE_FIRST_LAUNCH, Long.valueOf(System.currentTimeMillis()));
                PreferenceHandler.setPreference(mContext, PREF_APP_ADS_LAUNCH_COUNT, 0);

            } else if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                shouldDisplay = true;

                PreferenceHandler.setPreference(mContext, PREF_APP_ADS_DATE_FIRST_LAUNCH, Long.valueOf(System.currentTimeMillis()));
                PreferenceHandler.setPreference(mContext, PREF_APP_ADS_LAUNCH_COUNT, 0);
            }
        }

        return shouldDisplay;
    }
}
