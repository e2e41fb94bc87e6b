/*
 * Lets the user pick a day from a row of day buttons and shows that day's DayContentSetterFragment
 * in a shared container. The mode comes from an intent extra. It decides whether the buttons are
 * coloured by completion state and whether preview and send are offered. Sending follows a fixed
 * order: check the e-mail, store it, make sure a code and a content name exist, zip if needed,
 * upload the zip to Firebase Storage, and only then write the record to Firebase Database.
 */
package com.garnolio.valentinesweek.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.garnolio.valentinesweek.R;
import com.garnolio.valentinesweek.constatnts.Constants;
import com.garnolio.valentinesweek.model.ContentCompletionStateModel;
import com.garnolio.valentinesweek.model.ContentModel;
import com.garnolio.valentinesweek.model.UserModel;
import com.garnolio.valentinesweek.utils.PreferenceHandler;
import com.garnolio.valentinesweek.utils.StorageUtils;
import com.garnolio.valentinesweek.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * Shows the eight days one at a time, each with its text and picture page. In surprizer mode the
 * days can be set, previewed and sent; other modes only show them.
 */
public class DayContentSetterActivity extends AppCompatActivity {

    /**
     * The button order, the index passed to showDay and the keys of the completion map all follow
     * this array. The day_names resource must have at least this many entries.
     */
    private static final String[] DAYS = Constants.DAYS;

