/*
 * Stand-in for com.google.android.gms.maps.model.Polyline of the Google Maps SDK: a line the code
 * put on the map, kept with its state (nothing is drawn).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A polyline on the map; made by GoogleMap.addPolyline. */
public final class Polyline {
    private final List<LatLng> points;
    private final Collection<Polyline> owner;
    /**
     * Colour and width are fixed once the line is made, unlike the Maps SDK Polyline, which can
     * change them with setColor and setWidth.
     */
    private final int color;
    private final float width;
    private volatile float zIndex;
    private volatile boolean visible = true;

    /** Made by the map: owner is the map's polyline list. */
    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        this.zIndex = options.getZIndex();
        this.owner = owner;
    }

    /** A copy of the points. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Takes the line off the map. */
    public void remove() {
        owner.remove(this);
    }
}
