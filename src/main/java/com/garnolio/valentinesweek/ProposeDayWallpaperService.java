/*
 * Runs a live wallpaper that shows a background image stored under the "propose_day" key, with
 * four small drawable bitmaps drifting down over it. Each engine loads its bitmaps once in its
 * constructor. After that, a Handler loop calls draw() about every 10 ms while the wallpaper is
 * visible. Each frame clears to black, draws the background shifted by the home-screen scroll,
 * draws the four sprites turned by one shared angle, and moves each sprite down a pixel. Sprite
 * positions live on the service, and each sprite is re-seeded above the screen once it falls past
 * the bottom.
 */
package com.garnolio.valentinesweek;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.garnolio.valentinesweek.utils.PreferenceHandler;
import com.garnolio.valentinesweek.utils.StorageUtils;

import java.util.Random;

public class ProposeDayWallpaperService extends WallpaperService {

    private static final String TAG = ProposeDayWallpaperService.class.getName();
    /**
     * Set in onCreate and read by the engine constructor for preferences and stored images, so it
     * must be assigned before any engine is built.
     */
    private Context mContext;


    public ProposeDayWallpaperService() {
    }

    /**
     * Top-left corners of the four sprites in canvas pixels. They belong to the service, so every
     * engine it creates reseeds them in its constructor and moves them in draw().
     */
    private int x1;
    private int y1;
    private int x2;
    private int y2;
    private int x3;
    private int y3;
    private int x4;
    private int y4;

    public void onCreate() {
        mContext = this;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        return new MyWallpaperEngine();
    }


    public int initializeX() {
        Random ran = new Random();
        return ran.nextInt(720);
    }

    /**
     * Gives a start row from -719 to 0, so a sprite begins at or above the top edge. For example,
     * a draw of 300 gives -300, which reaches the top after 300 frames at one pixel per frame.
     */
    public int initializeY() {
        Random ran = new Random();
        return ran.nextInt(720) * -1;
    }

    class MyWallpaperEngine extends Engine {

        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {

            @Override
            public void run() {
                draw();

            }
        };

        /**
         * Cleared when the wallpaper is hidden or its surface goes away; draw() reschedules itself
         * only while this is true.
         */
        private boolean visible = true;
        private float mOffset = 0;

        public Bitmap image1;
        public Bitmap image2;
        public Bitmap image3;
        public Bitmap image4;
        public Bitmap backgroundImage;

        private boolean isFirstCall;


        Matrix matrix;
        /**
         * One angle in degrees shared by all four sprites and kept across frames, so it keeps
         * growing as frames are drawn.
         */
        float rotation;

        MyWallpaperEngine() {

            String garnoLioMode = PreferenceHandler.getPreferenceString(mContext,
                    "myval_myval_mode", "myval_surprizee");

            boolean isImageMessage = PreferenceHandler.getPreferenceBoolean(mContext,
                    "myval_isImg", true);

            // When the flag is false, the message background is tried first and the plain one is
            // the fallback. The result can still be null, which draw() checks before scaling or
            // drawing it.
            if (isImageMessage) {
                backgroundImage = StorageUtils.getImageBitmap(mContext, "propose_day", garnoLioMode);
            } else {
                backgroundImage = StorageUtils.getImageBitmap(mContext, "propose_day_message", garnoLioMode);
                if (backgroundImage == null) {
                    backgroundImage = StorageUtils.getImageBitmap(mContext, "propose_day", garnoLioMode);
                }
            }

            image1 = BitmapFactory.decodeResource(getResources(), R.drawable.heart_small);
            image2 = BitmapFactory.decodeResource(getResources(), R.drawable.rose_small_1);
            image3 = BitmapFactory.decodeResource(getResources(), R.drawable.heart_small_2);
            image4 = BitmapFactory.decodeResource(getResources(), R.drawable.heart_small);


            isFirstCall = true;

            matrix = new Matrix();
            rotation = 0f;

            x1 = initializeX();
            y1 = initializeY();

            x2 = initializeX();
            y2 = initializeY();

            x3 = initializeX();
            y3 = initializeY();

            x4 = initializeX();
            y4 = initializeY();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                handler.post(drawRunner);
            } else {
                handler.removeCallbacks(drawRunner);
            }
        }


        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing the flag means a later direct draw(), such as one from an offset change,
            // will not restart the loop.
            this.visible = false;
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
            // Stores the scroll fraction and redraws at once, so the background follows the swipe
            // without waiting for the next tick.
            mOffset = xOffset;

