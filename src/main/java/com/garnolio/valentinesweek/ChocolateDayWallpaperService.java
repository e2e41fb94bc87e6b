/*
 * Runs an animated live wallpaper: each engine loads a background bitmap chosen by stored
 * preferences and draws it every frame, panned by the launcher's horizontal offset, with four
 * rotating overlay bitmaps on top that drift down from random points above the screen. A Handler
 * loop drives the frames. Visibility changes start or cancel the loop, each draw reposts itself 10
 * ms later while visible, and offset changes force an extra frame. The overlay positions live on
 * the service, so every engine it creates reads and moves the same coordinates through draw,
 * initializeX and initializeY.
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

public class ChocolateDayWallpaperService extends WallpaperService {
	/**
	 * Top-left corner of each overlay in canvas pixels. Y starts at zero or below, above the top
	 * edge, and grows by one on every frame.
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
	 * Assigned in onCreate, which the service lifecycle runs before onCreateEngine, so the engine
	 * constructor can read preferences through it.
	 */
	private Context mContext;
	private static final String TAG = ChocolateDayWallpaperService.class.getName();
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
		 * Built during engine construction, so it binds to that thread's looper and every
		 * scheduled draw runs there.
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
		 * Decoded once per engine: overlays 1 and 2 share one drawable, and 3 and 4 share another.
		 */
		public Bitmap image1 = BitmapFactory.decodeResource(getResources(), R.drawable.choco_day_1);
		public Bitmap image2 = BitmapFactory.decodeResource(getResources(), R.drawable.choco_day_1);
		public Bitmap image3 = BitmapFactory.decodeResource(getResources(), R.drawable.choco_day_3);
		public Bitmap image4 = BitmapFactory.decodeResource(getResources(), R.drawable.choco_day_3);
		private boolean visible = true;
		private float mOffset = 0;
		Matrix matrix;
		float rotation;
		/**
		 * The canvas size is only known once a frame is locked, so this flag limits the background
		 * resize to the first draw.
		 */
		private boolean isFirstCall;

		/**
		 * The mode preference picks the stored variant. With the image flag off, the message
		 * bitmap is tried first and the plain one is used when that returns null.
		 */
		MyWallpaperEngine() {
			String mode = PreferenceHandler.getPreferenceString(mContext,
					"myval_myval_mode", "myval_surprizee");
			boolean isImage = PreferenceHandler.getPreferenceBoolean(mContext, "myval_isImg", true); 
			if(isImage){
				backgroundImage = StorageUtils.getImageBitmap(mContext, "chocolate_day", mode);
			}else{
				backgroundImage = StorageUtils.getImageBitmap(mContext, "chocolate_day_message", mode);
				if(backgroundImage == null){
					backgroundImage = StorageUtils.getImageBitmap(mContext, "chocolate_day", mode);
				}
			}
			isFirstCall = true;
			matrix = new Matrix();
			rotation = 0;

			// Each overlay gets its own random start, so the four do not enter the screen
			// together.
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
			// The stored flag is read again at the end of draw to decide whether to schedule the
			// next frame.
			this.visible = visible;
			if (visible)
				handler.post(drawRunner);
			else
				handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing the flag keeps a draw that is already running from rescheduling on a
			// surface that is gone.
			this.visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// xOffset runs from 0 to 1 across home pages. It is kept for the pan calculation and
			// redrawn at once.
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
						// Both sides grow in the same ratio. For example, a 720x1000 bitmap on a
						// 1280-high canvas gives diff 280 and becomes 921x1280.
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
					// Pans only a background wider than the canvas. For width 1000 on a 720 canvas
					// at offset 0.5, offsetX is -(280*0.5) = -140.
					if (backgroundImage != null && backgroundImage.getWidth() > width) {
						offsetX = 0 - (int) ((backgroundImage.getWidth() - width) * mOffset);
					}
					if (backgroundImage != null) {
						c.drawBitmap(backgroundImage, offsetX, 0, null);
					}
					// image 1
					matrix.reset();
					// One rotation value builds up across overlays and frames. Overlay 1 adds 0.0
					// to 0.5 degrees and overlay 2 adds 0.0 or 0.1. Overlays 3 and 4 add zero
					// because of the 0.0 factor, so they reuse overlay 2's angle.
					rotation = rotation + (float) (new Random().nextInt(6) / 10.0);
					float px = posX1 + (image1.getWidth() / 2);
					float py = posY1 + (image1.getHeight() / 2);
					// Translating first and then rotating about the bitmap's centre in canvas
					// coordinates spins the overlay in place rather than around the origin.
					matrix.postTranslate(posX1, posY1);
					matrix.postRotate(rotation, px, py);
					c.drawBitmap(image1, matrix, null);

					// image 2
					matrix.reset();
					rotation = rotation + (float) (new Random().nextInt(2) / (float) 10);
					px = posX2 + (image2.getWidth() / 2);
					py = posY2 + (image2.getHeight() / 2);
					matrix.postTranslate(posX2, posY2);
					matrix.postRotate(rotation, px, py);
					c.drawBitmap(image2, matrix, null);

					// image 3
					matrix.reset();
					rotation = rotation + (float) (0.0 * new Random().nextInt(10) / 10.0);
					px = posX3 + (image3.getWidth() / 2);
					py = posY3 + (image3.getHeight() / 2);
					matrix.postTranslate(posX3, posY3);
					matrix.postRotate(rotation, px, py);
					c.drawBitmap(image3, matrix, null);

					// image 4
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
				// Runs even when drawing throws, so a locked canvas is always posted back.
				// Exceptions inside the frame are swallowed.
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
			// Clears any pending runner first, so a frame forced by onOffsetsChanged does not
			// leave two draw loops queued.
			handler.removeCallbacks(drawRunner);

			if (visible) {
				handler.postDelayed(drawRunner, 10L);
			}
		}
	}

	/**
	 * Returns an X from 0 to 619 inclusive, independent of the canvas width.
	 */
	public int initializeX() {
		return new Random().nextInt(620);
	}

	/**
	 * Returns a Y from -1499 to 0, so an overlay can need up to 1499 frames before reaching the
	 * top edge.
	 */
	public int initializeY() {
		return new Random().nextInt(1500) * -1;
	}
}
