/*
 * TWD97 longitude/latitude to TWD97 TM2 zone 121 (EPSG:3826), by the transverse-Mercator series.
 */
package tw.selnevio.mm.declmobile.data;

/** Coordinate conversion to TM2. */
public class CoordTrans {
    /** GRS80 semi-major axis (m) and flattening. */
    private static final double A = 6378137.0;
    private static final double F = 1.0 / 298.257222101;
    /** TM2 zone 121: central meridian, scale factor, false easting (m). */
    private static final double LON0 = Math.toRadians(121.0);
    private static final double K0 = 0.9999;
    private static final double FALSE_EASTING = 250000.0;

    /** TWD97 longitude, latitude (degrees) to TM2: easting in longitude, northing in latitude (m). */
    public static LatLngTM2 LAL97_TO_TM297(double lon, double lat) {
        // e2 is the first eccentricity squared and ep2 the second.
        double e2 = F * (2.0 - F);
        double e4 = e2 * e2;
        double e6 = e4 * e2;
        double ep2 = e2 / (1.0 - e2);
        double phi = Math.toRadians(lat);
        double sin = Math.sin(phi);
        double cos = Math.cos(phi);
        double tan = Math.tan(phi);

        double n = A / Math.sqrt(1.0 - e2 * sin * sin);
        double t = tan * tan;
        double c = ep2 * cos * cos;
        // Longitude offset from 121° in radians, times cos(lat). At 121.5°, 24°: 0.008727 × 0.9135
        // ≈ 0.007972.
        double a = (Math.toRadians(lon) - LON0) * cos;
        // meridian arc from the equator
        double m = A * ((1.0 - e2 / 4.0 - 3.0 * e4 / 64.0 - 5.0 * e6 / 256.0) * phi
                - (3.0 * e2 / 8.0 + 3.0 * e4 / 32.0 + 45.0 * e6 / 1024.0) * Math.sin(2.0 * phi)
                + (15.0 * e4 / 256.0 + 45.0 * e6 / 1024.0) * Math.sin(4.0 * phi)
                - (35.0 * e6 / 3072.0) * Math.sin(6.0 * phi));

        double a2 = a * a;
        double a3 = a2 * a;
        double a4 = a3 * a;
        double a5 = a4 * a;
        double a6 = a5 * a;
        // The series stops at a^5 for easting and a^6 for northing. On the central meridian a = 0,
        // so x is exactly 250000.
        double x = K0 * n * (a + (1.0 - t + c) * a3 / 6.0
                + (5.0 - 18.0 * t + t * t + 72.0 * c - 58.0 * ep2) * a5 / 120.0) + FALSE_EASTING;
        // There is no false northing: y is the scaled meridian arc plus the series terms.
        double y = K0 * (m + n * tan * (a2 / 2.0
                + (5.0 - t + 9.0 * c + 4.0 * c * c) * a4 / 24.0
                + (61.0 - 58.0 * t + t * t + 600.0 * c - 330.0 * ep2) * a6 / 720.0));
        // The argument order is northing then easting.
        return new LatLngTM2(y, x);
    }
}
