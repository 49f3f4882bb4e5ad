/*
 * SphericalUtil of the map library, used by CalPolylineLength and CalPolygonArea: lengths and
 * areas on the sphere, and a polygon's centroid.
 */
package tw.selnevio.fcu.lib;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/** Measurements on a spherical Earth. */
public class SphericalUtil {
    /** The Earth's mean radius in metres. */
    private static final double EARTH_RADIUS = 6371009.0;

    /** The length of the path in metres (great-circle segments). */
    public static double computeLength(List<LatLng> path) {
        double length = 0.0;
        // The loop needs two points, so an empty or single-point path has length 0.
        for (int i = 1; i < path.size(); i++) {
            length += distance(path.get(i - 1), path.get(i));
        }
        return length;
    }

    /**
     * The area of the polygon in square metres, never negative; the ring may be closed (first point
     * repeated last) or not.
     */
    public static double computeArea(List<LatLng> path) {
        int size = path.size();
        // Two points or fewer enclose no area.
        if (size < 3) {
            return 0.0;
        }
        // sum over the edges of (lng2 - lng1) * (2 + sin lat1 + sin lat2), the spherical excess form
        double sum = 0.0;
        for (int i = 0; i < size; i++) {
            LatLng a = path.get(i);
            // The modulo closes the ring. When the ring is already closed, the last-to-first edge
            // has a dLng of zero and adds nothing.
            LatLng b = path.get((i + 1) % size);
            double dLng = Math.toRadians(b.longitude - a.longitude);
            // This wraps dLng into [-π, π), so an edge that crosses the antimeridian takes the
            // short way: a 350° step becomes -10°.
            dLng -= 2.0 * Math.PI * Math.floor((dLng + Math.PI) / (2.0 * Math.PI));
            sum += dLng * (2.0 + Math.sin(Math.toRadians(a.latitude)) + Math.sin(Math.toRadians(b.latitude)));
        }
        // Rings in either winding order give the same area because the sign is dropped.
        return Math.abs(sum * EARTH_RADIUS * EARTH_RADIUS / 2.0);
    }

    /**
     * The area-weighted centroid of the polygon (closed or not), in plane longitude/latitude; the
     * mean of the points when the area is nil.
     */
    public static LatLng getPolygoncentroid(List<LatLng> ring) {
        int size = ring.size();
        // The repeated closing point is dropped so that it is not counted twice in the point mean.
        if (size > 1 && ring.get(0).equals(ring.get(size - 1))) {
            size--;
        }
        if (size == 0) {
            // An empty ring gives (0, 0), which is the same result as a real centroid at (0, 0).
            return new LatLng(0.0, 0.0);
        }
        // relative to the first point, so the sums keep their precision
        double x0 = ring.get(0).longitude;
        double y0 = ring.get(0).latitude;
        double area = 0.0;
        double cx = 0.0;
        double cy = 0.0;
        double mx = 0.0;
        double my = 0.0;
        for (int i = 0; i < size; i++) {
            double xi = ring.get(i).longitude - x0;
            double yi = ring.get(i).latitude - y0;
            double xj = ring.get((i + 1) % size).longitude - x0;
            double yj = ring.get((i + 1) % size).latitude - y0;
            double cross = xi * yj - xj * yi;
            area += cross;
            cx += (xi + xj) * cross;
            cy += (yi + yj) * cross;
            mx += xi;
            my += yi;
        }
        // Here area is the summed cross products, twice the signed area in degrees². Collinear or
        // repeated points fall under this threshold.
        if (Math.abs(area) < 1e-18) {
            return new LatLng(y0 + my / size, x0 + mx / size);
        }
        // LatLng takes latitude first, so the y sum goes before the x sum.
        return new LatLng(y0 + cy / (3.0 * area), x0 + cx / (3.0 * area));
    }

    /** The great-circle distance in metres (haversine). */
    private static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Rounding can push sqrt(h) just above 1, and asin would then return NaN.
        return 2.0 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
