/*
 * Runs a live wallpaper that draws a stored background image with three teddy sprites and one
 * small heart falling over it. The service keeps the sprite coordinates, and each engine it
 * creates reads them on every frame. Each engine picks its background from the saved mode and
 * image-or-message preference. It then redraws on its own handler about every 10 ms while visible.
 * Each frame scales the background once if needed and pans it with the launcher's horizontal
 * offset. It then draws each sprite rotated around its own centre and moves the sprites down one
 * pixel.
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

import com.garnolio.valentinesweek.utils.PreferenceHandler;
import com.garnolio.valentinesweek.utils.StorageUtils;

import java.util.Random;

public class TeddyDayWallpaperService extends WallpaperService {

    private static final String TAG = TeddyDayWallpaperService.class.getName();
    /**
     * Sprite positions are fields of the service, not of the engine. Every engine this service
     * creates reads and moves the same positions.
     */
    private int x1, y1, x2, y2, x3, y3, x4, y4;
    private Context mContext;

    @Override
    public void onCreate() {
        // The engine constructor reads preferences and storage through mContext. It must be set
        // here, before any engine is built in onCreateEngine.
        mContext = TeddyDayWallpaperService.this;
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
     * Draws one wallpaper surface. Frames are driven by drawRunner on the handler while visible,
     * and also by offset changes.
     */
    class MyWallpaperEngine extends Engine {

        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        private boolean visible = true;
        private float mOffset = 0;
        /**
         * Three sprites are decoded from the same drawable, so three copies of one teddy fall at
         * different positions.
         */
        public Bitmap image1 = BitmapFactory.decodeResource(
                getResources(), R.drawable.teddy_day_2);
        public Bitmap image2 = BitmapFactory.decodeResource(
                getResources(), R.drawable.teddy_day_2);
        public Bitmap image3 = BitmapFactory.decodeResource(
                getResources(), R.drawable.teddy_day_2);
        public Bitmap image4 = BitmapFactory.decodeResource(
                getResources(), R.drawable.heart_small);
        public Bitmap backgroundImage;
        private boolean isFirstCall;
        Matrix matrix;
        float rotation;

        MyWallpaperEngine() {

            // When the image preference is off, the "teddy_day_message" bitmap is tried first. A
            // null result falls back to the plain "teddy_day" bitmap.
            String mode = PreferenceHandler.getPreferenceString(mContext, "myval_myval_mode","myval_surprizee");
			boolean isImage = PreferenceHandler.getPreferenceBoolean(mContext, "myval_isImg", true);
			if(isImage){
				backgroundImage =  StorageUtils.getImageBitmap(mContext, "teddy_day",mode);
			}else{
				backgroundImage =  StorageUtils.getImageBitmap(mContext, "teddy_day_message",mode);
				if(backgroundImage==null){
					backgroundImage =  StorageUtils.getImageBitmap(mContext, "teddy_day",mode);
				}
			}

            // Makes the first draw() size the background to the canvas height. The canvas size is
            // not known until a frame is locked.
            isFirstCall = true;
            matrix = new Matrix();
            rotation = 0.0f;

            // Each sprite starts at a random x and a y at or above the top edge. The sprites enter
            // the screen one by one rather than together.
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

        /**
         * Showing starts the draw loop, and hiding removes any pending frame. draw() also checks
         * the visible flag before it posts the next frame.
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
            // Clearing visible stops draw() from rescheduling itself once the surface is gone.
            this.visible = false;
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // xOffset is 0 to 1 across the home screens and is stored for panning. An immediate
            // draw() shows the new offset without waiting for the next scheduled frame.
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
                        // Grows width and height in the same ratio until the height fills the
                        // canvas. For example, a 720x1280 image on a 1920-high canvas gets scaleBy
                        // 640 and becomes 1080x1920. It is done once, and later frames reuse the
                        // scaled bitmap.
                        if (backgroundImage != null && backgroundImage.getHeight() < canvasHeight) {
                            int scaleBy = canvasHeight
                                    - backgroundImage.getHeight();

                            backgroundImage = Bitmap.createScaledBitmap(
                                    backgroundImage, backgroundImage.getWidth()
                                            + backgroundImage.getWidth() * scaleBy / backgroundImage.getHeight(),
                                    backgroundImage.getHeight() + scaleBy,
                                    false);
                        }
                        isFirstCall = false;
                    }

                    int xPos = 0;
                    // Pans only when the background is wider than the canvas. With width 1360,
                    // canvas 1080 and mOffset 0.5, xPos is -(280 * 0.5) = -140.
                    if (backgroundImage != null && backgroundImage.getWidth() > canvasWidth) {
                        xPos = 0
                                - (int) ((backgroundImage.getWidth() - canvasWidth) * mOffset);
                    }
                    
                    if (backgroundImage != null) {
                        canvas.drawBitmap(backgroundImage, xPos, 0, null);
                    }

                    matrix.reset();
                    // Adds 0.0 to 0.5 degrees. The angle keeps growing across frames, so the
                    // sprites spin slowly.
                    rotation += new Random().nextInt(6) / 10.0f;

                    // The pivot is the sprite centre on screen, so the rotation turns it in place.
                    // Integer division drops half a pixel on odd sizes.
                    float px1 = x1 + image1.getWidth() / 2, py1 = y1
                            + image1.getHeight() / 2;
                    matrix.postTranslate(x1, y1); // use post* to ensure we move
                    // the image
                    matrix.postRotate(rotation, px1, py1);

                    canvas.drawBitmap(image1, matrix, null);

                    matrix.reset();
                    // rotation is shared by all sprites, so each sprite turns by the running total
                    // of the increments before it.
                    rotation += new Random().nextInt(2) / 10.0f;

                    float px2 = x2 + image2.getWidth() / 2, py2 = y2
                            + image2.getHeight() / 2;
                    matrix.postTranslate(x2, y2); // use post* to ensure we move
                    // the image

                    matrix.postRotate(rotation, px2, py2);

                    canvas.drawBitmap(image2, matrix, null);

                    matrix.reset();
                    // Multiplying by 0 makes this step add nothing, so the third sprite uses the
                    // same angle as the second.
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

                    // Once a sprite is 100 px below the bottom edge, it gets a new random start
                    // above the screen. Each frame moves it one pixel down. For example, starting
                    // at y -700 on a 1920 canvas, it resets after 2721 frames.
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
                }
            } catch (Exception ex) {
                // ignore
            } finally {
                // The canvas is posted only if lockCanvas returned one. Any exception in drawing
                // is caught above, so the loop still reschedules.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            // Removing first keeps at most one pending frame. Otherwise an extra draw() from
            // onOffsetsChanged or onVisibilityChanged would start a second loop.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                handler.postDelayed(drawRunner, 10);
            }
        }

    }

    public int initializeX() {
        Random rand = new Random();
        // x is 0 to 619 and does not depend on the canvas width.
        return rand.nextInt(620);
    }

    public int initializeY() {
        Random rand = new Random();
        // y is from -1499 to 0, so a sprite starts up to 1499 px above the top edge.
        return rand.nextInt(1500) * -1;
    }

}
