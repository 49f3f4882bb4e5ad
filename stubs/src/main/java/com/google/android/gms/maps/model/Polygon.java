/*
 * Stand-in for com.google.android.gms.maps.model.Polygon of the Google Maps SDK: a polygon the code
 * put on the map, kept with its state (nothing is drawn).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A polygon on the map; made by GoogleMap.addPolygon. */
public final class Polygon {
    private final List<LatLng> points;
    private final Collection<Polygon> owner;
    /**
     * The fill colour is fixed once the polygon is made, unlike the Maps SDK Polygon, which can
     * change it with setFillColor.
     */
    private final int fillColor;
    private volatile int strokeColor;
    private volatile float strokeWidth;
    private volatile float zIndex;
    private volatile boolean visible = true;

    /** Made by the map: owner is the map's polygon list. */
    public Polygon(PolygonOptions options, Collection<Polygon> owner) {
        this.points = new ArrayList<>(options.getPoints());
        this.fillColor = options.getFillColor();
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
        this.zIndex = options.getZIndex();
        this.owner = owner;
    }

    /** A copy of the outline. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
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

    /** Takes the polygon off the map. */
    public void remove() {
        owner.remove(this);
    }
}
