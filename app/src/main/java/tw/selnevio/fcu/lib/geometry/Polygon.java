/*
 * Builds a list of rings, each a list of LatLng, from a GeoJSON Polygon or from a flat x,y array.
 * Every coordinate goes through Sridtransform with codes 3828 and 4326 and is read back as index 1
 * latitude, index 0 longitude. A failure is logged and the object is returned with whatever rings
 * were complete.
 */
package tw.selnevio.fcu.lib.geometry;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.selnevio.fcu.lib.EzMapSetting;

public class Polygon
{
    /**
     * Rings in input order, so a GeoJSON Polygon's outer ring comes first.
     */
    private List<List<LatLng>> mPolygon = new ArrayList<>();

    public List<List<LatLng>> getPolygon()
    {
        return mPolygon;
    }

    private Polygon() {

    }

    public static Polygon createByGeoJSon(String geoJSon)
    {
        Polygon polygon = new Polygon();

        // Null or blank input, or a type other than Polygon, gives an empty ring list.
        if(geoJSon==null || geoJSon.trim().length()<=0)
            return polygon;

        try
        {
            JSONObject jsonObject = new JSONObject(geoJSon);

            if(jsonObject.has("type") && jsonObject.optString("type","").equalsIgnoreCase("Polygon") )
            {

                JSONArray polygon_copoords = jsonObject.getJSONArray("coordinates");

                for(int i=0;i<polygon_copoords.length();i++)
                {
                    JSONArray coordinates = polygon_copoords.getJSONArray(i);
                    List<LatLng> ll = new ArrayList<>();

                    for(int j=0;j<coordinates.length();j++)
                    {
                        JSONArray xytwd = coordinates.getJSONArray(j);
                        double TWd97_x  = xytwd.getDouble( 0 );
                        double TWd97_y  = xytwd.getDouble( 1 );
                        double Latlon[] = EzMapSetting.mlibEzMap.Sridtransform(3828,4326,TWd97_x,TWd97_y);
                        ll.add(new LatLng(Latlon[1],Latlon[0]));
                    }
                    // Added only once complete, so a JSONException drops this ring and every ring
                    // after it.
                    polygon.mPolygon.add(ll);
                }
            }

        }catch (JSONException e)
        {
            e.printStackTrace();
        }

        return polygon;
    }


    /**
     * Reads the array as x0,y0,x1,y1,... into a single ring; {1,2,3,4} makes two points.
     */
    public static Polygon createByPointList( double polygon[] ) {

        Polygon polygonObj = new Polygon();

        if(polygon==null || polygon.length<=0)
            return polygonObj;

        try
        {
            int _length = polygon.length;
            List<LatLng> ll = new ArrayList<>();
            // j advances two per pass; an odd length such as 5 reads index 5 on the third pass,
            // and the caught exception means no ring is added.
            for(int j=0;j<_length;)
            {
                double TWd97_x  = polygon[j++];
                double TWd97_y  = polygon[j++];
                double Latlon[] = EzMapSetting.mlibEzMap.Sridtransform(3828,4326,TWd97_x,TWd97_y);
                ll.add(new LatLng(Latlon[1],Latlon[0]));
            }
            polygonObj.mPolygon.add(ll);

        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return polygonObj;
    }
}
