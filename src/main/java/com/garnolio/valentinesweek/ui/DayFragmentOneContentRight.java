/*
 * Shows one day's picture, either read-only or, in the "myval_surprizer" mode, as an editor. In
 * the editor the user picks a gallery image, pans, pinches and twists it, lays a frame from a
 * horizontal list over it, and saves a snapshot of the composed layout through StorageUtils.
 * Arguments stored by newInstance are read in onCreateView, and onViewCreated builds the controls
 * from them. The three gesture listeners write shared scale, rotation and focus fields that
 * onTouch folds into one Matrix. Separately, a Timer ticks every five seconds and hands each tick
 * to a Handler, which adds a small image and animates it falling down the screen until
 * onDestroyView cancels the timer.
 */
package com.garnolio.valentinesweek.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garnolio.valentinesweek.R;
import com.garnolio.valentinesweek.constatnts.Constants;
import com.garnolio.valentinesweek.gesturedetectors.MoveGestureDetector;
import com.garnolio.valentinesweek.gesturedetectors.RotateGestureDetector;
import com.garnolio.valentinesweek.model.FrameModel;
import com.garnolio.valentinesweek.utils.ItemClickSupport;
import com.garnolio.valentinesweek.utils.Log;
import com.garnolio.valentinesweek.utils.PreferenceHandler;
import com.garnolio.valentinesweek.utils.StorageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The touch listener is registered only on the picture view, and only in editor mode, so onTouch
 * never runs in read-only mode, where the gesture detectors stay null.
 */
public class DayFragmentOneContentRight extends Fragment implements View.OnTouchListener {
    private final static String TAG = DayFragmentOneContentRight.class.getName();
    /**
     * Request codes tie the image chooser result and the permission result back to this fragment's
     * callbacks; the two values must stay distinct.
     */
    private final int PICK_IMAGE_REQUEST = 111;
    private final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 112;

    private Button buttonChooseImage;
    private Button buttonSave;
    private Button buttonReset;
    private ImageView imagePic;
    private ImageView imageFrame;
    private ImageButton buttonResetImage;
    private ImageView imageViewChooseImage;

    private String mAction;
    private String mMode;
    /**
     * Rebuilt from scratch on every touch and in resetImage, so no transform accumulates inside
     * the matrix itself; all state lives in the fields below.
     */
    private Matrix mMatrix = new Matrix();
    private MoveGestureDetector mMoveDetector;
    private RotateGestureDetector mRotateDetector;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Editor mode overwrites this with 1.0 through resetImage before any touch can use it.
     */
    private float mScaleFactor = .4f;
    private float mRotationDegrees = 0.f;
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    /**
     * Filled in resetImage from the main_background drawable's intrinsic size, not from the picked
     * bitmap; onTouch centres rotation and translation on a box of this size.
     */
    private int mImageWidth;
    private int mImageHeight;

    /**
     * Filled in setupFloatingImages; its right edge bounds each falling image's sideways drift and
     * its bottom sets how far the image falls.
     */
    private Rect mDisplaySize = new Rect();
    private int displayWidth;
    private RelativeLayout mRootLayout;
    /**
     * Holds each floating view from the moment it is added until its animation ends.
     */
    private ArrayList<View> mAllImageViews = new ArrayList<View>();
    private Timer timer;

    private boolean isDefaultImageSet = false;
    private List<FrameModel> frameModelList;

    /**
     * Pool of drawables the Handler picks from at random; set once by setImages before the timer
     * starts.
     */
    private int floatingImageIds[];
    /**
     * Screen density, used to turn dp-like sizes (60, 150) into pixels.
     */
    private float mScale;


    RecyclerView horizontalRecyclerView;
    HorizontalAdapter horizontalAdapter;

    public DayFragmentOneContentRight() {
    }

