// Stand-in for Play services' OnSuccessListener: receives the result of a Task.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
