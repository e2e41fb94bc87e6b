/*
 * Packs a file or folder tree into a zip archive and extracts such an archive into a folder,
 * reporting success as a boolean instead of throwing. zipFileAtPath opens the archive and hands it
 * to addToZip, which walks folders recursively and writes one entry per regular file. unzip reads
 * entries back in order. Both paths move bytes through copy and release streams through close.
 */
package com.garnolio.valentinesweek.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder with the folder's own name as the top entry, and unzips such an archive into a
 * folder.
 */
public class ZipUtils {

    private static final String TAG = ZipUtils.class.getSimpleName();

    /**
     * Entry names start with the source's own name, so zipping /x/photos that holds a/b.jpg yields
     * the single entry photos/a/b.jpg. On any IOException it logs and returns false, and the
     * archive at toLocation may be left half written.
     */
    public boolean zipFileAtPath(String sourcePath, String toLocation) {
        File sourceFile = new File(sourcePath);
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(toLocation)));
            addToZip(out, sourceFile, sourceFile.getName());
            return true;
        } catch (IOException e) {
            Log.e(TAG, "zip failed", e);
            return false;
        } finally {
            // Closing the zip stream writes the archive's central directory, so the file is only a
            // readable zip once this runs.
            close(out);
        }
    }

    /**
     * Folders add no entry of their own, so an empty folder leaves nothing in the archive.
     */
    private void addToZip(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    addToZip(out, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            copy(in, out);
        } finally {
            close(in);
        }
        // If copy throws, this is skipped and the exception reaches zipFileAtPath, which returns
        // false.
        out.closeEntry();
    }

    public boolean unzip(File zipFile, File targetDirectory) {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(targetDirectory, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Archives from zipFileAtPath hold no folder entries, so parent folders exist only
                // once this creates them.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // copy writes just this entry before the loop moves on.
                    copy(in, out);
                } finally {
                    close(out);
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "unzip failed", e);
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * Writes only the count actually read, so a short final chunk is not padded; neither stream is
     * closed here.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Accepts null so finally blocks can call it before a stream was opened. A failing close is
     * logged and not rethrown, so it never changes the caller's result.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.printStackTrace(e);
            }
        }
    }
}
