/* Stand-in for Google Play services, whose host is not here: only what the app calls. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
