// Stand-in for Play services' Task: always already completed with its result, so a listener is
// called at once.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T mResult;

    public Task(T result) {
        mResult = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        // Called synchronously here, while Play services posts the listener to the main thread.
        listener.onSuccess(mResult);
        return this;
    }
}
