// Stand-in for Firebase Storage's progress listener (the service is not served for this build).
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT progress);
}
