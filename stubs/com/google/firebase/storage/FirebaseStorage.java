// Stand-in for Firebase Storage (the service is not served for this build): one bucket of files
// kept in this process for the running application.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final Application application;
    final Map<String, byte[]> objects = new HashMap<>();
    final Map<FileDownloadTask, String> activeDownloads = new LinkedHashMap<>();

    private FirebaseStorage(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseStorage getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseStorage(application);
        }
        return instance;
    }

    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(this, url);
    }
}
