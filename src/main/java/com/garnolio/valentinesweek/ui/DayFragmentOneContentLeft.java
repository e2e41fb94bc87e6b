/*
 * Shows one day's message card: three text fields laid over a day-specific background, with small
 * images falling across it on a repeating timer. newInstance packs the day key and mode into
 * arguments, onCreateView reads them, and onViewCreated then runs setUpView and
 * setupFloatingImages, both only when a day key was read. In myval_surprizer mode the fields are
 * editable and Save writes a DayContentModel through StorageUtils. Any other mode locks the fields
 * and hides the buttons; in myval_preview or myval_surprizee mode each resume also stores a bitmap
 * of the message container. The Timer thread only posts a message to mHandler, which adds and
 * animates each image view on the handler's thread, and onDestroyView stops the timer.
 */
package com.garnolio.valentinesweek.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garnolio.valentinesweek.R;
import com.garnolio.valentinesweek.constatnts.Constants;
import com.garnolio.valentinesweek.model.DayContentModel;
import com.garnolio.valentinesweek.utils.Log;
import com.garnolio.valentinesweek.utils.PreferenceHandler;
import com.garnolio.valentinesweek.utils.StorageUtils;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class DayFragmentOneContentLeft extends Fragment {

    private static final String TAG = DayFragmentOneContentLeft.class.getName();

    /**
     * mAction is the day key read by setBackground, getTextForDay and setImages and used as the
     * storage key. mMode selects editable (myval_surprizer) or read-only behaviour; it may be
     * null, which counts as read-only because every check calls equals on the literal.
     */
    private String mMode, mAction;
    private Typeface myTypeface;
    private EditText editTextTop, editTextMiddle, editTextBottom;
    private Button buttonSave, buttonReset;

    private RelativeLayout mRootLayout;

    /**
     * Filled by setupFloatingImages from the default display. Its right edge bounds the random
     * sideways drift and its bottom sets how far each image falls.
     */
    private Rect mDisplaySize = new Rect();
    private int displayWidth;
    private int[] floatingImageIds;
    /**
     * Display density, which multiplies the fixed sizes 60 and 150 into pixels; at 2.0 each image
     * is 120 px square.
     */
    private float mScale;

    /**
     * Holds the floating image views currently on screen; each is added when mHandler creates it
     * and removed when its animation ends.
     */
    private ArrayList<View> mAllImageViews = new ArrayList<>();

    /**
     * Created only in setupFloatingImages, so it stays null when setup was skipped; that is why
     * onDestroyView checks it for null.
     */
    private Timer timer;

    /**
     * Runs each timer tick on this handler's looper thread rather than the Timer thread, so it may
     * touch views. Each message adds one image view to the container and starts its fall.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                Random rand = new Random();

                // Pick a random drawable from floatingImageIds
                int imageIndex = rand.nextInt(floatingImageIds.length);
                // Duplicate ids in floatingImageIds weight this pick. For rose_day, three of the
                // four entries are rose_small_1, so that image comes up 75% of the time.
                Drawable drawable = getResources().getDrawable(floatingImageIds[imageIndex]);

                // Create imageView layout and add all layout to mRootLayout
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                // Inflated without a parent, so addView gives it the container's default layout
                // params; the cast to RelativeLayout.LayoutParams below relies on that.
                ImageView aniView = (ImageView) inflater.inflate(R.layout.ani_image_view, null);
                aniView.setImageDrawable(drawable);
                mRootLayout.addView(aniView);
                mAllImageViews.add(aniView);

                // Set layout for imageView, random left position for drawable
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) aniView.getLayoutParams();
                // Confines the start to the middle half of the screen. For width 1080,
                // nextInt(540) gives 0..539 and adding 270 gives 270..809. A width of 0 makes
                // nextInt throw, which the catch below logs.
                int leftMargin = rand.nextInt(displayWidth - (displayWidth / 2));
                leftMargin = leftMargin + (displayWidth / 4);
                // The negative top margin starts the image above the container, e.g. -300 px at
                // density 2. These params were changed after addView, so they take effect on the
                // next layout pass.
                layoutParams.setMargins(leftMargin, (int) (-150 * mScale), 0, 0); // left, top, right, bottom
                layoutParams.width = (int) (60 * mScale);
                layoutParams.height = (int) (60 * mScale);

                // Start Animation
                startAnimation(aniView);

            } catch (Exception e) {
                // Any failure is logged and only this one image is skipped; the timer keeps
                // ticking.
                Log.printStackTrace(e);
            }
        }
    };

    /**
     * These keys must match the ones read in onCreateView, where a null action is replaced by
     * rose_day.
     */
    public static DayFragmentOneContentLeft newInstance(String action, String mode) {
        Log.d(TAG, "newInstance()");
        DayFragmentOneContentLeft dayFragmentOneContentLeft = new DayFragmentOneContentLeft();

        Bundle args = new Bundle();
        args.putString("action", action);
        args.putString("myval_myval_mode", mode);
        dayFragmentOneContentLeft.setArguments(args);

        return dayFragmentOneContentLeft;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.day_view_one_content_left, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The rose_day default applies when the key is missing or holds null, so mAction is
            // non-null whenever arguments exist. Without arguments it stays null and onViewCreated
            // skips all setup.
            mAction = bundle.getString("action", "rose_day");
            mMode = bundle.getString("myval_myval_mode");
            Log.d(TAG, "onCreateView: " + mAction);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mAction != null) {
            setUpView();
            setupFloatingImages();
        }
    }

    /**
     * Builds the card in order: typeface, background, initial text, then either edit wiring or
     * read-only styling, depending on mMode. It reads views through getView, so it must run after
     * onCreateView has returned the view.
     */
    private void setUpView() {
        // 0. typeface
        myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/mytext.ttf");

        // 1. init text fields
        editTextTop = (EditText) getView().findViewById(R.id.textTop);
        editTextMiddle = (EditText) getView().findViewById(R.id.textMiddle);
        editTextBottom = (EditText) getView().findViewById(R.id.textBottom);

        editTextTop.setTypeface(myTypeface);
        editTextMiddle.setTypeface(myTypeface);
        editTextBottom.setTypeface(myTypeface);

        // 2. find image background view and set background
        ImageView imageViewBackground = (ImageView) getView().findViewById(R.id.imageView_leftBackground);
        setBackground(imageViewBackground, mAction);

        // 3. set default text
        String textTop = null, textMiddle = null, textBottom = null;
        // get saved text from storage if any
        Log.d(TAG, "get data for " + mAction);
        // Loads previously saved text for this day and mode, if any; a null model leaves all three
        // strings null.
        DayContentModel dayContentModel = StorageUtils.getContentDataForDay(getActivity().getApplicationContext(), mAction, mMode);
        if (dayContentModel != null) {
            textTop = dayContentModel.getTextTop();
            textMiddle = dayContentModel.getTextMiddle();
            textBottom = dayContentModel.getTextBottom();
        }

        // get names
        String myName = PreferenceHandler.getPreferenceString(getActivity(), "myval_surprizer_name", "");
        String surprizeeName = PreferenceHandler.getPreferenceString(getActivity(), "myval_surprizee_name", "");


        // Defaults fill only empty fields, and only in myval_surprizer mode; other modes show the
        // stored text as is, even when it is empty. For example, an empty stored top line becomes
        // Dear followed by the myval_surprizee_name preference, or just Dear when that preference
        // is unset.
        if (TextUtils.isEmpty(textTop) && "myval_surprizer".equals(mMode)) {
            textTop = "Dear " + surprizeeName;
            editTextTop.setText(textTop);
        } else {
            editTextTop.setText(textTop);
        }

        if (TextUtils.isEmpty(textMiddle) && "myval_surprizer".equals(mMode)) {
            textMiddle = getTextForDay(mAction);
            editTextMiddle.setText(textMiddle);
        } else {
            editTextMiddle.setText(textMiddle);
        }

        if (TextUtils.isEmpty(textBottom) && "myval_surprizer".equals(mMode)) {
            textBottom = "- your " + myName;
            editTextBottom.setText(textBottom);
        } else {
            editTextBottom.setText(textBottom);
        }

        // 4. cta buttons save n reset
        buttonSave = (Button) getView().findViewById(R.id.buttonSave);
        buttonSave.setTypeface(myTypeface);
        buttonReset = (Button) getView().findViewById(R.id.buttonReset);
        buttonReset.setTypeface(myTypeface);

        // 5. set on editable and on click listener if in edit mode
        if ("myval_surprizer".equals(mMode)) {
            // edit mode
            addTextChangeListener(editTextTop, buttonSave, buttonReset);
            // The watchers are attached only after the initial text is set above, so the defaults
            // do not trigger them; the buttons keep their layout state until the first edit.
            addTextChangeListener(editTextMiddle, buttonSave, buttonReset);
            addTextChangeListener(editTextBottom, buttonSave, buttonReset);

            // add onClickListeners
            buttonSave.setOnClickListener(new View.OnClickListener() {
                // Save reads the three fields as they stand, empty ones included, and writes them
                // as one DayContentModel keyed by mAction.
                @Override
                public void onClick(View view) {
                    // get text into strings
                    String textTop = editTextTop.getText().toString();
                    String textMiddle = editTextMiddle.getText().toString();
                    String textBottom = editTextBottom.getText().toString();

                    // save data
                    DayContentModel dayContentModel = new DayContentModel();
                    dayContentModel.setDay(mAction);
                    dayContentModel.setTextTop(textTop);
                    dayContentModel.setTextMiddle(textMiddle);
                    dayContentModel.setTextBottom(textBottom);
                    // The image file name comes from the day key, e.g. rose_day.jpg; the year is a
                    // fixed literal.
                    dayContentModel.setImageFileName(mAction + ".jpg");
                    dayContentModel.setYear("2017");

                    Log.d(TAG, "save data for " + mAction);
                    // After the write, the myval_iszipped flag is cleared. The host activity then
                    // refreshes its completion indicator and shows an alert, but only when it is a
                    // DayContentSetterActivity.
                    StorageUtils.saveDayTextData(getActivity().getApplicationContext(), dayContentModel);

                    // set flag of zip data to false
                    PreferenceHandler.setPreference(getActivity(), "myval_iszipped", false);

                    // set top button completion indicator
                    updateTopButtonIndicator();

                    // show completion alert
                    showCompletionAlert();
                }
            });

            // Reset only clears the fields on screen; stored data stays until the next save. Each
            // setText fires the watcher, and the explicit disable calls below leave both buttons
            // dimmed.
            buttonReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editTextTop.setText("");
                    editTextMiddle.setText("");
                    editTextBottom.setText("");

                    disableView(buttonSave);
                    disableView(buttonReset);

                    // set top button completion indicator
                    updateTopButtonIndicator();
                }
            });
        } else {
            // In read-only modes the fields cannot be edited and lose their box background.
            editTextTop.setEnabled(false);
            editTextMiddle.setEnabled(false);
            editTextBottom.setEnabled(false);

            // getColor with a Theme argument exists only from API 23; older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                editTextTop.setBackgroundColor(getResources().getColor(R.color.transparent, null));
                editTextMiddle.setBackgroundColor(getResources().getColor(R.color.transparent, null));
                editTextBottom.setBackgroundColor(getResources().getColor(R.color.transparent, null));
            } else {
                editTextTop.setBackgroundColor(getResources().getColor(R.color.transparent));
                editTextMiddle.setBackgroundColor(getResources().getColor(R.color.transparent));
                editTextBottom.setBackgroundColor(getResources().getColor(R.color.transparent));
            }

            // INVISIBLE keeps the dummy button's space in the layout, while GONE removes Save and
            // Reset from it entirely.
            Button buttonDummy = (Button) getView().findViewById(R.id.buttonDummy);
            buttonDummy.setVisibility(View.INVISIBLE);

            buttonSave.setVisibility(View.GONE);
            buttonReset.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only read-only modes capture the message area as an image. It runs on every resume, so
        // the stored bitmap is written again each time; posting waits for the first layout pass.
        if ("myval_preview".equals(mMode) || "myval_surprizee".equals(mMode)) {
            final View messageView = getView().findViewById(R.id.layout_container);
            messageView.post(new Runnable() {
                @Override
                public void run() {
                    saveSnapshot(messageView);
                }
            });
        }
    }

    /**
     * Captures the view through its drawing cache and stores it under the day key plus _message
     * for this mode. It returns false when no bitmap is available, for instance when the view has
     * zero size.
     */
    private boolean saveSnapshot(View view){
        boolean success = false;
        view.setDrawingCacheEnabled(true);

        Bitmap bitmap = view.getDrawingCache();

        if (bitmap != null) {
            Log.d(TAG, "bitmap captured | size : " + bitmap.getWidth() + " x " + bitmap.getHeight());
            StorageUtils.saveImageBitmap(getActivity().getApplicationContext(), bitmap, (mAction + "_message"), mMode);

            success = true;
        } else {
            success = false;
        }

        return success;
    }

    /**
     * Any day key outside the seven listed falls back to the valentines_day image; getTextForDay
     * below uses the same fallback for its text.
     */
    private void setBackground(ImageView imageView, String action) {
        switch (action) {
            case "rose_day":
                imageView.setImageResource(R.drawable.rose_day);
                break;
            case "propose_day":
                imageView.setImageResource(R.drawable.propose_day);
                break;
            case "chocolate_day":
                imageView.setImageResource(R.drawable.chocolate_day);
                break;
            case "teddy_day":
                imageView.setImageResource(R.drawable.teddy_day);
                break;
            case "promise_day":
                imageView.setImageResource(R.drawable.promise_day);
                break;
            case "hug_day":
                imageView.setImageResource(R.drawable.hug_day);
                break;
            case "kiss_day":
                imageView.setImageResource(R.drawable.kiss_day);
                break;
            default:
                imageView.setImageResource(R.drawable.valentines_day);
                break;
        }
    }

    private String getTextForDay(String action) {
        String textMiddle;
        switch (action) {
            case "rose_day":
                textMiddle = getString(R.string.rose_day_text_middle);
                break;
            case "propose_day":
                textMiddle = getString(R.string.propose_day_text_middle);
                break;
            case "chocolate_day":
                textMiddle = getString(R.string.chocolate_day_text_middle);
                break;
            case "teddy_day":
                textMiddle = getString(R.string.teddy_day_text_middle);
                break;
            case "promise_day":
                textMiddle = getString(R.string.promise_day_text_middle);
                break;
            case "hug_day":
                textMiddle = getString(R.string.hug_day_text_middle);
                break;
            case "kiss_day":
                textMiddle = getString(R.string.kiss_day_text_middle);
                break;
            default:
                textMiddle = getString(R.string.valentines_day_text_middle);
                break;
        }
        return textMiddle;
    }

    /**
     * Both host callbacks are skipped silently when the fragment sits in any other activity, or
     * when getActivity returns null, since instanceof is false for null.
     */
    private void updateTopButtonIndicator() {
        if (getActivity() instanceof DayContentSetterActivity) {
            ((DayContentSetterActivity) getActivity()).setTopButtonCompletionStatus();
        }
    }

    private void showCompletionAlert() {
        if (getActivity() instanceof DayContentSetterActivity) {
            ((DayContentSetterActivity) getActivity()).showCompletionStatusAlert();
        }
    }

    /**
     * Each watcher checks all three fields, not just its own. Both buttons are enabled while any
     * field has text and dimmed once all three are empty.
     */
    private void addTextChangeListener(EditText editText, final Button saveButton, final Button resetButton) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(editTextTop.getText()) && TextUtils.isEmpty(editTextMiddle.getText())
                        && TextUtils.isEmpty(editTextBottom.getText())) {
                    disableView(saveButton);
                    disableView(resetButton);
                } else {
                    enableView(saveButton);
                    enableView(resetButton);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Disabled views are dimmed to 30% opacity and enableView restores full opacity, so the look
     * always matches the enabled state.
     */
    private void disableView(View view) {
        view.setEnabled(false);
        view.setAlpha(0.3f);
    }

    private void enableView(View view) {
        view.setEnabled(true);
        view.setAlpha(1f);
    }

    /**
     * Picks the pool of drawables for the falling images; repeated ids act as weights for the
     * random pick in mHandler. Unknown day keys get a nine-entry mixed pool. The action must be
     * non-null, which onViewCreated ensures.
     */
    private void setImages(String action) {
        if (action.equals("rose_day")) {
            floatingImageIds = new int[]{R.drawable.rose_small_1, R.drawable.heart_small,
                    R.drawable.rose_small_1, R.drawable.rose_small_1};
        } else if (action.equals("propose_day")) {
            floatingImageIds = new int[]{R.drawable.heart_small,
                    R.drawable.rose_day, R.drawable.heart_small, R.drawable.heart_small};
        } else if (action.equals("chocolate_day")) {
            floatingImageIds = new int[]{R.drawable.choco_day_1,
                    R.drawable.choco_day_2,
                    R.drawable.choco_day_3,
                    R.drawable.choco_day_3};
        } else if (action.equals("teddy_day")) {
            floatingImageIds = new int[]{R.drawable.teddy_day_2,
                    R.drawable.heart_small,
                    R.drawable.teddy_day_2,
                    R.drawable.heart_small};
        } else if (action.equals("promise_day")) {
            floatingImageIds = new int[]{R.drawable.rose_small_1,
                    R.drawable.rose_small_2,
                    R.drawable.heart_small_2,
                    R.drawable.rose_small_3};
        } else if (action.equals("hug_day")) {
            floatingImageIds = new int[]{R.drawable.heart_small,
                    R.drawable.heart_small_2,
                    R.drawable.teddy_day_2,
                    R.drawable.heart_small};
        } else if (action.equals("kiss_day")) {
            floatingImageIds = new int[]{R.drawable.rose_small_1,
                    R.drawable.kiss_overlay,
                    R.drawable.rose_small_1,
                    R.drawable.heart_small_2};
        } else {
            floatingImageIds = new int[]{R.drawable.rose_small_1, R.drawable.heart_small,
                    R.drawable.heart_small_2, R.drawable.rose_small_1,
                    R.drawable.teddy_day_2, R.drawable.heart_small,
                    R.drawable.choco_day_1, R.drawable.choco_day_2,
                    R.drawable.choco_day_3};
        }
    }


    /**
     * Captures display size and density before the first tick, because every image placement and
     * animation reads them.
     */
    private void setupFloatingImages() {
        // Get Layout Size
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getRectSize(mDisplaySize);

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        displayWidth = metrics.widthPixels;
        mScale = metrics.density;

        mRootLayout = (RelativeLayout) getView().findViewById(R.id.layout_container);

        setImages(mAction);

        timer = new Timer();
        // Fires once at once and then every 5000 ms on the Timer's own thread; each tick yields
        // one falling image.
        timer.schedule(new ExeTimerTask(), 0, 5000);
    }

    /**
     * Cancelling stops further ticks once the view is gone. The null check covers the case where
     * setup was skipped and no timer was created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        if (timer != null) {
            timer.cancel();
        }
    }
    /**
     * Does no view work itself, since it runs on the Timer thread. It only hands off to mHandler,
     * which does not look at the message code.
     */
    private class ExeTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(Constants.ANIM_EMPTY_MESSAGE_WHAT);
        }
    }

    /**
     * Each image gets its own animator with a random start delay, tilt and drift, so several
     * images can be falling at once.
     */
    public void startAnimation(final ImageView aniView) {
        aniView.setPivotX(aniView.getWidth() / 2);
        aniView.setPivotY(aniView.getHeight() / 2);

        // Random delay for each image
        Random rand = new Random();
        // The delay ranges from 0 to ANIM_MAX_DELAY minus one, in milliseconds, which is the unit
        // setStartDelay takes.
        long delay = rand.nextInt(Constants.ANIM_MAX_DELAY);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Constants.ANIM_DURATION);
        // AccelerateInterpolator makes progress grow slowly at first and then faster, so the fall
        // speeds up.
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // All three properties scale with progress from 0 to 1. They start at zero and
                // together reach angle degrees, movex - 40 px and the full drop at the end.
                float progress = (float) animation.getAnimatedValue();
                aniView.setRotation(angle * progress);
                // set left position
                aniView.setTranslationX((movex - 40) * progress);
                // The drop is the display bottom plus the size of the negative top margin. At
                // density 2 with bottom 1920, the image moves 2220 px from -300, so its top ends
                // at 1920.
                aniView.setTranslationY((mDisplaySize.bottom + (150 * mScale)) * progress);
            }

            // Random initial rotation and left direction
            int angle = (int) ((Math.random() * 101) + 50);
            // These fields initialise once per listener, so each image keeps one target. angle is
            // 50..150 degrees because Math.random()*101 stays below 101, and movex runs from 0 to
            // one less than the display's right edge.
            int movex = new Random().nextInt(mDisplaySize.right);
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // remove imageView when finished
                mRootLayout.removeView(aniView);
                // Removing the view from both the container and mAllImageViews when the animation
                // ends keeps finished images from piling up.
                mAllImageViews.remove(aniView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }
}
