// Stand-in for Firebase Storage's UploadTask: the outcome of StorageReference.putFile, handed to its listeners on
// the main looper, as the real client does.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class UploadTask {
    private final Exception error;
    private final TaskSnapshot snapshot = new TaskSnapshot();
    private final Handler main = new Handler(Looper.getMainLooper());

    UploadTask(Exception error) {
        this.error = error;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        if (error != null) main.post(() -> listener.onFailure(error));
        return this;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        if (error == null) main.post(() -> listener.onSuccess(snapshot));
        return this;
    }

    /** The whole file is copied at once, so progress is reported once, when it is done. */
    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        if (error == null) main.post(() -> listener.onProgress(snapshot));
        return this;
    }

    /** An upload here never pauses. */
    public UploadTask addOnPausedListener(OnPausedListener<? super TaskSnapshot> listener) {
        return this;
    }

    public class TaskSnapshot {
    }
}
