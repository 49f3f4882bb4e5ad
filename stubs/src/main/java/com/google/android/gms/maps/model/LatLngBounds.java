/*
 * Stand-in for com.google.android.gms.maps.model.LatLngBounds of the Google Maps SDK: the corners
 * of a latitude/longitude rectangle.
 */
package com.google.android.gms.maps.model;

/** A rectangle given by its south-west and north-east corners. */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // No check is made here, unlike the Maps SDK, which throws IllegalArgumentException when
        // the north-east latitude is below the south-west latitude.
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
