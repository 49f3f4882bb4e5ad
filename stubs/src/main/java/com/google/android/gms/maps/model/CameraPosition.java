/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition of the Google Maps SDK: where the
 * camera looks (no tilt or bearing).
 */
package com.google.android.gms.maps.model;

/** The camera's target (the centre of the map view) and zoom level. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
