// Stand-in for Firebase Storage's transfer task: a Task that also reports progress.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public abstract class StorageTask<TResult> extends Task<TResult> {

    private final List<OnProgressListener<? super TResult>> progressListeners = new ArrayList<>();

    @Override
    public StorageTask<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        super.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnFailureListener(OnFailureListener listener) {
        super.addOnFailureListener(listener);
        return this;
    }

    public StorageTask<TResult> addOnProgressListener(OnProgressListener<? super TResult> listener) {
        progressListeners.add(listener);
        return this;
    }

    /**
     * Called once per transfer here, with the finished size. A real transfer can report progress
     * several times as bytes move.
     */
    void progress(TResult snapshot) {
        for (OnProgressListener<? super TResult> listener : new ArrayList<>(progressListeners)) {
            listener.onProgress(snapshot);
        }
    }
}
