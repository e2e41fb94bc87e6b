/*
 * Exercises the mode choice screen reached after a fresh sign-in. It covers the slide-down menu
 * and its entries, replies to in-app purchases, and the launch counters that decide when an
 * interstitial ad and the rate dialog appear. It also checks how the layout reacts to the
 * keyboard. relaunch starts LoginActivity again and follows to the next screen, counting one more
 * launch. Counters and dates are written through PreferenceHandler to jump ahead instead of
 * relaunching many times.
 */
package com.garnolio.valentinesweek.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.garnolio.valentinesweek.AppDriver;
import com.garnolio.valentinesweek.R;
import com.garnolio.valentinesweek.utils.PreferenceHandler;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModeChoiceTest {

    private ModeChoiceActivity modeChoice;

    @Before
    public void signIn() throws Exception {
        modeChoice = AppDriver.signIn("Alex", "alex@example.com").get();
    }

    /** Starts the app again, already signed in. */
    private ModeChoiceActivity relaunch() throws Exception {
        return AppDriver.<ModeChoiceActivity>follow(AppDriver.launch(null)).get();
    }

    private Intent nextStarted() {
        return shadowOf(modeChoice).getNextStartedActivity();
    }

    @Test
    public void menuOpensClosesAndLeadsToEachEntry() throws Exception {
        // The menu lies outside the content view, so it is found through the root view; its parent
        // is the layout that shows and hides.
        View menu = modeChoice.findViewById(R.id.guillotine_hamburger).getRootView().findViewById(R.id.profile_group);
        View menuRoot = (View) menu.getParent();
        assertEquals(View.GONE, menuRoot.getVisibility());
        modeChoice.findViewById(R.id.content_hamburger).performClick();
        assertEquals(View.VISIBLE, menuRoot.getVisibility());
        modeChoice.findViewById(R.id.guillotine_hamburger).performClick();
        assertEquals(View.GONE, menuRoot.getVisibility());

        modeChoice.findViewById(R.id.profile_group).performClick();
        Dialog profile = ShadowDialog.getLatestDialog();
        assertEquals("Alex", ((TextView) profile.findViewById(R.id.textViewUserName)).getText().toString());
        assertEquals("alex@example.com", ((TextView) profile.findViewById(R.id.textViewUserEmail)).getText().toString());
        profile.findViewById(R.id.buttonOk).performClick();
        assertFalse(profile.isShowing());

        modeChoice.findViewById(R.id.share_app_group).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the two string resources wrapped around the store page link.
        assertEquals(modeChoice.getString(R.string.share_message_prefix)
                        + "http://play.google.com/store/apps/details?id=com.garnolio.valentinesweek"
                        + modeChoice.getString(R.string.share_message_suffix),
                share.getStringExtra(Intent.EXTRA_TEXT));

        modeChoice.findViewById(R.id.more_apps_group).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        modeChoice.findViewById(R.id.about_app_group).performClick();
        AboutAppActivity about = AppDriver.<AboutAppActivity>follow(modeChoice).get();
        assertFalse(about.getSupportActionBar().isShowing());
        assertNotNull(((TextView) about.findViewById(R.id.textViewMiddle)).getTypeface());

        // With no active network, logout only shows a toast and keeps the screen open.
        shadowOf(modeChoice.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        modeChoice.findViewById(R.id.logout_group).performClick();
        assertEquals("Internet not available. Please try again later !", ShadowToast.getTextOfLatestToast());
        assertFalse(modeChoice.isFinishing());
    }

    @Test
    public void purchasesAnswerUnpaid() {
        // A default of true makes these checks fail if nothing was written, so they prove that
        // false was saved.
        assertFalse(PreferenceHandler.getPreferenceBoolean(modeChoice, "myval_isadsfree", true));
        assertFalse(PreferenceHandler.getPreferenceBoolean(modeChoice, "myval_islifetime", true));
        // no purchase in the inventory: the ads check counted this launch
        assertEquals(1, PreferenceHandler.getPreferenceInt(modeChoice, "launch_count_appads", 0));

        modeChoice.findViewById(R.id.remove_ads_group).performClick();
        AppDriver.idle();
        // Each purchase attempt is expected to end in an error dialog; dismissing it lets the next
        // dialogText read the new one.
        assertTrue(AppDriver.dialogText(android.R.id.message).startsWith("Error: Error purchasing: "));
        ShadowDialog.getLatestDialog().dismiss();

        modeChoice.findViewById(R.id.remove_trial_group).performClick();
        AppDriver.idle();
        assertTrue(AppDriver.dialogText(android.R.id.message).startsWith("Error: Error purchasing: "));
        assertFalse(PreferenceHandler.getPreferenceBoolean(modeChoice, "myval_islifetime", true));
    }

    private static InterstitialAd ad(ModeChoiceActivity activity) {
        // A null field means no ad was created on that launch.
        return ReflectionHelpers.getField(activity, "mInterstitialAd");
    }

    @Test
    public void interstitialAdShowsOnTheFifthLaunchOrAfterADay() throws Exception {
        // Launches 1 to 4 create no ad, and the fifth creates one that has not loaded yet. The
        // sixth has none again, so the count starts over after an ad.
        assertNull(ad(modeChoice));
        for (int launch = 2; launch <= 4; launch++) assertNull(ad(relaunch()));
        ModeChoiceActivity fifth = relaunch();
        assertNotNull(ad(fifth));
        assertFalse(ad(fifth).isLoaded());
        assertNull(ad(relaunch()));

        // Moving the first-launch date 25 hours back passes the one-day limit, so the next launch
        // creates an ad whatever the count.
        PreferenceHandler.setPreference(modeChoice, "date_firstlaunch_appads", System.currentTimeMillis() - 25L * 60 * 60 * 1000);
        assertNotNull(ad(relaunch()));
    }

    private Dialog rateDialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only a showing dialog that has a Rate button counts, so any other dialog, or a dismissed
        // one, gives null.
        return latest != null && latest.isShowing() && latest.findViewById(R.id.buttonRate) != null ? latest : null;
    }

    /** Starts the app as its seventh launch since the dialog last showed. */
    private Dialog seventhLaunch() throws Exception {
        // A stored count of 6 makes the relaunch the seventh launch.
        PreferenceHandler.setPreference(modeChoice, "launch_count_appratting", 6);
        relaunch();
        return rateDialog();
    }

    @Test
    public void rateDialogShowsOnTheSeventhLaunchUntilNoThanks() throws Exception {
        for (int launch = 2; launch <= 6; launch++) {
            relaunch();
            assertNull(rateDialog());
        }
        relaunch();
        Dialog rate = rateDialog();
        // Later closes the dialog without opening the store.
        rate.findViewById(R.id.buttonLater).performClick();
        assertFalse(rate.isShowing());
        assertNull(nextStarted());

        rate = seventhLaunch();
        rate.findViewById(R.id.buttonRate).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.garnolio.valentinesweek", store.getDataString());

        // After No Thanks the dialog no longer shows, neither on a seventh launch nor after an old
        // first-launch date.
        seventhLaunch().findViewById(R.id.buttonNoThanks).performClick();
        assertNull(seventhLaunch());
        PreferenceHandler.setPreference(modeChoice, "date_firstlaunch_appratting", 1L);
        relaunch();
        assertNull(rateDialog());
    }

    @Test
    public void rateDialogShowsFiveDaysAfterTheFirstLaunch() throws Exception {
        // A first launch five days back is enough on its own, whatever the launch count.
        PreferenceHandler.setPreference(modeChoice, "date_firstlaunch_appratting", System.currentTimeMillis() - 5L * 24 * 60 * 60 * 1000);
        relaunch();
        assertNotNull(rateDialog());
    }

    @Test
    public void keyboardHidesTheSetSurpriseButtonWhileItShows() {
        View root = modeChoice.findViewById(R.id.root);
        View button = modeChoice.findViewById(R.id.buttonSetSurprize);
        int height = root.getRootView().getHeight();

        // Halving the root's height, as an open keyboard would, and dispatching the global layout
        // callback hides the button; the full height shows it again.
        root.layout(0, 0, root.getWidth(), height / 2);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, button.getVisibility());

        root.layout(0, 0, root.getWidth(), height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, button.getVisibility());
    }
}
