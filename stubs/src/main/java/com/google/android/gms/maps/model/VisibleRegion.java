/*
 * Stand-in for com.google.android.gms.maps.model.VisibleRegion of the Google Maps SDK: the part of
 * the map the view shows.
 */
package com.google.android.gms.maps.model;

/** The bounds of the map view, made by Projection.getVisibleRegion(). */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
