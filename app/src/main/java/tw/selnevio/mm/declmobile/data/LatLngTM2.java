/*
 * A TWD97 TM2 (zone 121) coordinate in metres.
 */
package tw.selnevio.mm.declmobile.data;

/** A TM2 coordinate; longitude holds the easting (X), latitude the northing (Y), in metres. */
public class LatLngTM2 {
    public double latitude;
    public double longitude;

    /**
     * The argument order is northing (Y) then easting (X), matching CoordTrans.
     */
    public LatLngTM2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
