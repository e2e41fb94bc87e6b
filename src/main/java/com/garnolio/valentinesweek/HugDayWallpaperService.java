/*
 * Animates a live wallpaper: the engine picks a stored background bitmap from preferences and
 * keeps drawing it, shifted with the home-screen page offset, beneath four heart bitmaps that turn
 * slowly while sliding downward. Frames come from a Handler that reposts draw every 10 ms while
 * visible. Hiding the wallpaper or destroying the surface stops the loop, and page swipes trigger
 * an immediate redraw. The heart coordinates are fields of the service, not the engine, so any
 * engine it creates shares and advances them. The background is enlarged once, on the first frame,
 * when it is shorter than the canvas.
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

public class HugDayWallpaperService extends WallpaperService {
	/**
	 * Canvas-pixel corner of each heart. The Y values begin at or above the top edge and increase
	 * by one per drawn frame.
	 */
	private int posX1;
	private int posY1;
	private int posX2;
	private int posY2;
	private int posX3;
	private int posY3;
	private int posX4;
	private int posY4;
	/**
	 * Set in onCreate, ahead of any onCreateEngine call, because the engine constructor needs a
	 * Context for preferences and storage.
	 */
	private Context mContext;
	private static final String TAG = HugDayWallpaperService.class.getName();
	@Override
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

	class MyWallpaperEngine extends Engine {
		/**
		 * Tied to the looper of the thread that constructs the engine, where every queued
		 * drawRunner then executes.
		 */
		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};
		public Bitmap backgroundImage;
		/**
		 * Each engine decodes these once. Hearts 1 and 3 use heart_small, and 2 and 4 use
		 * heart_small_2.
		 */
		public Bitmap image1 = BitmapFactory.decodeResource(getResources(), R.drawable.heart_small);
		public Bitmap image2 = BitmapFactory.decodeResource(getResources(), R.drawable.heart_small_2);
		public Bitmap image3 = BitmapFactory.decodeResource(getResources(), R.drawable.heart_small);
		public Bitmap image4 = BitmapFactory.decodeResource(getResources(), R.drawable.heart_small_2);
		private boolean visible = true;
		private float mOffset = 0;
		Matrix matrix;
		float rotation;
		/**
		 * Stays true until the first successful frame locks a canvas and its height can be
		 * compared with the background's.
		 */
		private boolean isFirstCall;

		/**
		 * Reads the mode preference with its default. When the image flag is false, the
		 * hug_day_message bitmap is tried and hug_day is the fallback if it is null.
		 */
		MyWallpaperEngine() {
			String mode = PreferenceHandler.getPreferenceString(mContext,
					"myval_myval_mode", "myval_surprizee");
			boolean isImage = PreferenceHandler.getPreferenceBoolean(mContext, "myval_isImg", true); 
			if(isImage){
				backgroundImage = StorageUtils.getImageBitmap(mContext, "hug_day", mode);
			}else{
				backgroundImage = StorageUtils.getImageBitmap(mContext, "hug_day_message", mode);
				if(backgroundImage == null){
					backgroundImage = StorageUtils.getImageBitmap(mContext, "hug_day", mode);
				}
			}
			isFirstCall = true;
			matrix = new Matrix();
			rotation = 0;

			// Random starts spread the hearts out, so they reach the visible area at different
			// times.
			posX1 = initializeX();
			posY1 = initializeY();

			posX2 = initializeX();
			posY2 = initializeY();

			posX3 = initializeX();
			posY3 = initializeY();

			posX4 = initializeX();
			posY4 = initializeY();
		}
		

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// draw checks this flag after posting a frame to decide whether another frame gets
			// queued.
			this.visible = visible;
			if (visible)
				handler.post(drawRunner);
			else
				handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Marks the engine invisible, so a draw already in progress will not queue a
			// follow-up.
			this.visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Stores the 0 to 1 page position used for panning a wide background, then redraws
			// without waiting for the loop.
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
					int width = c.getWidth();
					int height = c.getHeight();
					if (isFirstCall) {
						// Grows width and height in the same ratio. For example, a 600x900 bitmap
						// on a 1200-high canvas has diff 300 and becomes 800x1200.
						if (backgroundImage != null && backgroundImage.getHeight() < height) {
							int diff = height - backgroundImage.getHeight();
							backgroundImage = Bitmap.createScaledBitmap(
									backgroundImage,
									backgroundImage.getWidth() + backgroundImage.getWidth() * diff / backgroundImage.getHeight(),
									backgroundImage.getHeight() + diff, false);
						}
						isFirstCall = false;
					}

					int offsetX = 0;
					// Only a background wider than the screen is shifted. With 1080 px on a 720
					// canvas and offset 1.0, offsetX is -360, which shows the right edge.
					if (backgroundImage != null && backgroundImage.getWidth() > width) {
						offsetX = 0 - (int) ((backgroundImage.getWidth() - width) * mOffset);
					}
					if (backgroundImage != null) {
						c.drawBitmap(backgroundImage, offsetX, 0, null);
					}
					// heart 1
					matrix.reset();
					// The shared angle grows by 0.0 to 0.5 degrees here and by 0.0 or 0.1 for
					// heart 2. Hearts 3 and 4 add nothing, since their increment is multiplied by
					// 0.0.
					rotation = rotation + (float) (new Random().nextInt(6) / 10.0);
					float px = posX1 + (image1.getWidth() / 2);
					float py = posY1 + (image1.getHeight() / 2);
					// The translation is applied before rotating about the heart's centre, so each
					// heart turns around itself at its own position.
					matrix.postTranslate(posX1, posY1);
					matrix.postRotate(rotation, px, py);
					c.drawBitmap(image1, matrix, null);

					// heart 2
					matrix.reset();
					rotation = rotation + (float) (new Random().nextInt(2) / (float) 10);
					px = posX2 + (image2.getWidth() / 2);
					py = posY2 + (image2.getHeight() / 2);
					matrix.postTranslate(posX2, posY2);
					matrix.postRotate(rotation, px, py);
					c.drawBitmap(image2, matrix, null);

					// heart 3
					matrix.reset();
					rotation = rotation + (float) (0.0 * new Random().nextInt(10) / 10.0);
					px = posX3 + (image3.getWidth() / 2);
					py = posY3 + (image3.getHeight() / 2);
					matrix.postTranslate(posX3, posY3);
					matrix.postRotate(rotation, px, py);
					c.drawBitmap(image3, matrix, null);

					// heart 4
					matrix.reset();
					rotation = rotation + (float) (0.0 * new Random().nextInt(5) / 10.0);
					px = posX4 + (image4.getWidth() / 2);
					py = posY4 + (image4.getHeight() / 2);
					matrix.postTranslate(posX4, posY4);
					matrix.postRotate(rotation, px, py);
					c.drawBitmap(image4, matrix, null);

					// reposition if out of view
					if (posY1 > height + 100) {
						posX1 = initializeX();
						posY1 = initializeY();
					}
					posY1 += 1;

					if (posY2 > height + 100) {
						posX2 = initializeX();
						posY2 = initializeY();
					}
					posY2 += 1;
					if (posY3 > height + 100) {
						posX3 = initializeX();
						posY3 = initializeY();
					}
					posY3 += 1;

					if (posY4 > height + 100) {
						posX4 = initializeX();
						posY4 = initializeY();
					}
					posY4 += 1;
				}
			} catch (Exception e) {
			} finally {
				// The canvas is posted back whenever it was locked, even after an exception, which
				// the empty catch discards.
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
			// Removing pending callbacks before reposting keeps extra draws from onOffsetsChanged
			// from stacking into parallel loops.
			handler.removeCallbacks(drawRunner);

			if (visible) {
				handler.postDelayed(drawRunner, 10L);
			}
		}
	}

	/**
	 * Picks an X between 0 and 719 inclusive, whatever the canvas width is.
	 */
	public int initializeX() {
		return new Random().nextInt(720);
	}

	public int initializeY() {
		// Picks a Y between -719 and 0, so a heart appears within at most 719 frames of
		// respawning.
		return new Random().nextInt(720) * -1;
	}
}
