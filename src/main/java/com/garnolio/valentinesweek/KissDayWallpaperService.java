/*
 * Runs a live wallpaper that shows a background image chosen by saved preferences, pans it as the
 * launcher scrolls, and on each tap fades an overlay bitmap in and out centred on the tap point.
 * The engine loads the background in its constructor and upscales it on the first draw, once the
 * canvas size is known. draw() runs on surface creation, offset changes and taps, and it
 * reschedules itself every 10 ms only while the wallpaper is visible and a fade is running. The
 * tap point and fade state are service fields, written by onCommand and read by draw().
 */
package com.garnolio.valentinesweek;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.garnolio.valentinesweek.utils.Log;
import com.garnolio.valentinesweek.utils.PreferenceHandler;
import com.garnolio.valentinesweek.utils.StorageUtils;

public class KissDayWallpaperService extends WallpaperService
{

	/**
	 *  Tag for debugging purpose
	 */
	private static final String TAG = KissDayWallpaperService.class.getName();

	/**
	 * Location where we tapped
	 */
	private int x1, y1;

	/**
	 * Alpha value of image tapped
	 */
	private int fadeValue=0;

	/**
	 * Increment or decrement alpha
	 */
	private boolean fadeIncrement = false;

	/**
	 * Draw overlay or not
	 */
	private boolean isDrawOverlay = false;

	/**
	 *  Context
	 */
	private Context mContext;


