/* Stand-in for Google Play services, whose host is not here: only what the app calls. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
