/*
 * Holds one record in public fields: an int id, five strings, a Polygon geometry, a nullable
 * Integer color and a Point center.
 */
package tw.selnevio.fcu.lib.entity;

import tw.selnevio.fcu.lib.geometry.Point;
import tw.selnevio.fcu.lib.geometry.Polygon;

public class ShapefileLandmap {
    public int PK_UID;
    public String SECTION;
    public String LANDNO;
    public String LANDNO8;
    public String MAPNO;
    public String NEW_SECTIO;
    public Polygon Geometry;
    public Integer LandMapColor;
    public Point CENTER;

    @Override
    public String toString()
    {
        // Prints the id and the strings only, not the geometry, color or center.
        return "ShapefileLandmap:{PK_UID:"+ PK_UID +",SECTION:"+ SECTION +",LANDNO:"+ LANDNO +",LANDNO8:"+ LANDNO8 +",MAPNO:"+ MAPNO +",NEW_SECTIO:"+ NEW_SECTIO +"}";
    }
}
