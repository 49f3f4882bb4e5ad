/*
 * Holds one record in public fields: an int id, three strings and a MultiPolygon geometry.
 */
package tw.selnevio.fcu.lib.entity.shapefile;

import tw.selnevio.fcu.lib.geometry.MultiPolygon;

public class ShapefileCity {
    public int PK_UID;
    public String CITYNAME;
    public String ECITYNAME;
    public String CODE;
    public MultiPolygon Geometry;
}