    /**
     * Null when the launching intent carries no mode. It is then treated as neither surprizer nor
     * surprizee, so send is hidden and the buttons are still coloured.
     */
    private String mMode;
    /**
     * Index into DAYS of the day last shown through showDay; Go in the completion alert steps
     * forward from it.
     */
    private int mDayIndex;
    private Button[] dayButtons = new Button[DAYS.length];
    private Typeface myTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.day_content_setter_activity);
        mMode = getIntent().getStringExtra("myval_myval_mode");
        myTypeface = Typeface.createFromAsset(getAssets(), Constants.FONT_FILE);

        // one button per day, in week order
        LinearLayout layoutDayButtons = (LinearLayout) findViewById(R.id.layout_day_buttons);
        String[] dayNames = getResources().getStringArray(R.array.day_names);
        for (int i = 0; i < DAYS.length; i++) {
            // A final copy is needed because the click listener captures it; the loop variable
            // itself cannot be captured.
            final int dayIndex = i;
            dayButtons[i] = new Button(this);
            dayButtons[i].setText(dayNames[i]);
            dayButtons[i].setTypeface(myTypeface);
            dayButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDay(dayIndex);
                }
            });
            layoutDayButtons.addView(dayButtons[i]);
        }

        // Calling equals on the literal keeps a null mode from throwing.
        if ("myval_surprizer".equals(mMode)) {
            Button buttonPreview = (Button) findViewById(R.id.buttonPreview);
            buttonPreview.setTypeface(myTypeface);
            buttonPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts another instance of this same screen in preview mode. Since that mode
                    // is not surprizer, the new instance hides send and only shows the days.
                    Intent intent = new Intent(DayContentSetterActivity.this, DayContentSetterActivity.class);
                    intent.putExtra("myval_myval_mode", "myval_preview");
                    startActivity(intent);
                }
            });
            Button buttonSend = (Button) findViewById(R.id.buttonSend);
            buttonSend.setTypeface(myTypeface);
            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSendDialog();
                }
            });
        }
        else {
            findViewById(R.id.layout_send).setVisibility(View.GONE);
        }

        // The buttons are coloured before any day is shown.
        setTopButtonCompletionStatus();
        // Only on a fresh start. After recreation the fragment manager restores the fragment
        // already in the container, so it is kept.
        if (savedInstanceState == null) showDay(0);
    }

    private void showDay(int dayIndex) {
        // Only the index is stored here; the fragment receives the day name from DAYS[dayIndex].
        mDayIndex = dayIndex;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.day_content_container, DayContentSetterFragment.newInstance(DAYS[dayIndex], 0, mMode))
                .commit();
    }

    // marks each day button: text and picture set, one of them, or none
    public void setTopButtonCompletionStatus() {
        // Surprizee mode returns before reading storage and leaves the buttons with their default
        // background.
        if ("myval_surprizee".equals(mMode)) return;

        HashMap<String, ContentCompletionStateModel> states = StorageUtils.getDataCompletionState(getApplicationContext());
        for (int i = 0; i < DAYS.length; i++) {
            ContentCompletionStateModel state = states.get(DAYS[i]);
            // Example: a state with the image set but no text is not ready and is non-null, so the
            // button turns partial. A day missing from the map stays empty.
            int color = R.color.day_empty;
            if (isDayReady(state)) {
                color = R.color.day_complete;
            }
            else if (state != null) {
                color = R.color.day_partial;
            }
            dayButtons[i].setBackgroundColor(ContextCompat.getColor(this, color));
        }
    }

    private static boolean isDayReady(ContentCompletionStateModel state) {
        // Null-safe. Both the image and the text must be available for a day to count as ready.
        return state != null && state.isDayImageAvailable() && state.isDayTextAvailable();
    }

    // tells how many days are ready; Go moves to the next day
    public void showCompletionStatusAlert() {
        HashMap<String, ContentCompletionStateModel> states = StorageUtils.getDataCompletionState(getApplicationContext());
        int readyDays = 0;
        for (String day : DAYS) {
            if (isDayReady(states.get(day))) readyDays++;
        }

        View view = getLayoutInflater().inflate(R.layout.set_content_alert_view, null);
        TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        textViewTitle.setTypeface(myTypeface);
        // For example, with three ready days the title reads "3 of N days are ready.", where N is
        // DAYS.length.
        textViewTitle.setText(readyDays + " of " + DAYS.length + " days are ready.");
        Button buttonGo = (Button) view.findViewById(R.id.buttonGo);
        buttonGo.setTypeface(myTypeface);
        Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
        buttonCancel.setTypeface(myTypeface);

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();

        buttonGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Wraps around: with eight days, index 7 moves to (7 + 1) % 8 = 0, the first day.
                showDay((mDayIndex + 1) % DAYS.length);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    // the picture page asks for the storage permission through this activity
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result arrives at the activity, so it is passed to every fragment. Each fragment has
        // to check requestCode itself.
        forwardPermissionsResult(getSupportFragmentManager().getFragments(), requestCode, permissions, grantResults);
    }

    /**
     * Recurses into child fragment managers so nested fragments also receive the result. Null
     * lists and null entries are skipped.
     */
    private void forwardPermissionsResult(List<Fragment> fragments, int requestCode, String[] permissions, int[] grantResults) {
        if (fragments == null) return;
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                forwardPermissionsResult(fragment.getChildFragmentManager().getFragments(), requestCode, permissions, grantResults);
            }
        }
    }

    private void showSendDialog() {
        final EditText editTextEmail = new EditText(this);
        editTextEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Prefilled with the address used on the last send, or empty on first use.
        editTextEmail.setText(PreferenceHandler.getPreferenceString(this, "myval_surprizee_email", ""));

        new AlertDialog.Builder(this)
                .setTitle("Your valentine's e-mail")
                .setView(editTextEmail)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Trimmed before validation, so surrounding spaces do not make a typed
                        // address invalid.
                        sendSurprize(editTextEmail.getText().toString().trim());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void sendSurprize(final String surprizeeEmail) {
        // Empty and malformed addresses stop here, before anything is saved.
        if (!Utils.isValidEmail(surprizeeEmail)) {
            showMessage("Please enter a valid e-mail.");
            return;
        }
        // Saved before the upload, so the dialog keeps the address even if the upload later fails.
        PreferenceHandler.setPreference(this, "myval_surprizee_email", surprizeeEmail);
        ContentModel contentModel = new ContentModel();
        contentModel.setSurprizeeEmail(surprizeeEmail);
        StorageUtils.saveUserTextData(getApplicationContext(), contentModel);

        // one code and one content name for this surprise
        String code = PreferenceHandler.getPreferenceString(this, "myval_surprizee_code", null);
        if (TextUtils.isEmpty(code)) {
            // Created only once and then reused, so the valentine's code stays the same across
            // later sends. It is a random number from 0 to 999999, zero-padded to six digits; for
            // example, 4217 becomes "004217". Locale.US keeps the digits ASCII.
            code = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
            PreferenceHandler.setPreference(this, "myval_surprizee_code", code);
        }
        String contentName = PreferenceHandler.getPreferenceString(this, "myval_surprizee_content", null);
        if (TextUtils.isEmpty(contentName)) {
            // Also reused on every send, so a later upload goes to the same storage name as the
            // earlier one.
            contentName = UUID.randomUUID().toString();
            PreferenceHandler.setPreference(this, "myval_surprizee_content", contentName);
        }

        // zip again only when something was saved since the last zip
        if (!PreferenceHandler.getPreferenceBoolean(this, "myval_iszipped", false)) {
            // The flag is set only after zipping succeeds. If zipping fails, the flag stays false
            // and the next send tries to zip again.
            if (!StorageUtils.createZipFile(getApplicationContext(), contentName)) {
                showMessage("Nothing to send yet. Set a day first.");
                return;
            }
            PreferenceHandler.setPreference(this, "myval_iszipped", true);
        }

        // Final copies so the anonymous listeners can capture them.
        final String surprizeCode = code;
        final String surprizeContentName = contentName;
        // The local zip file, the name passed to createZipFile and the storage object name are all
        // contentName.
        File zipFile = new File(new File(getFilesDir(), Constants.SURPRIZER_DIRECTORY_2017_ZIP), contentName);
        FirebaseStorage.getInstance().getReferenceFromUrl(Constants.FIREBASE_STORAGE_URL)
                .child(Constants.FIREBASE_STORAGE_DIR_CONTENT).child(contentName)
                .putFile(Uri.fromFile(zipFile))
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The record is written only from the upload's success callback, so it is
                        // never written for a failed upload.
                        writeSurprizeRecord(surprizeeEmail, surprizeCode, surprizeContentName);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // After a failed upload the zipped flag stays true, so a retry uploads the
                        // existing zip without rebuilding it.
                        showMessage(e.getMessage());
                    }
                });
    }

    // the record the valentine's mode choice screen finds under surprizee/<valentine's key>
    private void writeSurprizeRecord(String surprizeeEmail, final String code, String contentName) {
        // These preferences are filled at sign-in. The name defaults to null and the e-mail to an
        // empty string.
        String userName = PreferenceHandler.getPreferenceString(this, "myval_surprizer_name", null);
        String userEmail = PreferenceHandler.getPreferenceString(this, "myval_surprizer_email", "");
        UserModel userModel = new UserModel(userName, userEmail);
        // The GarnoLio fields hold the valentine's side of the record: name, e-mail, code and
        // content name.
        userModel.setGarnoLioName(PreferenceHandler.getPreferenceString(this, "myval_surprizee_name", ""));
        userModel.setGarnoLioEmail(surprizeeEmail);
        userModel.setGarnoLioCode(code);
        userModel.setGarnoLioContentName(contentName);

        FirebaseDatabase.getInstance().getReference(Constants.FIREBASE_DOCUMENT_SURPRIZEE)
                .child(Utils.databaseKey(surprizeeEmail))
                .child(Utils.databaseKey(userEmail))
                .setValue(userModel)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Marked as uploaded only after both the file upload and the record write
                        // have succeeded.
                        PreferenceHandler.setPreference(DayContentSetterActivity.this, "myval_isuploaded", true);
                        // The code shown is the stored one, so it matches any code shown for
                        // earlier sends.
                        showMessage("Surprise sent! Share this code with your valentine: " + code);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        showMessage(e.getMessage());
                    }
                });
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }
}
