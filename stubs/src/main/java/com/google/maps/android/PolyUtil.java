/*
 * Stand-in for com.google.maps.android.PolyUtil of android-maps-utils (which needs the Maps SDK,
 * not available here): the point-in-polygon test.
 */
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/** Polygon helpers. */
public final class PolyUtil {
    private PolyUtil() {
    }

    /**
     * Whether point lies inside polygon (closed or not). Edges are straight lines in the Mercator
     * projection (rhumb lines); geodesic edges are treated the same, which differs only for edges
     * many kilometres long.
     */
    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        int size = polygon.size();
        if (size == 0) {
            return false;
        }
        double px = 0.0;
        double py = mercatorY(point.latitude);
        boolean inside = false;
        LatLng previous = polygon.get(size - 1);
        for (LatLng current : polygon) {
            // longitudes relative to the point, the short way round
            double x1 = relativeLongitude(previous.longitude, point.longitude);
            double x2 = relativeLongitude(current.longitude, point.longitude);
            double y1 = mercatorY(previous.latitude);
            double y2 = mercatorY(current.latitude);
            if ((y1 > py) != (y2 > py)) {
                double x = x1 + (py - y1) * (x2 - x1) / (y2 - y1);
                if (x > px) {
                    inside = !inside;
                }
            }
            previous = current;
        }
        return inside;
    }

    private static double relativeLongitude(double longitude, double origin) {
        double d = longitude - origin;
        return d - 360.0 * Math.floor((d + 180.0) / 360.0);
    }

    private static double mercatorY(double latitude) {
        double phi = Math.toRadians(Math.max(-89.9999, Math.min(89.9999, latitude)));
        return Math.log(Math.tan(Math.PI / 4.0 + phi / 2.0));
    }
}
