/*
 * Stand-in for Play services' Task (stubs/): a task that is already complete.
 */
package com.google.android.gms.tasks;

public final class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // The listener is called at once here, while Play services calls it on the main thread.
        listener.onComplete(this);
        return this;
    }
}
