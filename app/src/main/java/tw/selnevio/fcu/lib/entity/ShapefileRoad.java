/*
 * Holds one record in public fields: an int id, six strings, an int S and a LineRing geometry.
 */
package tw.selnevio.fcu.lib.entity;

import tw.selnevio.fcu.lib.geometry.LineRing;

public class ShapefileRoad {
    public int PK_UID;
    public String KIND;
    public String CITY;
    public String TOWN;
    public String TYPE;
    public String FULLNAME;
    public String TXT;
    public int S;
    public LineRing Geometry;
}
