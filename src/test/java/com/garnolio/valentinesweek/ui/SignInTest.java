/*
 * Checks sign-in through LoginActivity and what ModeChoiceActivity does with it: the greeting, the
 * stored preferences and the single user record under users. It also checks that launching while
 * signed in finishes and goes on to mode choice, and that a cancelled sign-in stays on login with
 * a toast. The last two tests cover log-out, which returns to the sign-in button, and an upgrade
 * extra on the launch intent, which reaches mode choice and starts a purchase that ends in an
 * error dialog.
 */
package com.garnolio.valentinesweek.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garnolio.valentinesweek.AppDriver;
import com.garnolio.valentinesweek.R;
import com.garnolio.valentinesweek.model.UserModel;
import com.garnolio.valentinesweek.utils.PreferenceHandler;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Reads every child of the users node as a UserModel, in the order the database returns them.
     */
    private static List<UserModel> users() {
        List<UserModel> users = new ArrayList<>();
        for (DataSnapshot child : AppDriver.database("users").getChildren()) users.add(child.getValue(UserModel.class));
        return users;
    }

    @Test
    public void signInStoresTheUserAndGreetsOnModeChoice() throws Exception {
        ModeChoiceActivity modeChoice = AppDriver.signIn("Alex", "alex@example.com").get();

        assertEquals("Hi Alex", ((TextView) modeChoice.findViewById(R.id.textViewWelcomeName)).getText().toString());
        assertEquals("alex@example.com", PreferenceHandler.getPreferenceString(modeChoice, "myval_surprizer_email", null));
        assertTrue(PreferenceHandler.getPreferenceBoolean(modeChoice, "isAuthenticated", false));
        List<UserModel> users = users();
        // One sign-in writes exactly one user record.
        assertEquals(1, users.size());
        assertEquals("Alex", users.get(0).getName());
        assertEquals("alex@example.com", users.get(0).getEmail());

        // already signed in: the launcher goes straight on
        LoginActivity again = AppDriver.launch(null);
        // With the signed-in state stored, LoginActivity finishes itself and starts
        // ModeChoiceActivity.
        assertTrue(again.isFinishing());
        assertEquals(ModeChoiceActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledSignInStaysOnLogin() {
        LoginActivity login = AppDriver.launch(null);
        // Answering the sign-in with null results keeps LoginActivity open, starts nothing and
        // shows the retry toast.
        AppDriver.answerSignIn(login, null, null);

        assertTrue(!login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("Sign in cancelled or failed. Please try again !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutReturnsToTheSignInButton() throws Exception {
        ModeChoiceActivity modeChoice = AppDriver.signIn("Alex", "alex@example.com").get();

        modeChoice.findViewById(R.id.logout_group).performClick();
        AppDriver.idle();

        // Log-out finishes mode choice and starts LoginActivity, whose sign-in button is shown
        // again.
        assertTrue(modeChoice.isFinishing());
        LoginActivity login = AppDriver.<LoginActivity>follow(modeChoice).get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.buttonSignIn).getVisibility());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void upgradeFlagReachesModeChoiceAndStartsThePurchase() throws Exception {
        AppDriver.signIn("Alex", "alex@example.com");

        // The extra is set only on the launch intent, so the check below shows that LoginActivity
        // passes it on to ModeChoiceActivity.
        Intent fromNotification = new Intent().putExtra("com.garnolio.valentinesweek.UPGRADE_LIFETIME", true);
        LoginActivity login = AppDriver.launch(fromNotification);
        Activity modeChoice = AppDriver.follow(login).get();

        assertTrue(modeChoice.getIntent().getBooleanExtra("com.garnolio.valentinesweek.UPGRADE_LIFETIME", false));
        TextView message = (TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Only the prefix is fixed; the rest of the message comes from the billing result.
        assertTrue(message.getText().toString().startsWith("Error: Error purchasing"));
    }
}