            draw();
        }

        void draw() {

            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {
                    c.drawColor(Color.BLACK);
                    int canvasWidth = c.getWidth();
                    int canvasHeight = c.getHeight();

                    // Runs once, because the canvas size is only known inside draw(). A short
                    // background grows in the same ratio in both directions. For example, 600x800
                    // on a 1920-high canvas gives diff 1120 and a size of 1440x1920.
                    if (isFirstCall) {


                        if (backgroundImage != null && backgroundImage.getHeight() < canvasHeight) {
                            int diff = canvasHeight - backgroundImage.getHeight();
                            backgroundImage = Bitmap.createScaledBitmap(backgroundImage, backgroundImage.getWidth() + backgroundImage.getWidth() * diff / backgroundImage.getHeight(), backgroundImage.getHeight() + diff, false);
                        }
                        isFirstCall = false;
                    }

                    //background image scrolls with the home screen
                    int xPos = 0;
                    // Only a background wider than the canvas shifts. For example, width 1440 on a
                    // 1080 canvas at offset 0.5 gives xPos = -(360 * 0.5) = -180.
                    if (backgroundImage != null && backgroundImage.getWidth() > canvasWidth) {
                        xPos = 0 - ((int) ((backgroundImage.getWidth() - canvasWidth) * mOffset));
                    }
                    if (backgroundImage != null) {
                        c.drawBitmap(backgroundImage, xPos, 0, null);
                    }

                    float px, py;
                    Random random = new Random();


                    // The sprite is moved into place first and then rotated about its own center
                    // in canvas coordinates, so it spins in place.
                    matrix.reset();
                    // Adds 0.0 to 0.5 degrees, since nextInt(6) yields 0..5 before the division by
                    // 10.
                    rotation += (float) random.nextInt(6) / 10;
                    px = x1 + image1.getWidth() / 2;
                    py = y1 + image1.getHeight() / 2;
                    matrix.postTranslate(x1, y1);
                    matrix.postRotate(rotation, px, py);
                    c.drawBitmap(image1, matrix, null);

                    matrix.reset();
                    rotation += (float) random.nextInt(2) / 10;
                    px = x2 + image2.getWidth() / 2;
                    py = y2 + image2.getHeight() / 2;
                    matrix.postTranslate(x2, y2);
                    matrix.postRotate(rotation, px, py);
                    c.drawBitmap(image2, matrix, null);

                    matrix.reset();
                    // Multiplying by 0f leaves the angle unchanged, so sprites three and four use
                    // the angle reached after the second step.
                    rotation += (float) (0f * random.nextInt(10) / 10);

                    px = x3 + image3.getWidth() / 2;
                    py = y3 + image3.getHeight() / 2;
                    matrix.postTranslate(x3, y3);
                    matrix.postRotate(rotation, px, py);
                    c.drawBitmap(image3, matrix, null);

                    matrix.reset();
                    rotation += (float) (0f * random.nextInt(5) / 10);

                    px = x4 + image4.getWidth() / 2;
                    py = y4 + image4.getHeight() / 2;
                    matrix.postTranslate(x4, y4);
                    matrix.postRotate(rotation, px, py);
                    c.drawBitmap(image4, matrix, null);

                    // Once a sprite's top edge is more than 100 px below the canvas bottom, it
                    // gets a new column and a start row above the screen. Every sprite then moves
                    // down one pixel per frame.
                    if (y1 > (canvasHeight + 100)) {
                        x1 = initializeX();
                        y1 = initializeY();
                    }
                    y1 += 1;

                    if (y2 > (canvasHeight + 100)) {
                        x2 = initializeX();
                        y2 = initializeY();
                    }
                    y2 += 1;

                    if (y3 > (canvasHeight + 100)) {
                        x3 = initializeX();
                        y3 = initializeY();
                    }
                    y3 += 1;

                    if (y4 > (canvasHeight + 100)) {
                        x4 = initializeX();
                        y4 = initializeY();
                    }
                    y4 += 1;
                }

            } catch (Exception e) {

            } finally {
                // Posts only a canvas that was actually locked; the finally block runs even when
                // drawing throws.
                if (c != null) holder.unlockCanvasAndPost(c);
            }
            // Removing first keeps at most one frame pending, since draw() is also called directly
            // from onOffsetsChanged.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                // The next frame is asked for 10 ms later.
                handler.postDelayed(drawRunner, 10);
            }
        }


    }
}
