// Stand-in for Firebase Auth (the service is not served for this build): the signed-in user of
// the running application. A Google ID token signs in the user it names; the same token gives the
// same uid every time.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private final Application application;
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseAuth getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseAuth(application);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notifyLater(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        currentUser = null;
        notifyAllLater();
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        AuthTask task = new AuthTask();
        if (credential.idToken == null) {
            task.fail(new Exception("The supplied auth credential is malformed."));
        } else {
            // No server is asked. The uid is the name-based UUID of the token's bytes with its
            // hyphens removed, so the same token always gives the same 32-hex-digit uid. The user
            // lives only in this object, whereas the real Firebase Auth keeps the signed-in user
            // across restarts.
            currentUser = new FirebaseUser(UUID.nameUUIDFromBytes(credential.idToken.getBytes()).toString().replace("-", ""));
            task.succeed(new AuthResult(currentUser));
            notifyAllLater();
        }
        return task;
    }

    private void notifyAllLater() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            notifyLater(listener);
        }
    }

    private void notifyLater(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    private static class AuthTask extends Task<AuthResult> {
        void succeed(AuthResult result) {
            setResult(result);
        }

        void fail(Exception e) {
            setException(e);
        }
    }
}
