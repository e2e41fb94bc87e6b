package com.garnolio.valentinesweek;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnolio.valentinesweek.ui.DayContentSetterActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.garnolio.valentinesweek.ui.DayFragmentOneContentLeft;
import com.garnolio.valentinesweek.ui.DayFragmentOneContentRight;
import com.garnolio.valentinesweek.ui.LoginActivity;
import com.garnolio.valentinesweek.ui.ModeChoiceActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does, from its launcher activity, and plays the account picker of the
 * sign-in stand-in.
 */
public class AppDriver {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches LoginActivity with the given intent (null: as the launcher does). */
    public static LoginActivity launch(Intent intent) {
        ActivityController<LoginActivity> controller = intent == null
                ? Robolectric.buildActivity(LoginActivity.class) : Robolectric.buildActivity(LoginActivity.class, intent);
        LoginActivity login = controller.setup().get();
        idle();
        return login;
    }

    /** Taps the sign-in button and answers the account picker with the account, or cancels it. */
    public static void answerSignIn(LoginActivity login, String name, String email) {
        login.findViewById(R.id.buttonSignIn).performClick();
        ShadowActivity shadow = shadowOf(login);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        shadow.getNextStartedActivity();
        if (email == null) {
            shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
        } else {
            shadow.receiveResult(picker, Activity.RESULT_OK,
                    new Intent().putExtra("displayName", name).putExtra("email", email));
        }
        idle();
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        idle();
        return controller;
    }

    /** Taps Set surprise, names the valentine in the dialog and follows on to the day setter. */
    public static DayContentSetterActivity openSetter(ModeChoiceActivity modeChoice, String valentine) throws ClassNotFoundException {
        modeChoice.findViewById(R.id.buttonSetSurprize).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextName)).setText(valentine);
        dialog.findViewById(R.id.buttonNext).performClick();
        return AppDriver.<DayContentSetterActivity>follow(modeChoice).get();
    }

    /** The text (0) or picture (1) page of the day the setter shows. */
    public static Fragment page(FragmentActivity setter, int page) {
        Fragment day = setter.getSupportFragmentManager().findFragmentById(R.id.day_content_container);
        for (Fragment fragment : day.getChildFragmentManager().getFragments()) {
            if (page == 0 ? fragment instanceof DayFragmentOneContentLeft : fragment instanceof DayFragmentOneContentRight) {
                return fragment;
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** The text of the view with this id in the dialog shown last. */
    public static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Taps Send and answers the e-mail dialog. */
    public static void send(Activity setter, String email) {
        setter.findViewById(R.id.buttonSend).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = (EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        field.setText(email);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /** What the database stand-in holds at the path, as the app reads it. */
    public static DataSnapshot database(String path) {
        final DataSnapshot[] snapshot = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return snapshot[0];
    }

    /** Signs in from the launcher and ends on the mode choice screen. */
    public static ActivityController<ModeChoiceActivity> signIn(String name, String email) throws ClassNotFoundException {
        LoginActivity login = launch(null);
        answerSignIn(login, name, email);
        return follow(login);
    }
}
