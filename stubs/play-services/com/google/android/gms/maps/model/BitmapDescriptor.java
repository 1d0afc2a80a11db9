/* Stand-in for Google Play services, whose host is not here: only what the app calls. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker icon: a bitmap, or the default marker in a hue (hue is NaN for a bitmap). */
public final class BitmapDescriptor {
    public final Bitmap bitmap;
    public final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
