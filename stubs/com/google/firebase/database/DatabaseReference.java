// Stand-in for Firebase Realtime Database's reference: reads and writes one path of the JSON tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    /**
     * setValue(null) stores a JSON null under the key instead of removing the node as the real
     * database does. The returned task completes at once, with nothing sent to a server.
     */
    public Task<Void> setValue(Object value) {
        String[] names = path.split("/");
        synchronized (database) {
            JsonObject parent = database.root;
            for (int i = 0; i < names.length - 1; i++) {
                parent = DataSnapshot.childObject(parent, names[i]);
            }
            parent.add(names[names.length - 1], new Gson().toJsonTree(value));
        }
        VoidTask task = new VoidTask();
        task.done();
        return task;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        JsonElement value = database.root;
        synchronized (database) {
            for (String name : path.split("/")) {
                value = value != null && value.isJsonObject() ? value.getAsJsonObject().get(name) : null;
            }
        }
        final DataSnapshot snapshot = new DataSnapshot(path.substring(path.lastIndexOf('/') + 1),
                value == null ? null : value.deepCopy());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static class VoidTask extends Task<Void> {
        void done() {
            setResult(null);
        }
    }
}
