// Stand-in for Firebase Storage's upload: keeps a file's bytes at a path of the bucket.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    /**
     * The snapshot has no members, unlike Firebase's, which reports bytes transferred, total size
     * and metadata.
     */
    public class TaskSnapshot {
    }

    UploadTask(final FirebaseStorage storage, final String path, final Uri file) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(file);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            bytes.write(buffer, 0, count);
                        }
                    } finally {
                        in.close();
                    }
                    storage.objects.put(path, bytes.toByteArray());
                    TaskSnapshot snapshot = new TaskSnapshot();
                    progress(snapshot);
                    setResult(snapshot);
                } catch (IOException e) {
                    setException(e);
                }
            }
        });
    }
}