	@Override
	public void onCreate() 
	{
		// The engine constructor reads mContext to look up preferences and stored images, so it
		// must be set before any engine is created.
		mContext=this;
		super.onCreate();
	};

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	};

	@Override
	public Engine onCreateEngine() 
	{
		// Each engine reloads the background from preferences, but the tap and fade fields belong
		// to the service, so every engine of this service shares them.
		return new MyWallpaperEngine();
	}

	/**
	 * The engine inner class does all the drawing
	 *
	 */
	class MyWallpaperEngine extends Engine
	{

		/**
		 * For drawing
		 */
		private final Handler handler = new Handler();

		/**
		 * Runnable for drawing
		 */
		private final Runnable drawRunner = new Runnable() 
		{
			@Override
			public void run() 
			{
				draw();
			}
		};

		/**
		 * Whether visible or not
		 */
		private boolean visible = true;
		
		/**
		 * Holds the launcher's horizontal scroll fraction, from 0 on the leftmost page to 1 on the
		 * rightmost, which draw() uses to pan the background.
		 */
		private float mOffset = 0;

		/**
		 * Bitmap we drawn in overlay
		 */
		public Bitmap image1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.kiss_overlay);

		/**
		 * It is the main background image
		 */
		public Bitmap backgroundImage;

		/**
		 * Is It the first call to draw()
		 */
		private boolean isFirstCall;


		/**
		 * 
		 * Create new engine and initializa some variables
		 */
		MyWallpaperEngine() 
		{
			
			String mode=PreferenceHandler.getPreferenceString(mContext, "myval_myval_mode", "myval_surprizee");
			boolean isImage=PreferenceHandler.getPreferenceBoolean(mContext, "myval_isImg", true);
	
			if(isImage)
				backgroundImage=StorageUtils.getImageBitmap(mContext, "kiss_day", mode);
			else
			{
				// If no message image is stored, the plain image is used instead; backgroundImage
				// can still end up null, and draw() then paints only black and the overlay.
				backgroundImage=StorageUtils.getImageBitmap(mContext, "kiss_day_message", mode);
				if (backgroundImage==null)
					backgroundImage=StorageUtils.getImageBitmap(mContext, "kiss_day", mode);
			}


			isFirstCall=true;
		};

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) 
		{

			super.onCreate(surfaceHolder);
			Log.d(TAG,"onCreate()");

		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder)
		{
			super.onSurfaceCreated(holder);
			Log.d(TAG,"onSurfaceCreated()");
				// Draws once right away so the new surface is not left blank.
				draw();
			
		}

		@Override
		public void onVisibilityChanged(boolean visible) 
		{
			this.visible = visible;
			// A single draw is posted here, and draw() keeps posting only while a fade runs, so a
			// still background is not redrawn every 10 ms.
			if (visible)
				handler.post(drawRunner);
			else
				handler.removeCallbacks(drawRunner);
			
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) 
		{
			super.onSurfaceDestroyed(holder);
			// Clearing visible stops draw() from rescheduling itself; removeCallbacks drops any
			// frame already pending.
			this.visible = false;
			handler.removeCallbacks(drawRunner);
		}


		@Override
		public void onOffsetsChanged (float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
		{
			
			mOffset=xOffset;
			draw();
			
						
		}
		
		@Override
		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested) 
		{
			Bundle res= super.onCommand(action, x, y, z, extras, resultRequested);
			Log.d(TAG,"onCommand()");
			
			// If tap on wallpaper
			if(action.equals(WallpaperManager.COMMAND_TAP))
			{
				// The tap point in surface pixels becomes the overlay centre. Resetting fadeValue
				// to 0 with fadeIncrement true restarts the fade-in, even if an earlier fade was
				// only half done.
				x1 =  x;
				y1 = y;
				isDrawOverlay = true;
				fadeValue=0;
				fadeIncrement=true;
				
				// Draw the overlay
				draw();
			}
			return res;
		}

		
		/**
		 * Do the main drawing stuff
		 */
		void draw() 
		{
			
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			Log.d(TAG,"draw()");
			try 
			{
				// lockCanvas can return null when the surface is not ready; that frame is skipped,
				// but rescheduling below still runs.
				c = holder.lockCanvas();
				
				if (c != null)
				{
					c.drawColor(Color.BLACK);
					int canvasWidth=c.getWidth();
					int canvasHeight=c.getHeight();
					
					if(isFirstCall)
					{
						// Runs once, on the first draw. Width and height grow in the same ratio.
						// For example, a 600x800 image on a 1000-pixel-tall canvas gains 200
						// pixels in height and becomes 750x1000.
						if (backgroundImage != null && backgroundImage.getHeight()<canvasHeight)
						{
							int increase=canvasHeight-backgroundImage.getHeight();
							backgroundImage=Bitmap.createScaledBitmap(backgroundImage, backgroundImage.getWidth()+backgroundImage.getWidth()*increase/backgroundImage.getHeight(), backgroundImage.getHeight()+increase, false);
						}
						
						isFirstCall=false;
					}


					int xOffset=0;
					
					
					// The image pans only when it is wider than the canvas. A 1500-wide image on a
					// 1000-wide canvas at mOffset 0.5 gives xOffset -250, which shows the middle
					// part.
					if (backgroundImage != null && backgroundImage.getWidth() > canvasWidth)
						xOffset = 0 -(int) ((backgroundImage.getWidth() - canvasWidth)*mOffset);
					
					if (backgroundImage != null)
						c.drawBitmap(backgroundImage, xOffset, 0.0f, null);
					
					if(isDrawOverlay)
					{
						Paint paint=new Paint();
						
						// Alpha climbs by 7 per frame, 0, 7, up to 245, then 252 is clamped to
						// 250, which takes 36 frames. It then falls by 7 for another 36 frames
						// until -2 is clamped to 0, and the overlay switches off.
						if(fadeIncrement)
						{
							fadeValue+=7;
							if (fadeValue >=250)
							{
								fadeValue=250;
								fadeIncrement=false;
							}
						}
						else
						{
							fadeValue-=7;
							if (fadeValue <=0)
							{
								fadeValue=0;
								isDrawOverlay=false;
							}
						}
						paint.setAlpha(fadeValue);
						// Subtracting half the bitmap size centres the overlay on the tap.
						c.drawBitmap(image1, x1-image1.getWidth()/2, y1-image1.getHeight()/2, paint);
					}
				}
			} 
			catch (Exception e)
			{
			}
			finally 
			{
				// Any exception inside the try is caught and dropped, so a locked canvas is always
				// posted.
				if (c != null) holder.unlockCanvasAndPost(c);
			}

			// Removing before posting keeps at most one frame pending, because draw() is also
			// called directly from callbacks and taps.
			handler.removeCallbacks(drawRunner);
			if ((visible)&&(isDrawOverlay))
			{
				handler.postDelayed(drawRunner, 10);
			}
		}
	}
}
