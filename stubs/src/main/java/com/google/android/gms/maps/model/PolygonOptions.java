/*
 * Stand-in for com.google.android.gms.maps.model.PolygonOptions of the Google Maps SDK: what
 * GoogleMap.addPolygon makes a polygon from.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Builder of a polygon: outline points, colours, stroke width and z-index. */
public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    private int fillColor = 0x00000000;
    private int strokeColor = 0xFF000000;
    private float strokeWidth = 10.0f;
    private float zIndex;

    public PolygonOptions() {
    }

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getZIndex() {
        return zIndex;
    }
}
