/*
 * Runs a live wallpaper that shows a stored background image with two hearts and three roses
 * falling over it. The service keeps the sprite coordinates, and each engine it creates moves them
 * once per frame. Each engine chooses its background from the saved mode and image-or-message
 * preference. It reloads the background after 15 minutes. It redraws on its own handler about
 * every 10 ms while visible. Each frame pans the background with the launcher offset, draws each
 * sprite rotated about its own centre, and moves the sprites down one pixel.
 */
package com.garnolio.valentinesweek;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.garnolio.valentinesweek.utils.Log;
import com.garnolio.valentinesweek.utils.PreferenceHandler;
import com.garnolio.valentinesweek.utils.StorageUtils;

import java.util.Random;

public class ValentineDayWallpaperService extends WallpaperService {

    private static final String TAG = ValentineDayWallpaperService.class.getName();
    /**
     * Sprite positions belong to the service, so all engines of this service share and advance the
     * same coordinates.
     */
    private int x1, y1, x2, y2, x3, y3, x4, y4, x5, y5;
    private Context mContext;

    @Override
    public void onCreate() {
        // Must be set before super.onCreate and any engine creation, because MyWallpaperEngine
        // reads preferences and storage through mContext in its constructor.
        mContext = ValentineDayWallpaperService.this;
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

    /**
     * Draws one wallpaper surface. Frames come from drawRunner while visible, plus direct draw()
     * calls on surface creation and offset changes.
     */
    class MyWallpaperEngine extends Engine {

        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        String[] pictures = new String[8];
        private boolean visible = true;
        private float mOffset = 0;
        /**
         * isFirstCall marks the first frame, when the background is fitted to the canvas height.
         * Later frames take the timed reload path instead.
         */
        private boolean isFirstCall=true;
        public Bitmap image1, image2, image3, image4, image5;
        public Bitmap backgroundImage;
        /**
         * Time of the last background load. draw() compares the current time with it to decide a
         * reload.
         */
        private long timestamp;
        Matrix matrix;
        float rotation;

        MyWallpaperEngine() {
            pictures = new String[]{"valentine_day", "rose_day", "propose_day", "chocolate_day", "teddy_day", "promise_day", "hug_day", "kiss_day"};
            image1 = BitmapFactory.decodeResource(getResources(), R.drawable.heart_small);
            image2 = BitmapFactory.decodeResource(getResources(), R.drawable.heart_small_2);
            image3 = BitmapFactory.decodeResource(getResources(), R.drawable.rose_small_1);
            image4 = BitmapFactory.decodeResource(getResources(), R.drawable.rose_small_2);
            image5 = BitmapFactory.decodeResource(getResources(), R.drawable.rose_small_3);
            
            // With the image preference off, "valentine_day_message" is tried first. A null result
            // falls back to "valentine_day".
            String mode = PreferenceHandler.getPreferenceString(mContext, "myval_myval_mode","myval_surprizee");
			boolean isImage = PreferenceHandler.getPreferenceBoolean(mContext, "myval_isImg", true);
			if(isImage){
				backgroundImage =  StorageUtils.getImageBitmap(mContext, "valentine_day",mode);
			}else{
				backgroundImage =  StorageUtils.getImageBitmap(mContext, "valentine_day_message",mode);
				if(backgroundImage==null){
					backgroundImage =  StorageUtils.getImageBitmap(mContext, "valentine_day",mode);
				}
			}
            timestamp = System.currentTimeMillis();
            isFirstCall=true;
            
            matrix = new Matrix();
            rotation = 0.0f;

            // Each sprite gets a random x and a start y at or above the top edge, so the sprites
            // enter at different times.
            x1 = initializeX();
            y1 = initializeY();
            x2 = initializeX();
            y2 = initializeY();
            x3 = initializeX();
            y3 = initializeY();
            x4 = initializeX();
            y4 = initializeY();
            x5 = initializeX();
            y5 = initializeY();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Log.d(TAG, "onCreate()");
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            // Draws once as soon as the surface exists, without waiting for a visibility change.
            super.onSurfaceCreated(holder);
            Log.d(TAG, "onSurfaceCreated()");
            draw();
        }

        /**
         * Showing starts the loop, and hiding drops the pending frame. draw() only reposts while
         * visible is true.
         */
        public void onVisibilityChanged(final boolean visible) {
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
            // Clearing visible stops the loop from reposting after the surface is destroyed.
            this.visible = false;
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // xOffset runs from 0 to 1 across the launcher pages. It is stored for panning and
            // drawn at once.
            mOffset = xOffset;
            draw();
        }

        void draw() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {

                canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(0xFF000000);
                    int canvasWidth = canvas.getWidth();
                    int canvasHeight = canvas.getHeight();
                    if (isFirstCall) {
                        // Grows width and height in the same ratio so the height reaches the
                        // canvas height. For example, 720x1280 on a 1920 canvas becomes 1080x1920
                        // (scaleBy 640).
                        if (backgroundImage != null && backgroundImage.getHeight() < canvasHeight) {
                            int scaleBy = canvasHeight - backgroundImage.getHeight();
                            backgroundImage = Bitmap.createScaledBitmap(backgroundImage, backgroundImage.getWidth() + backgroundImage.getWidth() * scaleBy / backgroundImage.getHeight(), backgroundImage.getHeight() + scaleBy, false);
                        }
                        isFirstCall = false;
                    } else {

                       // reload the background every 15 minutes
                       if(System.currentTimeMillis() - timestamp > 900000) {
                            String mode = PreferenceHandler.getPreferenceString(mContext, "myval_myval_mode", "myval_surprizee");
                            // the same choice of picture or message as when the engine started
                            boolean isImage = PreferenceHandler.getPreferenceBoolean(mContext, "myval_isImg", true);
                            if (isImage) {
                                backgroundImage = StorageUtils.getImageBitmap(mContext, "valentine_day", mode);
                            } else {
                                backgroundImage = StorageUtils.getImageBitmap(mContext, "valentine_day_message", mode);
                                if (backgroundImage == null) {
                                    backgroundImage = StorageUtils.getImageBitmap(mContext, "valentine_day", mode);
                                }
                            }
                            if (backgroundImage != null && backgroundImage.getHeight() < canvasHeight) {
                                int scaleBy = canvasHeight - backgroundImage.getHeight();
                                backgroundImage = Bitmap.createScaledBitmap(backgroundImage, backgroundImage.getWidth() + backgroundImage.getWidth() * scaleBy / backgroundImage.getHeight(), backgroundImage.getHeight() + scaleBy, false);
                            }
                            // Resetting the timestamp here makes the next reload happen another 15
                            // minutes after this one.
                            timestamp = System.currentTimeMillis();
                            Log.d(TAG, "timestamp : " + timestamp);
                            Log.d(TAG, "current time : " + System.currentTimeMillis());
                            Log.d(TAG, "bitmap reinitialized");
                        }
                    }

                    int xPos = 0;
                    // Pans only when the background is wider than the canvas. With width 1360,
                    // canvas 1080 and mOffset 0.25, xPos is -(280 * 0.25) = -70.
                    if (backgroundImage != null && backgroundImage.getWidth() > canvasWidth) {
                        xPos = 0 - (int) ((backgroundImage.getWidth() - canvasWidth) * mOffset);
                    }
                    
                    if (backgroundImage != null) {
                        canvas.drawBitmap(backgroundImage, xPos, 0, null);
                    }
                    matrix.reset();
                    // Adds 0.0 to 0.5 degrees per frame. The angle accumulates, so the first
                    // sprite keeps turning slowly.
                    rotation += new Random().nextInt(6) / 10.0f;

                    // The pivot is the sprite centre after translation, so postRotate turns the
                    // sprite in place instead of swinging it around the origin.
                    float px1 = x1 + image1.getWidth() / 2, py1 = y1
                            + image1.getHeight() / 2;
                    matrix.postTranslate(x1, y1); // use post* to ensure we move
                    // the image
                    matrix.postRotate(rotation, px1, py1);

                    canvas.drawBitmap(image1, matrix, null);

                    matrix.reset();
                    // rotation is one running value. Each sprite is drawn with the sum of all
                    // increments made so far this frame and in earlier frames.
                    rotation += new Random().nextInt(2) / 10.0f;

                    float px2 = x2 + image2.getWidth() / 2, py2 = y2
                            + image2.getHeight() / 2;
                    matrix.postTranslate(x2, y2); // use post* to ensure we move
                    // the image

                    matrix.postRotate(rotation, px2, py2);

                    canvas.drawBitmap(image2, matrix, null);

                    matrix.reset();
                    // The factor 0 makes this and the later increments add nothing. Sprites three
                    // to five share the second sprite's angle.
                    rotation += 0 * new Random().nextInt(10) / 10.0f;

                    float px3 = x3 + image3.getWidth() / 2, py3 = y3
                            + image3.getHeight() / 2;
                    matrix.postTranslate(x3, y3); // use post* to ensure we move
                    // the image
                    matrix.postRotate(rotation, px3, py3);

                    canvas.drawBitmap(image3, matrix, null);
                    matrix.reset();
                    rotation += 0 * new Random().nextInt(5) / 10.0f;

                    float px4 = x4 + image4.getWidth() / 2, py4 = y4
                            + image4.getHeight() / 2;
                    matrix.postTranslate(x4, y4); // use post* to ensure we move
                    // the image
                    matrix.postRotate(rotation, px4, py4);

                    canvas.drawBitmap(image4, matrix, null);
                    matrix.reset();
                    rotation += 0 * new Random().nextInt(8) / 10.0f;

                    float px5 = x5 + image5.getWidth() / 2, py5 = y5
                            + image5.getHeight() / 2;
                    matrix.postTranslate(x5, y5); // use post* to ensure we move
                    // the image
                    matrix.postRotate(rotation, px5, py5);

                    canvas.drawBitmap(image5, matrix, null);

                    // A sprite more than 100 px below the bottom edge restarts at a new random
                    // spot above the screen. Then every sprite moves down one pixel. For example,
                    // a start of -500 on a 1920 canvas resets after 2521 frames.
                    if (y1 > canvasHeight + 100) {
                        x1 = initializeX();
                        y1 = initializeY();
                    }
                    y1 = y1 + 1;

                    if (y2 > canvasHeight + 100) {
                        x2 = initializeX();
                        y2 = initializeY();
                    }
                    y2 = y2 + 1;

                    if (y3 > canvasHeight + 100) {
                        x3 = initializeX();
                        y3 = initializeY();
                    }
                    y3 = y3 + 1;

                    if (y4 > canvasHeight + 100) {
                        x4 = initializeX();
                        y4 = initializeY();
                    }
                    y4 = y4 + 1;

                    if (y5 > canvasHeight + 100) {
                        x5 = initializeX();
                        y5 = initializeY();
                    }
                    y5 = y5 + 1;
                }
            } catch (Exception ex) {
                // ignore
            } finally {
                // The canvas is posted only when one was locked. Exceptions during drawing are
                // caught, so scheduling below still runs.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            // Removing before posting keeps a single pending frame. Extra draw() calls from
            // offsets or surface creation then do not start parallel loops.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                handler.postDelayed(drawRunner, 10);
            }
        }

    }

    public int initializeX() {
        Random rand = new Random();
        // x is 0 to 719 and is independent of the actual canvas width.
        return rand.nextInt(720);
    }

    public int initializeY() {
        Random rand = new Random();
        // y is from -719 to 0, so a sprite starts up to 719 px above the top edge.
        return rand.nextInt(720) * -1;
    }

}
