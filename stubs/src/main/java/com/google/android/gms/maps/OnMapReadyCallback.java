/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback of the Google Maps SDK.
 */
package com.google.android.gms.maps;

/** Receives the map from MapFragment.getMapAsync, on the main thread. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
