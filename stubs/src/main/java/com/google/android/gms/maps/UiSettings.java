/*
 * Stand-in for com.google.android.gms.maps.UiSettings of the Google Maps SDK: the map's controls
 * and gestures. Nothing is drawn: the zoom and scroll gesture settings are kept (a test may read
 * them), the others are accepted.
 */
package com.google.android.gms.maps;

/** The map's UI settings; got from GoogleMap.getUiSettings(). */
public final class UiSettings {
    private volatile boolean zoomGesturesEnabled = true;
    private volatile boolean scrollGesturesEnabled = true;

    UiSettings() {
    }

    /**
     * Ignored here; the real map shows or hides this control.
     */
    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    /** Sets every gesture, the zoom and scroll ones included. */
    public void setAllGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
        scrollGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }
}
