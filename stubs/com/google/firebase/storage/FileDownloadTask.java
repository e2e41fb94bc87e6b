// Stand-in for Firebase Storage's download: copies the bytes stored at a path into a local file.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    /**
     * The copy runs on the main thread in one step, with a single progress report of the whole
     * size. A missing object fails with a plain IOException rather than Firebase's
     * StorageException.
     */
    FileDownloadTask(final FirebaseStorage storage, final String path, final File destination) {
        post(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = storage.objects.get(path);
                try {
                    if (bytes == null) throw new IOException("Object does not exist at location.");
                    FileOutputStream out = new FileOutputStream(destination);
                    try {
                        out.write(bytes);
                    } finally {
                        out.close();
                    }
                    TaskSnapshot snapshot = new TaskSnapshot(bytes.length, bytes.length);
                    progress(snapshot);
                    setResult(snapshot);
                } catch (IOException e) {
                    setException(e);
                }
                storage.activeDownloads.remove(FileDownloadTask.this);
            }
        });
    }
}
