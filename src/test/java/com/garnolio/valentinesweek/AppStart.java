/*
 * Starts the app the way the home screen would. It asks the package manager which activity answers
 * the main launcher intent and builds that activity with that intent. It then signs in through
 * AppDriver with the name and email system properties, or built-in defaults, and prints the
 * visible text of the login screen and of the screen sign-in leads to.
 */
package com.garnolio.valentinesweek;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnolio.valentinesweek.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): runs the app in Robolectric from the launcher activity of the
 * manifest, answers the account picker with -Dname and -Demail, and prints each screen's texts.
 * The default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Limiting the query to the app's own package keeps other apps' launcher activities out of
        // the result.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        // asSubclass throws ClassCastException if the launcher is not a LoginActivity, which
        // answerSignIn needs.
        LoginActivity login = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(LoginActivity.class), launcher).setup().get();
        // Running the main looper lets work queued during setup finish before the screen is
        // printed.
        AppDriver.idle();
        print(login);
        AppDriver.answerSignIn(login, System.getProperty("name", "Valentine User"),
                System.getProperty("email", "valentine.user@example.com"));
        print(AppDriver.follow(login).get());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped along with its whole subtree. Empty text views print
        // nothing, and children print depth-first in layout order, all at the same indent.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
