/*
 * Checks that each of the eight day wallpaper services picks the stored picture chosen by the
 * saved mode and picture flag, and scales it to the screen. It also checks that the kiss day
 * wallpaper answers a tap with a fading overlay. Stored pictures get distinct widths, so the
 * loaded one can be told apart by its width alone. Private engine and service fields and methods
 * are reached through ReflectionHelpers.
 */
package com.garnolio.valentinesweek;

import android.app.Application;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;

import com.garnolio.valentinesweek.utils.PreferenceHandler;
import com.garnolio.valentinesweek.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /**
     * Pairs each service class with the day name under which its pictures are stored.
     */
    private static final Object[][] WALLPAPERS = {
            {RoseDayWallpaperService.class, "rose_day"}, {ProposeDayWallpaperService.class, "propose_day"},
            {ChocolateDayWallpaperService.class, "chocolate_day"}, {TeddyDayWallpaperService.class, "teddy_day"},
            {PromiseDayWallpaperService.class, "promise_day"}, {HugDayWallpaperService.class, "hug_day"},
            {KissDayWallpaperService.class, "kiss_day"}, {ValentineDayWallpaperService.class, "valentine_day"}};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Height is twice the width, so a width 50 picture is 50x100; that shape drives the scaling
     * check.
     */
    private void store(String name, String mode, int width) {
        StorageUtils.saveImageBitmap(app, Bitmap.createBitmap(width, 2 * width, Bitmap.Config.ARGB_8888), name, mode);
    }

    /**
     * Preferences are set before onCreateEngine because the engine's background is checked right
     * after creation.
     */
    private WallpaperService.Engine engine(Class<? extends WallpaperService> type, String mode, boolean isImage) {
        PreferenceHandler.setPreference(app, "myval_myval_mode", mode);
        PreferenceHandler.setPreference(app, "myval_isImg", isImage);
        WallpaperService.Engine engine = Robolectric.setupService(type).onCreateEngine();
        // the system allows drawing once it has attached the engine
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
        return engine;
    }

    private static int backgroundWidth(WallpaperService.Engine engine) {
        return ReflectionHelpers.<Bitmap>getField(engine, "backgroundImage").getWidth();
    }

    private static void drawFrame(WallpaperService.Engine engine) {
        // Calls the engine's private draw method once, standing for one rendered frame.
        ReflectionHelpers.callInstanceMethod(engine, "draw");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachWallpaperDrawsTheStoredPictureOrMessageOfItsDay() {
        new File(app.getFilesDir(), "surprizee_content_2017_dir").mkdirs();
        for (Object[] wallpaper : WALLPAPERS) {
            Class<? extends WallpaperService> type = (Class<? extends WallpaperService>) wallpaper[0];
            String day = (String) wallpaper[1];
            // Width 30 marks the picture under myval_surprizer, 40 the _message picture under
            // myval_surprizer, and 50 the picture under myval_surprizee.
            store(day, "myval_surprizer", 30);
            store(day + "_message", "myval_surprizer", 40);
            store(day, "myval_surprizee", 50);

            // With isImage true the picture is loaded, and with false the message.
            assertEquals(day, 30, backgroundWidth(engine(type, "myval_surprizer", true)));
            assertEquals(day, 40, backgroundWidth(engine(type, "myval_surprizer", false)));
            // no message received: the received picture instead
            WallpaperService.Engine engine = engine(type, "myval_surprizee", false);
            assertEquals(day, 50, backgroundWidth(engine));

            // a 360x640 screen: the 50x100 picture is fitted to its height, keeping its shape
            ReflectionHelpers.setField(Shadow.extract(engine.getSurfaceHolder().getSurface()), "canvas",
                    new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)));
            // The first offset change is where the background gets scaled. The 50x100 picture
            // fitted to a 640 high canvas keeps its 1:2 shape, so its width becomes 640 / 2 = 320.
            engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
            assertFalse(day, ReflectionHelpers.<Boolean>getField(engine, "isFirstCall"));
            assertEquals(day, 320, backgroundWidth(engine));
            // hidden again: no more frames
            engine.onVisibilityChanged(false);
        }

        // Valentine's day reloads its background after 15 minutes, still the message
        WallpaperService.Engine valentine = engine(ValentineDayWallpaperService.class, "myval_surprizer", false);
        drawFrame(valentine);
        // Zeroing timestamp puts the last load far in the past, so the next frame reloads. The
        // width stays 40 because mode and flag still select the message.
        ReflectionHelpers.setField(valentine, "timestamp", 0L);
        drawFrame(valentine);
        assertEquals(40, backgroundWidth(valentine));
        valentine.onVisibilityChanged(false);
    }

    @Test
    public void kissDayFadesAKissInAndOutWhereTapped() {
        store("kiss_day", "myval_surprizer", 30);
        // The service is kept because the tap and fade state is read from it, not from the engine.
        KissDayWallpaperService service = Robolectric.setupService(KissDayWallpaperService.class);
        PreferenceHandler.setPreference(app, "myval_myval_mode", "myval_surprizer");
        WallpaperService.Engine engine = service.onCreateEngine();
        // Same drawing flag that engine() sets, done by hand because this engine is created
        // directly.
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);

        // The tap point is expected in x1 and y1 on the service, with fadeValue starting at 7. The
        // overlay shows after 40 frames and is gone after 40 more.
        engine.onCommand(WallpaperManager.COMMAND_TAP, 120, 340, 0, null, false);
        assertEquals(120, (int) ReflectionHelpers.<Integer>getField(service, "x1"));
        assertEquals(340, (int) ReflectionHelpers.<Integer>getField(service, "y1"));
        assertEquals(7, (int) ReflectionHelpers.<Integer>getField(service, "fadeValue"));
        for (int frame = 0; frame < 40; frame++) drawFrame(engine);
        assertTrue(ReflectionHelpers.<Boolean>getField(service, "isDrawOverlay"));
        for (int frame = 0; frame < 40; frame++) drawFrame(engine);
        assertFalse(ReflectionHelpers.<Boolean>getField(service, "isDrawOverlay"));
    }
}
