// Stand-in for Google Play services' Task: the outcome of an asynchronous call, handed to its
// listeners on the main thread, also to those added after it completed.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TResult>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        successListeners.add(listener);
        deliverLater();
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        deliverLater();
        return this;
    }

    /**
     * A second setResult or setException is not checked here and is delivered to any listener
     * still registered. Play services' TaskCompletionSource throws once its task is complete.
     */
    protected void setResult(TResult result) {
        this.result = result;
        complete = true;
        deliverLater();
    }

    protected void setException(Exception exception) {
        this.exception = exception;
        complete = true;
        deliverLater();
    }

    protected void post(Runnable runnable) {
        handler.post(runnable);
    }

    private void deliverLater() {
        if (!complete) return;
        post(new Runnable() {
            @Override
            public void run() {
                if (exception == null) {
                    for (OnSuccessListener<? super TResult> listener : new ArrayList<>(successListeners)) {
                        listener.onSuccess(result);
                    }
                } else {
                    for (OnFailureListener listener : new ArrayList<>(failureListeners)) {
                        listener.onFailure(exception);
                    }
                }
                successListeners.clear();
                failureListeners.clear();
            }
        });
    }
}