    /**
     * The two keys written here must match the ones onCreateView reads, or the fragment falls back
     * to its defaults.
     */
    public static DayFragmentOneContentRight newInstance(String action, String mode) {
        Log.d(TAG,"newInstance()");
        DayFragmentOneContentRight f = new DayFragmentOneContentRight();
                Bundle args = new Bundle();
        args.putString("action", action);
        args.putString("myval_myval_mode", mode);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView()");
        View view = inflater.inflate(R.layout.day_view_one_content_right, container, false);

        // Without arguments mAction stays null, and onViewCreated then skips all setup and shows
        // only the bare layout.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing action falls back to "rose_day"; a missing mode is null, which the equals
            // checks treat as read-only mode.
            mAction = bundle.getString("action", "rose_day");
            mMode = bundle.getString("myval_myval_mode");
            Log.d(TAG,"onCreateView: " + mAction);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mAction != null) {
            setUpView();
            // The frame list exists only in editor mode; setupFloatingImages runs in both modes
            // and needs the non-null mAction checked above.
            if("myval_surprizer".equals(mMode)) {
                showFrames();
            }
            setupFloatingImages();
        }
    }

    private void setUpView() {
        // Called from onViewCreated, so getView returns the layout inflated in onCreateView.
        imagePic = (ImageView) getView().findViewById(R.id.imageViewPic);
        imageFrame = (ImageView) getView().findViewById(R.id.imageViewFrame);

        // A picture saved earlier for this action and mode is shown whole; otherwise the day's
        // default greeting goes into the frame view.
        Bitmap bitmap = StorageUtils.getImageBitmap(getActivity().getApplicationContext(), mAction,mMode);
        if (bitmap != null) {
            imagePic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imagePic.setImageBitmap(bitmap);

        } else {
            setDefaultImageForDay();
        }

        buttonChooseImage = (Button) getView().findViewById(R.id.buttonChooseImage);
        imageViewChooseImage = (ImageView) getView().findViewById(R.id.imageViewChooseImage);
        buttonResetImage = (ImageButton) getView().findViewById(R.id.buttonResetImage);

        // Editor mode: gesture handling, save, reset, and the picker controls.
        if("myval_surprizer".equals(mMode)) {
            initImageActionHandlers();
            buttonSave = (Button) getView().findViewById(R.id.buttonSave);
            buttonReset = (Button) getView().findViewById(R.id.buttonReset);

            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The drawing cache of the images container captures the picture and the frame
                    // overlay exactly as displayed, so the saved bitmap is the composition rather
                    // than the source image.
                    View relativeView = getView().findViewById(R.id.layoutImages);
                    relativeView.setDrawingCacheEnabled(true);
                    Bitmap bitmap = relativeView.getDrawingCache();

                    // A null capture saves nothing, but Reset is still enabled below.
                    if (bitmap != null) {
                        Log.d(TAG, "bitmap captured | size : " + bitmap.getWidth() + " x " + bitmap.getHeight());
                        StorageUtils.saveImageBitmap(getActivity().getApplicationContext(), bitmap, mAction,mMode);
                        // Every successful save sets this preference flag back to false.
                        PreferenceHandler.setPreference(getActivity(), "myval_iszipped", false);
                        updateTopButtonIndicator();
                        showCompletionAlert();
                    }
                    enableView(buttonReset);
                }
            });

            buttonReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clears both the picture and the frame and deletes the stored bitmap for this
                    // action; both buttons stay disabled until a new picture or frame is chosen.
                    imagePic.setImageBitmap(null);
                    StorageUtils.deleteImageBitmap(getActivity().getApplicationContext(), mAction);
                    imageFrame.setImageBitmap(null);
                    disableView(buttonSave);
                    disableView(buttonReset);
                    updateTopButtonIndicator();
                }
            });

            // The image view and the button are two triggers for the same picker flow.
            imageViewChooseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chooseImage();
                }
            });

            buttonChooseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chooseImage();
                }
            });

            buttonResetImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetImage();
                }
            });
        } else {
            // Read-only mode: CENTER_CROP replaces the CENTER_INSIDE set above for a stored
            // bitmap, and every editing control is hidden.
            imagePic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            View viewButtons = getView().findViewById(R.id.layoutBottom);
            viewButtons.setVisibility(View.GONE);
            View viewFrames = getView().findViewById(R.id.layout_frames);
            viewFrames.setVisibility(View.GONE);
            buttonChooseImage.setVisibility(View.GONE);
            imageViewChooseImage.setVisibility(View.GONE);
            buttonResetImage.setVisibility(View.GONE);
        }

    }

    /**
     * Runtime permission checks apply only from API 23; below that the permission is granted at
     * install, so the chooser opens at once. When the permission is missing, the chooser opens
     * later from onRequestPermissionsResult.
     */
    private void chooseImage() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermissions()) {
                showFileChooser();
            } else {
                requestForPermission();
            }
        } else {
            showFileChooser();
        }
    }

    /**
     * The default greeting goes into the frame view, not the picture view. An action outside these
     * eight cases leaves the frame untouched, yet the flag is still set.
     */
    private void setDefaultImageForDay() {

        switch (mAction) {
            case "rose_day":
                imageFrame.setImageResource(R.drawable.greet_2);
                break;

            case "propose_day":
                imageFrame.setImageResource(R.drawable.greet_22);
                break;

            case "chocolate_day":
                imageFrame.setImageResource(R.drawable.greet_10);
                break;

            case "teddy_day":
                imageFrame.setImageResource(R.drawable.greet_24);
                break;

            case "promise_day":
                imageFrame.setImageResource(R.drawable.greet_17);
                break;

            case "hug_day":
                imageFrame.setImageResource(R.drawable.greet_27);
                break;

            case "kiss_day":
                imageFrame.setImageResource(R.drawable.greet_33);
                break;

            case "valentine_day":
                imageFrame.setImageResource(R.drawable.greet_4);
                break;
        }

        isDefaultImageSet = true;
    }

    /**
     * Puts the picture back at scale 1 with no rotation, centred on the screen. Example: a
     * 1080x1920 display and a 720x1280 drawable give a scaled centre of (360, 640) and a
     * translation of (540-360, 960-640) = (180, 320).
     */
    private void resetImage() {

        mScaleFactor = 1.0f;
        mRotationDegrees = 0.0f;
        mFocusX = 0.0f;
        mFocusY = 0.0f;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        mFocusX = width / 2f;
        mFocusY = height / 2f;
        Drawable d;
        // The two-argument getDrawable with a theme exists only from API 21; older devices use the
        // deprecated one-argument form.
        if(Build.VERSION.SDK_INT >= 21) {
            d = getResources().getDrawable(R.drawable.main_background, null);
        }
        else
        {
            d = getResources().getDrawable(R.drawable.main_background);
        }
        mImageHeight = d.getIntrinsicHeight();
        mImageWidth = d.getIntrinsicWidth();

        final float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
        final float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;

        // Scale comes before translate, so the offset is applied in screen pixels and is not
        // itself scaled.
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postTranslate(mFocusX - scaledImageCenterX,
                mFocusY - scaledImageCenterY);
        imagePic.setImageMatrix(mMatrix);

    }

    /**
     * Works only when the host is DayContentSetterActivity; under any other activity this does
     * nothing.
     */
    private void updateTopButtonIndicator() {
        if(getActivity() instanceof DayContentSetterActivity) {
            ((DayContentSetterActivity)getActivity()).setTopButtonCompletionStatus();
        }
    }

    private void showCompletionAlert() {
        if(getActivity() instanceof DayContentSetterActivity) {
            ((DayContentSetterActivity)getActivity()).showCompletionStatusAlert();
        }
    }

    private void requestForPermission() {

        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
            }
            // The result comes back with request code 112, which onRequestPermissionsResult
            // matches.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // A cancelled request arrives with an empty grantResults array, and the length check then
        // keeps the chooser closed.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showFileChooser();
                }
                break;
            }
        }
    }


    /**
     * Returns true only when READ_EXTERNAL_STORAGE is currently granted.
     */
    private boolean checkPermissions() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled chooser, a different request code or a missing Uri is ignored without any
        // message.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {

            if (data != null) {
                Uri uri = data.getData();

                // Two-pass decode: the first pass reads only the image dimensions, so the second
                // can subsample before allocating the full bitmap.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                try {

                    InputStream in = getActivity().getContentResolver().openInputStream(uri);
                    BitmapFactory.decodeStream(in, null, options);
                    // The first pass consumes the stream, so the Uri is opened again for the real
                    // decode.
                    in.close();

                    Drawable d;
                    if(Build.VERSION.SDK_INT >= 21) {
                        d = getResources().getDrawable(R.drawable.main_background, null);
                    }
                    else
                    {
                        d = getResources().getDrawable(R.drawable.main_background);
                    }
                    // The target size is main_background's intrinsic size, the same box resetImage
                    // and onTouch use.
                    int h = d.getIntrinsicHeight();
                    int w = d.getIntrinsicWidth();

                    // inJustDecodeBounds must be switched off after the sample size is set, or the
                    // second decode would again return no pixels.
                    options.inSampleSize = calculateInSampleSize(options, w, h);
                    options.inJustDecodeBounds = false;

                    in = getActivity().getContentResolver().openInputStream(uri);
                    Bitmap image = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    // MATRIX scale type makes the view draw with the gesture matrix; the other
                    // scale types ignore it.
                    imagePic.setScaleType(ImageView.ScaleType.MATRIX);
                    imagePic.setImageBitmap(image);
                    // Only Save becomes available here; Reset is enabled after a save or a frame
                    // pick.
                    enableView(buttonSave);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Unabele to get this image.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "Unabele to get this image.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Returns the largest power of two for which both half dimensions, divided by it, stay above
     * the requested size. Example: a 4000x6000 image (width x height) with a 1080x1920 request
     * gives halves of 2000 and 3000; at 1 both exceed the request, so it becomes 2, and at 2 the
     * height gives 1500, which fails. The result is 2, a 2000x3000 decode. An image already within
     * the request, or one with zero bounds, gives 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight &&
                    (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private void showFileChooser() {
        // The frame overlay is cleared before the user picks a new picture.
        imageFrame.setImageBitmap(null);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Started from the fragment, so the result arrives in this fragment's onActivityResult
        // with code 111.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    private void initImageActionHandlers() {
        // resetImage must run first so mImageWidth, mImageHeight and the focus point hold real
        // values before onTouch first reads them.
        resetImage();
        imagePic.setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(getActivity(), new ScaleListener());
        mRotateDetector = new RotateGestureDetector(getActivity(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(getActivity(), new MoveListener());
    }

    /**
     * A disabled control is shown at 30% opacity, and enableView restores full opacity.
     */
    private void disableView(View view) {
        view.setEnabled(false);
        view.setAlpha(0.3f);
    }

    private void enableView(View view) {
        view.setEnabled(true);
        view.setAlpha(1.0f);
    }

    private void showFrames() {
        horizontalRecyclerView = (RecyclerView) getView().findViewById(R.id.horizontal_recycler_view);

        // The adapter and the click handler share this one list, so a clicked position indexes the
        // same entry that was drawn.
        frameModelList = fillWithData();
        horizontalAdapter = new HorizontalAdapter(frameModelList, getActivity());

        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        horizontalRecyclerView.setLayoutManager(horizontalLayoutManager);


        horizontalRecyclerView.setAdapter(horizontalAdapter);

        ItemClickSupport.addTo(horizontalRecyclerView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // The first entry clears the frame
                        if(position == 0) {
                            imageFrame.setImageBitmap(null);
                        } else {
                            // Any other position shows that entry's image over the picture; a
                            // frame choice also makes Reset available.
                            imageFrame.setImageResource(frameModelList.get(position).getImageId());
                        }
                        enableView(buttonSave);
                        enableView(buttonReset);
                    }
                }
        );
    }

    /**
     * Every event goes to all three detectors, so a pinch, a twist and a drag can combine in one
     * gesture. The matrix then scales, rotates about the scaled image's centre, and translates
     * that centre onto the focus point. Example: width 720 at scale 0.5 gives a centre x of 180,
     * so a focus of 540 translates by 360.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        mScaleDetector.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);

        final float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
        final float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;

        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postRotate(mRotationDegrees, scaledImageCenterX, scaledImageCenterY);
        mMatrix.postTranslate(mFocusX - scaledImageCenterX,
                mFocusY - scaledImageCenterY);


        // The cast holds because this listener is registered only on an ImageView.
        ImageView view = (ImageView) v;

        view.setImageMatrix(mMatrix);
        // Returning true consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * The scale factor grows or shrinks by each step's incremental ratio: 1.0 then a step of 1.2
     * gives 1.2, and the next 1.2 gives 1.44. Returning true marks the step as used, so the next
     * ratio is measured from here.
     */
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));

            return true;
        }
    }

    /**
     * Rotation builds up in degrees with no wrap-around; onTouch applies the total about the image
     * centre.
     */
    private class RotateListener
            extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    /**
     * Drag deltas are in screen pixels and move the point that onTouch centres the picture on.
     */
    private class MoveListener
            extends MoveGestureDetector.SimpleOnMoveGestureListener {

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;

            return true;
        }

    }

    /**
     * Builds a new list on each call and also stores it in frameModelList. Index 0 is the reset
     * entry, 1 to 25 are frames and 26 to 61 are greetings, 62 entries in all.
     */
    public List<FrameModel> fillWithData() {
        frameModelList = new ArrayList<>();
        frameModelList.add(new FrameModel(R.drawable.ic_reset, R.drawable.ic_reset, "frame_0"));

        frameModelList.add(new FrameModel(R.drawable.frame_1, R.drawable.frame_1_thumb, "frame_1"));
        frameModelList.add(new FrameModel(R.drawable.frame_2, R.drawable.frame_2_thumb, "frame_2"));
        frameModelList.add(new FrameModel(R.drawable.frame_3, R.drawable.frame_3_thumb, "frame_3"));
        frameModelList.add(new FrameModel(R.drawable.frame_4, R.drawable.frame_4_thumb, "frame_4"));
        frameModelList.add(new FrameModel(R.drawable.frame_5, R.drawable.frame_5_thumb, "frame_5"));
        frameModelList.add(new FrameModel(R.drawable.frame_6, R.drawable.frame_6_thumb, "frame_6"));
        frameModelList.add(new FrameModel(R.drawable.frame_7, R.drawable.frame_7_thumb, "frame_7"));
        frameModelList.add(new FrameModel(R.drawable.frame_8, R.drawable.frame_8_thumb, "frame_8"));
        frameModelList.add(new FrameModel(R.drawable.frame_9, R.drawable.frame_9_thumb, "frame_8"));
        frameModelList.add(new FrameModel(R.drawable.frame_10, R.drawable.frame_10_thumb, "frame_10"));
        frameModelList.add(new FrameModel(R.drawable.frame_11, R.drawable.frame_11_thumb, "frame_11"));
        frameModelList.add(new FrameModel(R.drawable.frame_12, R.drawable.frame_12_thumb, "frame_12"));
        frameModelList.add(new FrameModel(R.drawable.frame_13, R.drawable.frame_13_thumb, "frame_13"));
        frameModelList.add(new FrameModel(R.drawable.frame_14, R.drawable.frame_14_thumb, "frame_14"));
        frameModelList.add(new FrameModel(R.drawable.frame_15, R.drawable.frame_15_thumb, "frame_15"));
        frameModelList.add(new FrameModel(R.drawable.frame_16, R.drawable.frame_16_thumb, "frame_16"));
        frameModelList.add(new FrameModel(R.drawable.frame_17, R.drawable.frame_17_thumb, "frame_17"));
        frameModelList.add(new FrameModel(R.drawable.frame_18, R.drawable.frame_18_thumb, "frame_18"));
        frameModelList.add(new FrameModel(R.drawable.frame_19, R.drawable.frame_19_thumb, "frame_19"));
        frameModelList.add(new FrameModel(R.drawable.frame_20, R.drawable.frame_20_thumb, "frame_20"));
        frameModelList.add(new FrameModel(R.drawable.frame_21, R.drawable.frame_21_thumb, "frame_21"));
        frameModelList.add(new FrameModel(R.drawable.frame_22, R.drawable.frame_22_thumb, "frame_22"));
        frameModelList.add(new FrameModel(R.drawable.frame_23, R.drawable.frame_23_thumb, "frame_23"));
        frameModelList.add(new FrameModel(R.drawable.frame_24, R.drawable.frame_24_thumb, "frame_24"));
        frameModelList.add(new FrameModel(R.drawable.frame_25, R.drawable.frame_25_thumb, "frame_25"));

        frameModelList.add(new FrameModel(R.drawable.greet_1, R.drawable.greet_1_thumb, "greet_1"));
        frameModelList.add(new FrameModel(R.drawable.greet_2, R.drawable.greet_2_thumb, "greet_2"));
        frameModelList.add(new FrameModel(R.drawable.greet_3, R.drawable.greet_3_thumb, "greet_3"));
        frameModelList.add(new FrameModel(R.drawable.greet_4, R.drawable.greet_4_thumb, "greet_4"));
        frameModelList.add(new FrameModel(R.drawable.greet_5, R.drawable.greet_5_thumb, "greet_5"));
        frameModelList.add(new FrameModel(R.drawable.greet_6, R.drawable.greet_6_thumb, "greet_6"));
        frameModelList.add(new FrameModel(R.drawable.greet_7, R.drawable.greet_7_thumb, "greet_7"));
        frameModelList.add(new FrameModel(R.drawable.greet_8, R.drawable.greet_8_thumb, "greet_8"));
        frameModelList.add(new FrameModel(R.drawable.greet_9, R.drawable.greet_9_thumb, "greet_9"));
        frameModelList.add(new FrameModel(R.drawable.greet_10, R.drawable.greet_10_thumb, "greet_10"));
        frameModelList.add(new FrameModel(R.drawable.greet_11, R.drawable.greet_11_thumb, "greet_11"));
        frameModelList.add(new FrameModel(R.drawable.greet_12, R.drawable.greet_12_thumb, "greet_12"));
        frameModelList.add(new FrameModel(R.drawable.greet_13, R.drawable.greet_13_thumb, "greet_13"));
        frameModelList.add(new FrameModel(R.drawable.greet_14, R.drawable.greet_14_thumb, "greet_14"));
        frameModelList.add(new FrameModel(R.drawable.greet_15, R.drawable.greet_15_thumb, "greet_15"));
        frameModelList.add(new FrameModel(R.drawable.greet_16, R.drawable.greet_16_thumb, "greet_16"));
        frameModelList.add(new FrameModel(R.drawable.greet_17, R.drawable.greet_17_thumb, "greet_17"));
        frameModelList.add(new FrameModel(R.drawable.greet_18, R.drawable.greet_18_thumb, "greet_18"));
        frameModelList.add(new FrameModel(R.drawable.greet_19, R.drawable.greet_19_thumb, "greet_19"));
        frameModelList.add(new FrameModel(R.drawable.greet_20, R.drawable.greet_20_thumb, "greet_20"));
        frameModelList.add(new FrameModel(R.drawable.greet_21, R.drawable.greet_21_thumb, "greet_21"));
        frameModelList.add(new FrameModel(R.drawable.greet_22, R.drawable.greet_22_thumb, "greet_22"));
        frameModelList.add(new FrameModel(R.drawable.greet_23, R.drawable.greet_23_thumb, "greet_23"));
        frameModelList.add(new FrameModel(R.drawable.greet_24, R.drawable.greet_24_thumb, "greet_24"));
        frameModelList.add(new FrameModel(R.drawable.greet_25, R.drawable.greet_25_thumb, "greet_25"));
        frameModelList.add(new FrameModel(R.drawable.greet_26, R.drawable.greet_26_thumb, "greet_26"));
        frameModelList.add(new FrameModel(R.drawable.greet_27, R.drawable.greet_27_thumb, "greet_27"));
        frameModelList.add(new FrameModel(R.drawable.greet_28, R.drawable.greet_28_thumb, "greet_28"));
        frameModelList.add(new FrameModel(R.drawable.greet_29, R.drawable.greet_29_thumb, "greet_29"));
        frameModelList.add(new FrameModel(R.drawable.greet_30, R.drawable.greet_30_thumb, "greet_30"));
        frameModelList.add(new FrameModel(R.drawable.greet_31, R.drawable.greet_31_thumb, "greet_31"));
        frameModelList.add(new FrameModel(R.drawable.greet_32, R.drawable.greet_32_thumb, "greet_32"));
        frameModelList.add(new FrameModel(R.drawable.greet_33, R.drawable.greet_33_thumb, "greet_33"));
        frameModelList.add(new FrameModel(R.drawable.greet_34, R.drawable.greet_34_thumb, "greet_34"));
        frameModelList.add(new FrameModel(R.drawable.greet_35, R.drawable.greet_35_thumb, "greet_35"));
        frameModelList.add(new FrameModel(R.drawable.greet_36, R.drawable.greet_36_thumb, "greet_36"));
        return frameModelList;
    }


    /**
     * Picks the pool for the day. Repeated ids weight the random choice: for "rose_day",
     * rose_small_1 fills three of four slots, so it appears about three times in four. Any action
     * not listed gets the nine-image pool.
     */
    private void setImages(String action) {

        if (action.equals("rose_day")) {
            floatingImageIds = new int[]{
                    R.drawable.rose_small_1,
                    R.drawable.heart_small,
                    R.drawable.rose_small_1,
                    R.drawable.rose_small_1
            };
        } else if (action.equals("propose_day")) {
            floatingImageIds = new int[]{
                    R.drawable.heart_small,
                    R.drawable.rose_day,
                    R.drawable.heart_small,
                    R.drawable.heart_small
            };
        } else if (action.equals("chocolate_day")) {
            floatingImageIds = new int[]{
                    R.drawable.choco_day_1,
                    R.drawable.choco_day_2,
                    R.drawable.choco_day_3,
                    R.drawable.choco_day_3
            };
        } else if (action.equals("teddy_day")) {
            floatingImageIds = new int[]{
                    R.drawable.teddy_day_2,
                    R.drawable.heart_small,
                    R.drawable.teddy_day_2,
                    R.drawable.heart_small
            };
        } else if (action.equals("promise_day")) {
            floatingImageIds = new int[]{
                    R.drawable.rose_small_1,
                    R.drawable.rose_small_2,
                    R.drawable.heart_small_2,
                    R.drawable.rose_small_3
            };
        } else if (action.equals("hug_day")) {
            floatingImageIds = new int[]{
                    R.drawable.heart_small,
                    R.drawable.heart_small_2,
                    R.drawable.teddy_day_2,
                    R.drawable.heart_small
            };
        } else if (action.equals("kiss_day")) {
            floatingImageIds = new int[]{
                    R.drawable.rose_small_1,
                    R.drawable.kiss_overlay,
                    R.drawable.rose_small_1,
                    R.drawable.heart_small_2
            };
        } else {
            floatingImageIds = new int[]{
                    R.drawable.rose_small_1,
                    R.drawable.heart_small,
                    R.drawable.heart_small_2,
                    R.drawable.rose_small_1,

                    R.drawable.teddy_day_2,
                    R.drawable.heart_small,
                    R.drawable.choco_day_1,
                    R.drawable.choco_day_2,
                    R.drawable.choco_day_3
            };
        }
    }

    private void setupFloatingImages() {

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // Fills mDisplaySize in pixels; the falling animation reads its right and bottom edges.
        display.getRectSize(mDisplaySize);

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        displayWidth = metrics.widthPixels;
        mScale = metrics.density;

        mRootLayout = (RelativeLayout) getView().findViewById(R.id.layout_container);


        // The pool must exist before the timer starts, because the first tick fires at once with
        // delay 0.
        setImages(mAction);
        // Spawn a new floating image every 5 seconds
        timer = new Timer();
        // TimerTask runs on the Timer's own thread, so each tick only posts a message to mHandler.
        timer.schedule(new ExeTimerTask(), 0, 5000);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG,"onDestroyView");
        // A cancelled Timer cannot be scheduled again; the next onViewCreated creates a new one.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Animates one floating image from 0 to 1 with an accelerating curve after a random start
     * delay below Constants.ANIM_MAX_DELAY. Each frame scales rotation, sideways drift and fall by
     * the animated value. Example with density 3 and a bottom of 1920: the fall totals 1920 + 450
     * = 2370 px, so a view that starts at a top margin of -450 ends with its top at 1920, the
     * screen's bottom edge.
     */
    public void startAnimation(final ImageView aniView) {

        aniView.setPivotX(aniView.getWidth() / 2);
        aniView.setPivotY(aniView.getHeight() / 2);

        Random rand = new Random();
        long delay = rand.nextInt(Constants.ANIM_MAX_DELAY);

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(Constants.ANIM_DURATION);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // These initializers run once per animation, so each view keeps one tilt, 50 to 150
            // degrees, and one drift target in [0, mDisplaySize.right).
            int angle = (int) (Math.random() * 101.0) + 50;
            int movex = new Random().nextInt(mDisplaySize.right);

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                aniView.setRotation(angle * value);
                aniView.setTranslationX((movex - 40) * value);
                aniView.setTranslationY((mDisplaySize.bottom + 150F * mScale) * value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Without this removal, a new view left behind every five seconds would pile up in
                // the layout and the list.
                mRootLayout.removeView(aniView);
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


    /**
     * Runs on the Timer thread; it must not touch views, so it only signals the Handler.
     */
    private class ExeTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(Constants.ANIM_EMPTY_MESSAGE_WHAT);
        }
    }

    /**
     * A Handler built with no Looper binds to the thread that constructs the fragment, and every
     * floating view is created and added on that thread. Any exception while building one image is
     * logged and only that tick is skipped.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                Random r = new Random();
                // floatingImageIds is filled by setImages before the timer starts, so it is non-null
                // here. Its length is 4, or 9 for actions without their own set.
                int imageIndex = r.nextInt(floatingImageIds.length);
                Drawable d = getResources().getDrawable(floatingImageIds[imageIndex]);

                // Inflated without a parent, so addView supplies default RelativeLayout
                // parameters; that is why the cast below succeeds.
                ImageView aniView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.ani_image_view, null);
                aniView.setImageDrawable(d);

                mRootLayout.addView(aniView);
                // Each view leaves this list again when its fall ends.
                mAllImageViews.add(aniView);

                RelativeLayout.LayoutParams aniViewParams = (RelativeLayout.LayoutParams) aniView.getLayoutParams();

                // Start above the screen, somewhere in the middle half horizontally
                // Picks a left margin in the middle half of the screen: a value in [0, width -
                // width/2) shifted by width/4. On a 1080 px display that is 270 to 809.
                // displayWidth must be at least 2, or nextInt gets a bound of zero and throws.
                int initialX = r.nextInt(displayWidth - displayWidth / 2);
                initialX = initialX + displayWidth / 4;
                // A top margin of minus 150 scaled units places the image above the visible top
                // before it falls.
                aniViewParams.setMargins(initialX, (int) (-150F * mScale), 0, 0);

                // Each image is 60 scaled units square, for example 180 px at density 3.
                aniViewParams.width = (int) (60F * mScale);
                aniViewParams.height = (int) (60F * mScale);

                // The view is already in the layout, so the animation moves it from its starting
                // margins.
                startAnimation(aniView);

            } catch (Exception e) {
                Log.printStackTrace(e);
            }

        }

    };

}
