/*
 * Runs the whole receive path: Alex saves a rose-day message and sends it to Sam, the sender's
 * local content is deleted, and Sam signs in on the mode-choice screen. The test checks the list
 * of incoming surprises first. It then checks the Go button, the dialog for a wrong code and the
 * dialog for a record that no send made. Finally, with the activity recreated mid-download, the
 * right code opens SurprizeeActivity showing Alex's text read-only.
 */
package com.garnolio.valentinesweek.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnolio.valentinesweek.AppDriver;
import com.garnolio.valentinesweek.R;
import com.garnolio.valentinesweek.model.UserModel;
import com.garnolio.valentinesweek.utils.PreferenceHandler;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {

    /**
     * Children go first because File.delete fails on a non-empty directory. listFiles gives null
     * for a plain file or a missing path, which ends the recursion. Delete results are ignored.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    @Test
    public void theValentineReceivesTheSurpriseWithTheRightCode() throws Exception {
        // Alex sets the rose day's message and sends it to Sam
        DayContentSetterActivity setter = AppDriver.openSetter(AppDriver.signIn("Alex", "alex@example.com").get(), "Sam");
        View text = AppDriver.page(setter, 0).getView();
        ((EditText) text.findViewById(R.id.textTop)).setText("Dearest Sam");
        text.findViewById(R.id.buttonSave).performClick();
        AppDriver.send(setter, "sam@example.com");
        String code = PreferenceHandler.getPreferenceString(setter, "myval_surprizee_code", null);
        // Any value other than the real code will do: 000000, or 111111 if the code happens to be
        // 000000.
        String wrongCode = code.equals("000000") ? "111111" : "000000";

        // Sam signs in, as on another phone: none of Alex's files are here
        deleteTree(new File(setter.getFilesDir(), "surprizer_content_2017_dir"));
        FirebaseAuth.getInstance().signOut();
        // Writes a record under Sam's key that no send produced; the test expects it to be listed
        // but its content to be rejected.
        FirebaseDatabase.getInstance().getReference("surprizee").child("samexamplecom").child("eveexamplecom")
                .setValue(new UserModel("Eve", "not an e-mail"));
        ActivityController<ModeChoiceActivity> controller = AppDriver.signIn("Sam", "sam@example.com");
        ModeChoiceActivity modeChoice = controller.get();

        LinearLayout surprizes = (LinearLayout) modeChoice.findViewById(R.id.layout_container_surprizers);
        assertEquals(2, surprizes.getChildCount());
        View fromAlex = surprizes.getChildAt(0);
        assertEquals("Surprize form Alex", ((TextView) fromAlex.findViewById(R.id.textViewFrom)).getText().toString());
        EditText codeField = (EditText) fromAlex.findViewById(R.id.editTextCode);
        View go = fromAlex.findViewById(R.id.buttonGo);

        // Go stays disabled at five characters and is enabled at six, whether or not the code is
        // right.
        codeField.setText(code.substring(0, 5));
        assertFalse(go.isEnabled());
        codeField.setText(wrongCode);
        assertTrue(go.isEnabled());
        go.performClick();
        assertEquals("This code is not valid.", AppDriver.dialogText(R.id.textViewTitle));

        // Alex's correct code typed into Eve's entry still fails, with the content error rather
        // than the code error.
        View fromEve = surprizes.getChildAt(1);
        ((EditText) fromEve.findViewById(R.id.editTextCode)).setText(code);
        fromEve.findViewById(R.id.buttonGo).performClick();
        assertEquals("This content is not valid.", AppDriver.dialogText(R.id.textViewTitle));

        codeField.setText(code);
        go.performClick();
        // the phone is turned while the surprise downloads
        modeChoice = controller.recreate().get();
        AppDriver.idle();

        assertTrue(modeChoice.isFinishing());
        SurprizeeActivity surprizee = AppDriver.<SurprizeeActivity>follow(modeChoice).get();
        // No further start is queued on the new instance, so the surprise screen opens only once.
        assertNull(shadowOf(modeChoice).getNextStartedActivity());
        assertEquals("myval_surprizee", surprizee.getIntent().getStringExtra("myval_myval_mode"));
        assertEquals(View.GONE, surprizee.findViewById(R.id.layout_send).getVisibility());
        View received = AppDriver.page(surprizee, 0).getView();
        assertEquals("Dearest Sam", ((TextView) received.findViewById(R.id.textTop)).getText().toString());
        // Only the top line was edited, so the signature still carries the sender's name.
        assertEquals("- your Alex", ((TextView) received.findViewById(R.id.textBottom)).getText().toString());
        assertFalse(received.findViewById(R.id.textTop).isEnabled());
        assertEquals(View.GONE, received.findViewById(R.id.buttonSave).getVisibility());
        assertEquals(View.GONE, AppDriver.page(surprizee, 1).getView().findViewById(R.id.layoutBottom).getVisibility());
    }
}
