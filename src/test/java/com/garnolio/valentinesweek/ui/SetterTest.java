/*
 * Exercises DayContentSetterActivity from the sender's side; before each test, signIn signs in as
 * Alex and keeps the resulting ModeChoiceActivity. The tests cover the name dialog, and the text
 * page's prefill, save and reset. They check that a save which cannot merge leaves the data file
 * untouched, and walk the picture page through permission, gallery, frames, save and reset. They
 * also cover drag and two-finger rotation, the page dots, the day buttons, the read-only preview,
 * and the send dialog with its database record. Small helpers read texts, day-button colours,
 * stored image paths and the picture's matrix, and build multi-pointer touch events.
 */
package com.garnolio.valentinesweek.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnolio.valentinesweek.AppDriver;
import com.garnolio.valentinesweek.R;
import com.garnolio.valentinesweek.model.DayContentModel;
import com.garnolio.valentinesweek.model.UserModel;
import com.garnolio.valentinesweek.utils.PreferenceHandler;
import com.garnolio.valentinesweek.utils.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetterTest {

    /**
     * Set afresh by signIn before each test; every setter is opened from it.
     */
    private ModeChoiceActivity modeChoice;

    @Before
    public void signIn() throws Exception {
        modeChoice = AppDriver.signIn("Alex", "alex@example.com").get();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Path of a stored day picture, <name>.jpg under the surprizer content tree. Tests check
     * whether it exists to see save and reset take effect, including the rendered message picture
     * rose_day_message.
     */
    private static File imageFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "surprizer_content_2017_dir/content_image_dir/" + name + ".jpg");
    }

    /**
     * Reads the background colour of the day-th button in the day strip. The cast expects a plain
     * ColorDrawable, which holds day_empty or day_partial depending on what was saved.
     */
    private static int dayButtonColor(Activity setter, int day) {
        LinearLayout buttons = (LinearLayout) setter.findViewById(R.id.layout_day_buttons);
        return ((ColorDrawable) buttons.getChildAt(day).getBackground()).getColor();
    }

    /**
     * A cleared view may have no drawable at all, or a BitmapDrawable whose bitmap is null; both
     * count as cleared.
     */
    private static boolean isCleared(ImageView view) {
        return view.getDrawable() == null || ((BitmapDrawable) view.getDrawable()).getBitmap() == null;
    }

    /**
     * The theme-less Resources.getColor gives the ARGB int that dayButtonColor is compared
     * against.
     */
    private int color(int id) {
        return modeChoice.getResources().getColor(id);
    }

    @Test
    public void nameDialogNeedsANameAndOpensTheSetterInSurprizerMode() throws Exception {
        // Next follows the name field: it is enabled only while the field holds text and is
        // disabled again when the field is emptied.
        modeChoice.findViewById(R.id.buttonSetSurprize).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button next = (Button) dialog.findViewById(R.id.buttonNext);
        assertFalse(next.isEnabled());
        ((EditText) dialog.findViewById(R.id.editTextName)).setText("Sam");
        assertTrue(next.isEnabled());
        ((EditText) dialog.findViewById(R.id.editTextName)).setText("");
        assertFalse(next.isEnabled());
        // Skip still leads on to the setter, so no name is needed to continue.
        dialog.findViewById(R.id.buttonSkip).performClick();

        DayContentSetterActivity setter = AppDriver.<DayContentSetterActivity>follow(modeChoice).get();
        assertEquals("myval_surprizer", setter.getIntent().getStringExtra("myval_myval_mode"));
        // In surprizer mode the send bar is shown; the preview and receiver tests expect it
        // hidden.
        assertEquals(View.VISIBLE, setter.findViewById(R.id.layout_send).getVisibility());
    }

    @Test
    public void textPageIsPrefilledSavedAndReset() throws Exception {
        DayContentSetterActivity setter = AppDriver.openSetter(modeChoice, "Sam");
        // The name given to openSetter is stored under myval_surprizee_name, and the greeting is
        // built from it and the signed-in name.
        assertEquals("Sam", PreferenceHandler.getPreferenceString(setter, "myval_surprizee_name", null));
        View page = AppDriver.page(setter, 0).getView();

        assertEquals("Dear Sam", text(page, R.id.textTop));
        assertEquals(setter.getString(R.string.rose_day_text_middle), text(page, R.id.textMiddle));
        assertEquals("- your Alex", text(page, R.id.textBottom));
        // An unsaved day is drawn in day_empty. After the save below, rose day turns day_partial
        // while the next day stays empty.
        assertEquals(color(R.color.day_empty), dayButtonColor(setter, 0));

        ((EditText) page.findViewById(R.id.textTop)).setText("Dearest Sam");
        page.findViewById(R.id.buttonSave).performClick();

        DayContentModel saved = StorageUtils.getContentDataForDay(setter, "rose_day", "myval_surprizer");
        assertEquals("Dearest Sam", saved.getTextTop());
        assertEquals("- your Alex", saved.getTextBottom());
        // Saving pops a progress dialog. Text alone does not make a day ready, so the count stays
        // at 0 of 8.
        assertEquals("0 of 8 days are ready.", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.textViewTitle));
        assertEquals(color(R.color.day_partial), dayButtonColor(setter, 0));
        assertEquals(color(R.color.day_empty), dayButtonColor(setter, 1));

        // Reset empties all three fields rather than restoring the prefill, and disables Save and
        // Reset until some field has text again.
        page.findViewById(R.id.buttonReset).performClick();
        assertEquals("", text(page, R.id.textTop) + text(page, R.id.textMiddle) + text(page, R.id.textBottom));
        assertFalse(page.findViewById(R.id.buttonSave).isEnabled());
        assertFalse(page.findViewById(R.id.buttonReset).isEnabled());
        ((EditText) page.findViewById(R.id.textMiddle)).setText("x");
        assertTrue(page.findViewById(R.id.buttonSave).isEnabled());
    }

    @Test
    public void aSaveThatCannotMergeLeavesTheSavedTextAsItWas() throws Exception {
        DayContentSetterActivity setter = AppDriver.openSetter(modeChoice, "Sam");
        File data = new File(setter.getFilesDir(), "surprizer_content_2017_dir/content_data_dir/content_data_file.json");
        // an entry without a day cannot be matched
        byte[] stored = "{\"userName\":\"Alex\",\"contentModelList\":[{\"textTop\":\"Dear Sam\"}]}".getBytes("UTF-8");
        // Overwrites the one data file that every day's save merges into.
        Files.write(data.toPath(), stored);

        AppDriver.page(setter, 0).getView().findViewById(R.id.buttonSave).performClick();
        // Byte-for-byte equality shows the failed save neither rewrote nor appended to the file.
        assertArrayEquals(stored, Files.readAllBytes(data.toPath()));
    }

    @Test
    public void picturePageChoosesFramesSavesAndResetsThePicture() throws Exception {
        DayContentSetterActivity setter = AppDriver.openSetter(modeChoice, "Sam");
        Fragment picturePage = AppDriver.page(setter, 1);
        View page = picturePage.getView();

        // choosing asks for the storage permission first; granting it opens the gallery
        page.findViewById(R.id.buttonChooseImage).performClick();
        ShadowActivity shadow = shadowOf(setter);
        // The first click only requests READ_EXTERNAL_STORAGE. The test grants it and then
        // delivers the permission result to the activity by hand.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(setter.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        setter.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The setter starts a chooser that wraps a GET_CONTENT intent for any image type; the
        // inner intent is read back from EXTRA_INTENT.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        // The picked file holds only a PNG signature. receiveResult uses the recorded chooser
        // intent so the result arrives with its request code.
        File photo = new File(setter.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView pic = (ImageView) page.findViewById(R.id.imageViewPic);
        // After a pick the picture uses MATRIX scaling, which the gestures below move and turn,
        // and Save becomes enabled.
        assertEquals(ImageView.ScaleType.MATRIX, pic.getScaleType());
        assertTrue(page.findViewById(R.id.buttonSave).isEnabled());

        // frame strip: an entry lays its frame over the picture, the first clears it
        RecyclerView frames = (RecyclerView) page.findViewById(R.id.horizontal_recycler_view);
        ImageView frame = (ImageView) page.findViewById(R.id.imageViewFrame);
        // Adapter position 2 maps to frame_2, checked through the resource id Robolectric records
        // for the drawable.
        frames.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(R.drawable.frame_2, shadowOf(frame.getDrawable()).getCreatedFromResId());
        frames.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(isCleared(frame));

        page.findViewById(R.id.buttonSave).performClick();
        // Saving writes rose_day.jpg and marks the day partial. Reset deletes that file and clears
        // the view.
        assertTrue(imageFile("rose_day").exists());
        assertEquals(color(R.color.day_partial), dayButtonColor(setter, 0));

        page.findViewById(R.id.buttonReset).performClick();
        assertFalse(imageFile("rose_day").exists());
        assertTrue(isCleared(pic));
    }

    /**
     * Builds one pointer per x,y pair, with ids 0, 1 and so on. For example, touch(MOVE, 100,100,
     * 100,200) gives two pointers at (100,100) and (100,200). A trailing odd value is dropped by
     * the integer division. Down time, meta, button state, device, edges, source and flags are 0,
     * and both precisions are 1.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Copies the image matrix into its nine values, indexed by Matrix constants such as MTRANS_X.
     */
    private static float[] matrix(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void dragAndTwoFingerTurnMoveAndTurnThePicture() throws Exception {
        DayContentSetterActivity setter = AppDriver.openSetter(modeChoice, "Sam");
        DayFragmentOneContentRight page = (DayFragmentOneContentRight) AppDriver.page(setter, 1);
        ImageView pic = (ImageView) page.getView().findViewById(R.id.imageViewPic);
        pic.setImageResource(R.drawable.main_background);
        float[] start = matrix(pic);

        page.onTouch(pic, touch(MotionEvent.ACTION_DOWN, 100, 100));
        page.onTouch(pic, touch(MotionEvent.ACTION_MOVE, 150, 130));
        page.onTouch(pic, touch(MotionEvent.ACTION_UP, 150, 130));
        float[] moved = matrix(pic);
        // A drag from (100,100) to (150,130) shifts by (+50, +30), so only the translation entries
        // change, within 0.01.
        assertEquals(start[Matrix.MTRANS_X] + 50, moved[Matrix.MTRANS_X], 0.01);
        assertEquals(start[Matrix.MTRANS_Y] + 30, moved[Matrix.MTRANS_Y], 0.01);

        // the second finger goes round the first by a quarter turn, clockwise on the screen
        page.onTouch(pic, touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger goes down at (200,100), 100 px right of the first; the action carries
        // pointer index 1 in its index bits.
        page.onTouch(pic, touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // Moving it to (100,200) puts it 100 px below the first finger, so the line between them
        // goes from 0 to 90 degrees.
        page.onTouch(pic, touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 200));
        float[] turned = matrix(pic);
        // The turn is read as atan2(MSKEW_Y, MSCALE_X), which gives a rotate-and-scale matrix's
        // angle: 0 after the drag, 90 after the gesture.
        assertEquals(0, Math.toDegrees(Math.atan2(moved[Matrix.MSKEW_Y], moved[Matrix.MSCALE_X])), 0.01);
        assertEquals(90, Math.toDegrees(Math.atan2(turned[Matrix.MSKEW_Y], turned[Matrix.MSCALE_X])), 0.01);

        // Resetting the image brings the angle back to 0.
        page.getView().findViewById(R.id.buttonResetImage).performClick();
        assertEquals(0, Math.toDegrees(Math.atan2(matrix(pic)[Matrix.MSKEW_Y], matrix(pic)[Matrix.MSCALE_X])), 0.01);
    }

    @Test
    public void pageDotsStoreWhetherThePictureOrTheMessageIsShown() throws Exception {
        DayContentSetterActivity setter = AppDriver.openSetter(modeChoice, "Sam");
        // The day fragment's ViewPager holds the message at item 0 and the picture at item 1; btn1
        // and btn2 are its dots.
        View day = setter.getSupportFragmentManager().findFragmentById(R.id.day_content_container).getView();

        day.findViewById(R.id.btn2).performClick();
        assertEquals(1, ((ViewPager) day.findViewById(R.id.imageviewPager)).getCurrentItem());
        // The choice is kept as myval_isImg: true for the picture, false for the message. Each
        // check passes a default opposite to the value it expects, so a missing preference fails
        // it.
        assertTrue(PreferenceHandler.getPreferenceBoolean(setter, "myval_isImg", false));
        day.findViewById(R.id.btn1).performClick();
        assertFalse(PreferenceHandler.getPreferenceBoolean(setter, "myval_isImg", true));
    }

    @Test
    public void eachDayButtonOpensItsDay() throws Exception {
        DayContentSetterActivity setter = AppDriver.openSetter(modeChoice, "Sam");
        LinearLayout buttons = (LinearLayout) setter.findViewById(R.id.layout_day_buttons);
        // The strip has eight buttons, one per day in this order, and each swaps in a day fragment
        // whose action argument names that day.
        String[] days = {"rose_day", "propose_day", "chocolate_day", "teddy_day", "promise_day", "hug_day", "kiss_day", "valentine_day"};
        assertEquals(days.length, buttons.getChildCount());
        // Going from last to first ends on rose day, so the final check sees its text page
        // reloaded after other days were shown. idle lets each fragment change run.
        for (int i = days.length - 1; i >= 0; i--) {
            buttons.getChildAt(i).performClick();
            AppDriver.idle();
            assertEquals(days[i], setter.getSupportFragmentManager().findFragmentById(R.id.day_content_container).getArguments().getString("action"));
        }
        assertEquals(setter.getString(R.string.rose_day_text_middle), text(AppDriver.page(setter, 0).getView(), R.id.textMiddle));
    }

    @Test
    public void previewShowsTheDaysReadOnly() throws Exception {
        DayContentSetterActivity setter = AppDriver.openSetter(modeChoice, "Sam");
        // Saving rose day first gives the preview stored content to show.
        AppDriver.page(setter, 0).getView().findViewById(R.id.buttonSave).performClick();

        setter.findViewById(R.id.buttonPreview).performClick();
        DayContentSetterActivity preview = AppDriver.<DayContentSetterActivity>follow(setter).get();

        // Preview reopens the same activity class in myval_preview mode, with no send bar,
        // disabled texts, no Save and no picture bar, while the stored mode preference stays
        // myval_surprizer.
        assertEquals("myval_preview", preview.getIntent().getStringExtra("myval_myval_mode"));
        assertEquals(View.GONE, preview.findViewById(R.id.layout_send).getVisibility());
        View text = AppDriver.page(preview, 0).getView();
        assertEquals("Dear Sam", text(text, R.id.textTop));
        assertFalse(text.findViewById(R.id.textTop).isEnabled());
        assertEquals(View.GONE, text.findViewById(R.id.buttonSave).getVisibility());
        assertEquals(View.GONE, AppDriver.page(preview, 1).getView().findViewById(R.id.layoutBottom).getVisibility());
        assertEquals("myval_surprizer", PreferenceHandler.getPreferenceString(preview, "myval_myval_mode", null));
        // the message is saved as a picture once the page has been laid out
        assertTrue(imageFile("rose_day_message").exists());
    }

    @Test
    public void sendRefusesAWrongEmailAndUploadsToTheValentine() throws Exception {
        DayContentSetterActivity setter = AppDriver.openSetter(modeChoice, "Sam");
        AppDriver.page(setter, 0).getView().findViewById(R.id.buttonSave).performClick();

        // A malformed address is refused before any upload, so the uploaded flag stays false.
        AppDriver.send(setter, "sam.example.com");
        assertEquals("Please enter a valid e-mail.", AppDriver.dialogText(android.R.id.message));
        assertFalse(PreferenceHandler.getPreferenceBoolean(setter, "myval_isuploaded", false));

        AppDriver.send(setter, "sam@example.com");
        String code = PreferenceHandler.getPreferenceString(setter, "myval_surprizee_code", null);
        // A successful send stores a 6-character code, shows it in the dialog, and sets the
        // uploaded and zipped flags.
        assertEquals(6, code.length());
        assertEquals("Surprise sent! Share this code with your valentine: " + code, AppDriver.dialogText(android.R.id.message));
        assertTrue(PreferenceHandler.getPreferenceBoolean(setter, "myval_isuploaded", false));
        assertTrue(PreferenceHandler.getPreferenceBoolean(setter, "myval_iszipped", false));
        // As this path shows, the record lies under surprizee/<receiver key>/<sender key>, each
        // key being the e-mail with @ and dots removed. It names the sender, the receiver's
        // e-mail, the code and the uploaded content.
        UserModel record = AppDriver.database("surprizee/samexamplecom/alexexamplecom").getValue(UserModel.class);
        assertEquals("Alex", record.getName());
        assertEquals("sam@example.com", record.getGarnoLioEmail());
        assertEquals(code, record.getGarnoLioCode());
        assertEquals(PreferenceHandler.getPreferenceString(setter, "myval_surprizee_content", null), record.getGarnoLioContentName());
    }
}
