// Stand-in for Firebase Realtime Database (the service is not served for this build): one JSON
// tree kept in this process for the running application.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;

import com.google.gson.JsonObject;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Application application;
    final JsonObject root = new JsonObject();

    private FirebaseDatabase(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseDatabase getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseDatabase(application);
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
