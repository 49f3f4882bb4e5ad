/*
 * Holds one record in public fields: an int id, four strings and a Point geometry.
 */
package tw.selnevio.fcu.lib.entity;

import tw.selnevio.fcu.lib.geometry.Point;

public class ShapefileNode {
    public int PK_UID;
    public String NAME;
    public String TITLE;
    public String CODE;
    public String FILENAME;
    public Point Geometry;

}
