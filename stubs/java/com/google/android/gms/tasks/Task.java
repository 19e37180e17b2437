// Stand-in for Google Play services' Task (com.google.android.gms.tasks.Task): a task that is
// already complete, with a result or an error. Listeners are called on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final Exception error;

    public Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    /** Whether the task succeeded. */
    public boolean isSuccessful() {
        return error == null;
    }

    public T getResult() {
        if (error != null) {
            // Real Tasks throw RuntimeExecutionException for a failed task; this stub throws
            // IllegalStateException.
            throw new IllegalStateException(error);
        }
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
