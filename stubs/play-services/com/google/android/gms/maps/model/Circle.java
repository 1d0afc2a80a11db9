/* Stand-in for Google Play services, whose host is not here: only what the app calls. */
package com.google.android.gms.maps.model;

public final class Circle {
    public final LatLng center;
    public final double radius;
    public final int strokeColor;
    public final int fillColor;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }
}
