/* Stand-in for Google Play services, whose host is not here: only what the app calls. */
package com.google.android.gms.tasks;

import android.app.Activity;

/** A result that is already there: the listener is called at once. */
public final class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }
}
