/*
 * Round-trips one day's text and picture through StorageUtils.createZipFile and ZipUtils.unzip and
 * reads them back in surprizee mode. It also checks that zipping and unzipping report failure by
 * returning false.
 */
package com.garnolio.valentinesweek.utils;

import android.app.Application;
import android.graphics.Bitmap;

import com.garnolio.valentinesweek.model.DayContentModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void zippedContentUnzipsIntoTheLayoutThatStorageUtilsReads() {
        DayContentModel day = new DayContentModel();
        day.setDay("hug_day");
        day.setTextMiddle("A big hug");
        StorageUtils.saveDayTextData(app, day);
        // A 20x10 bitmap is enough to give the zip an image file.
        StorageUtils.saveImageBitmap(app, Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), "hug_day", "myval_surprizer");

        assertTrue(StorageUtils.createZipFile(app, "content"));
        File received = new File(app.getFilesDir(), "surprizee_content_2017_dir");
        received.mkdirs();
        // The zip is written to surprizer_content_zip_dir under the given name and unpacked into
        // surprizee_content_2017_dir.
        assertTrue(new ZipUtils().unzip(new File(app.getFilesDir(), "surprizer_content_zip_dir/content"), received));

        // The archive keeps the surprizer_content_2017_dir top folder, so the unpacked files sit
        // one level down, which is where surprizee-mode reads find them.
        assertTrue(new File(received, "surprizer_content_2017_dir/content_data_dir/content_data_file.json").exists());
        assertEquals("A big hug", StorageUtils.getContentDataForDay(app, "hug_day", "myval_surprizee").getTextMiddle());
        assertNotNull(StorageUtils.getImageBitmap(app, "hug_day", "myval_surprizee"));
    }

    @Test
    public void failuresAreReportedNotThrown() {
        File notAZip = new File(app.getCacheDir(), "missing.zip");
        assertFalse(new ZipUtils().unzip(notAZip, app.getCacheDir()));
        // Zipping into a missing parent directory returns false instead of throwing.
        assertFalse(new ZipUtils().zipFileAtPath(app.getCacheDir().getPath(), new File(app.getCacheDir(), "no/such/dir.zip").getPath()));
        // nothing set yet: nothing to zip
        assertFalse(StorageUtils.createZipFile(app, "content"));
    }
}
