/*
 * Stand-in for com.google.android.gms.maps.Projection of the Google Maps SDK: screen pixels to
 * positions and back, for the camera at the time it was got. Web Mercator with 256-pixel tiles:
 * the world is 256 * 2^zoom pixels wide and the view's centre is the camera target.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Screen/world conversion of one camera position and view size; got from GoogleMap.getProjection(). */
public final class Projection {
    private static final double MAX_LATITUDE = 85.05112877980659;

    private final double worldSize;
    private final double centreX;
    private final double centreY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.worldSize = 256.0 * Math.pow(2.0, camera.zoom);
        this.centreX = worldX(camera.target.longitude, worldSize);
        this.centreY = worldY(camera.target.latitude, worldSize);
        this.width = width;
        this.height = height;
    }

    /** The position shown at a pixel of the map view. */
    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    /** The pixel of the map view where a position is shown (may be outside the view). */
    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude, worldSize) - centreX;
        // the shorter way round the world
        dx -= worldSize * Math.floor(dx / worldSize + 0.5);
        double dy = worldY(location.latitude, worldSize) - centreY;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    /** The corners of the map view. */
    public VisibleRegion getVisibleRegion() {
        LatLng northeast = fromScreen(width, 0);
        LatLng southwest = fromScreen(0, height);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    LatLng fromScreen(double x, double y) {
        double wx = centreX + x - width / 2.0;
        double wy = centreY + y - height / 2.0;
        double longitude = wx / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * wy / worldSize))));
        return new LatLng(latitude, longitude);
    }

    static double worldX(double longitude, double worldSize) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    static double worldY(double latitude, double worldSize) {
        double phi = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return (0.5 - Math.log(Math.tan(Math.PI / 4.0 + phi / 2.0)) / (2.0 * Math.PI)) * worldSize;
    }
}
