/*
 * Runs a live wallpaper that shows a background image chosen by saved preferences, pans it with
 * the launcher scroll, and slides four small bitmaps down over it while turning them. The engine
 * constructor loads the background and gives each item a random start above the top edge. The
 * positions are service fields. draw() loops every 10 ms for as long as the wallpaper is visible,
 * and also runs on each offset change. Each call draws the frame, moves every item down one pixel,
 * and respawns any item that has passed the bottom. One rotation angle is shared by all four
 * items.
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

public class PromiseDayWallpaperService extends WallpaperService
{
	private static final String TAG = PromiseDayWallpaperService.class.getName();
	
	/**
	 * Location of flowers
	 */
	private int x1, y1,x2, y2,x3, y3,x4, y4;
	
	/**
	 *  Context
	 */
	private Context mContext;

	@Override
	public void onCreate() 
	{
		// The engine constructor reads mContext for preferences and storage, so it must be set
		// before any engine exists.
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
		// Item positions are service fields seeded in the engine constructor, so each new engine
		// re-seeds the positions shared with any other engine.
		return new MyWallpaperEngine();
	}
	
	/**
	 * Gives a random x from 0 to 619 pixels, which does not depend on the actual canvas width.
	 */
	public int initializeX()
	{
		return (new Random()).nextInt(620);
	}
	
	/**
	 * Gives a random y from -1499 to 0, so an item starts at or above the top edge. At one pixel
	 * per draw, it can take up to 1499 draws to come into view.
	 */
	public int initializeY()
	{
		return (new Random()).nextInt(1500)*-1;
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

		private float mOffset = 0;
		
		/**
		 * Bitmaps of the falling flowers
		 */
		public Bitmap image1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.heart_small_2); 
		/**
		 * image3 and image4 decode the same two resources as image1 and image2.
		 */
		public Bitmap image2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.rose_small_1);
		public Bitmap image3 = BitmapFactory.decodeResource(getResources(),
				R.drawable.heart_small_2); 
		public Bitmap image4 = BitmapFactory.decodeResource(getResources(),
				R.drawable.rose_small_1);

		/**
		 * It is the main background image
		 */
		public Bitmap backgroundImage;

		/**
		 * Is It the first call to draw()
		 */
		private boolean isFirstCall;
		
		//For rotation of flower
		Matrix matrix;
		/**
		 * The angle in degrees is shared by all four items and only grows from frame to frame.
		 */
		float rotation;
		

		/**
		 * 
		 * Create new engine and initializa some variables
		 */
		MyWallpaperEngine() 
		{
			
			String mode=PreferenceHandler.getPreferenceString(mContext, "myval_myval_mode", "myval_surprizee");
			boolean isImage=PreferenceHandler.getPreferenceBoolean(mContext, "myval_isImg", true);
	
			if(isImage)
				backgroundImage=StorageUtils.getImageBitmap(mContext, "promise_day", mode);
			else
			{
				// If no message image is stored, the plain image is used instead; backgroundImage
				// may still be null, and draw() then skips it.
				backgroundImage=StorageUtils.getImageBitmap(mContext, "promise_day_message", mode);
				if (backgroundImage==null)
					backgroundImage=StorageUtils.getImageBitmap(mContext, "promise_day", mode);
			}


			// Upscaling waits for the first draw, when the canvas size is known.
			isFirstCall=true;
			matrix=new Matrix();
			
			rotation=0;
			
			
			
			x1=initializeX();
			y1=initializeY();
			
			x2=initializeX();
			y2=initializeY();
			
			
			x3=initializeX();
			y3=initializeY();
			
			
			x4=initializeX();
			y4=initializeY();
		};

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) 
		{

			super.onCreate(surfaceHolder);
			
		}


		@Override
		public void onVisibilityChanged(boolean visible) 
		{
			this.visible = visible;
			// Becoming visible starts the loop, and draw() reposts itself every 10 ms for as long
			// as visible stays true.
			if (visible)
				handler.post(drawRunner);
			else
				handler.removeCallbacks(drawRunner);
			
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) 
		{
			super.onSurfaceDestroyed(holder);
			// Clearing visible stops draw() from rescheduling, and removeCallbacks drops the
			// pending frame.
			this.visible = false;
			handler.removeCallbacks(drawRunner);
		}


		@Override
		public void onOffsetsChanged (float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
		{

			// Each draw() call here also moves the items one pixel, so scrolling speeds up their
			// fall.
			mOffset=xOffset;
			draw();


		}


		/**
		 * Do the main drawing stuff
		 */
		void draw() 
		{
			
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try 
			{
				// A null canvas skips the frame, but the loop below still reschedules.
				c = holder.lockCanvas();

				if (c != null)
				{
					//For clearing canvas
					c.drawColor(Color.BLACK);
					
					int canvasWidth=c.getWidth();
					int canvasHeight=c.getHeight();

					if(isFirstCall)
					{
						// Runs once, on the first draw. Width and height grow in the same ratio. A
						// 600x800 image on a 1000-pixel-tall canvas becomes 750x1000.
						if (backgroundImage != null && backgroundImage.getHeight()<canvasHeight)
						{
							int increase=canvasHeight-backgroundImage.getHeight();
							backgroundImage=Bitmap.createScaledBitmap(backgroundImage, backgroundImage.getWidth()+backgroundImage.getWidth()*increase/backgroundImage.getHeight(), backgroundImage.getHeight()+increase, false);
						}
						
						isFirstCall=false;
					}
					
					
					int xOffset=0;
					
					
					// For example, a 1500-wide image on a 1000-wide canvas at mOffset 1 is shifted
					// by -500, which lines up its right edge with the canvas.
					if (backgroundImage != null && backgroundImage.getWidth() > canvasWidth)
						xOffset = 0 -(int) ((backgroundImage.getWidth() - canvasWidth)*mOffset);
					
					if (backgroundImage != null)
						c.drawBitmap(backgroundImage, xOffset, 0.0f, null);
					
					// The matrix is reset before each item so translations do not add up. The
					// translation puts the bitmap's top-left corner at (x, y), and the rotation
					// turns it about its own centre.
					matrix.reset();
					// Each frame adds 0.0 to 0.5 degrees here and 0.0 to 0.1 at the next step. For
					// example, steps of 0.3 and 0.1 turn image1 to r+0.3 and images 2 to 4 to
					// r+0.4.
					rotation += (new Random()).nextInt(6)/10.0f;
					float xc = x1 + (image1.getWidth() / 2);
					float yc = y1 + (image1.getHeight() / 2);
					matrix.postTranslate(x1, y1);
					matrix.postRotate(rotation, xc, yc);
					c.drawBitmap(image1, matrix, null);
					
					
					matrix.reset();
					rotation += (new Random()).nextInt(2)/10.0f;
					xc = x2 + (image2.getWidth() / 2);
					yc = y2 + (image2.getHeight() / 2);
					matrix.postTranslate(x2, y2);
					matrix.postRotate(rotation, xc, yc);
					c.drawBitmap(image2, matrix, null);
					
					
					matrix.reset();
					// Multiplying by 0 adds nothing, so image3 and image4 share image2's angle.
					rotation += 0*(new Random()).nextInt(10)/10.0;
					xc = x3 + (image3.getWidth() / 2);
					yc = y3 + (image3.getHeight() / 2);
					matrix.postTranslate(x3, y3);
					matrix.postRotate(rotation, xc, yc);
					c.drawBitmap(image3, matrix, null);
					
					matrix.reset();
					rotation += 0*(new Random()).nextInt(5)/10.0;
					xc = x4 + (image4.getWidth() / 2);
					yc = y4 + (image4.getHeight() / 2);
					matrix.postTranslate(x4, y4);
					matrix.postRotate(rotation, xc, yc);
					c.drawBitmap(image4, matrix, null);
					
					
					//Move the flower if its y1 gose out of canvas
					if(y1>canvasHeight+100)
					{
						// Once an item's top edge is more than 100 pixels below the canvas, it
						// gets a new random start. On a 1920-tall canvas this happens when y
						// reaches 2021.
						x1=initializeX();
						y1=initializeY();
					}
					
					// Every draw() call moves the item down by one pixel.
					y1=y1+1;
					
					if(y2>canvasHeight+100)
					{
						x2=initializeX();
						y2=initializeY();
					}
					
					y2=y2+1;
					
					if(y3>canvasHeight+100)
					{
						x3=initializeX();
						y3=initializeY();
					}
					
					y3=y3+1;
					
					if(y4>canvasHeight+100)
					{
						x4=initializeX();
						y4=initializeY();
					}
					
					y4=y4+1;
					
					
					
				}
			} 
			catch (Exception e)
			{
			}
			finally 
			{
				if (c != null) holder.unlockCanvasAndPost(c);
			}

			// Removing before reposting keeps only one frame pending, since offset changes also
			// call draw() directly.
			handler.removeCallbacks(drawRunner);
			if (visible)
			{
				handler.postDelayed(drawRunner, 10);
			}
		}
	}
}
