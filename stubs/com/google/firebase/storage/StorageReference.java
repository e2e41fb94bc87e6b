// Stand-in for Firebase Storage's reference: one gs:// path of the bucket.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String url;

    StorageReference(FirebaseStorage storage, String url) {
        this.storage = storage;
        this.url = url;
    }

    /**
     * Names are joined with one slash and no normalizing, so a leading or trailing slash stays in
     * the path, unlike Firebase, which normalizes it.
     */
    public StorageReference child(String name) {
        return new StorageReference(storage, url + "/" + name);
    }

    public UploadTask putFile(Uri file) {
        return new UploadTask(storage, url, file);
    }

    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask(storage, url, destination);
        storage.activeDownloads.put(task, url);
        return task;
    }

    public List<FileDownloadTask> getActiveDownloadTasks() {
        List<FileDownloadTask> tasks = new ArrayList<>();
        for (Map.Entry<FileDownloadTask, String> download : storage.activeDownloads.entrySet()) {
            if (url.equals(download.getValue())) tasks.add(download.getKey());
        }
        return tasks;
    }

    @Override
    public String toString() {
        return url;
    }
}
