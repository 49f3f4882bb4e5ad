/*
 * Wraps one LatLng built from an x,y pair, either read from a GeoJSON Point or passed in directly.
 * Both factories call Sridtransform with codes 3828 and 4326 and read its result as index 1
 * latitude and index 0 longitude.
 */
package tw.selnevio.fcu.lib.geometry;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.selnevio.fcu.lib.EzMapSetting;

public class Point
{
    private LatLng mLatLng;

    public LatLng getPoint()
    {
        // Null when the input was blank, was not a Point, or failed to parse.
        return mLatLng;
    }

    private Point() {

    }

    public static Point createByGeoJSon(String geoJSon)
    {
        Point point = new Point();

        if(geoJSon==null || geoJSon.trim().length()<=0)
            return point;

        try
        {
            JSONObject jsonObject = new JSONObject(geoJSon);

            if(jsonObject.has("type") && jsonObject.optString("type","").equalsIgnoreCase("Point") )
            {

                JSONArray xylonlat = jsonObject.getJSONArray("coordinates");

                    double TWd97_x  = xylonlat.getDouble( 0 );
                    double TWd97_y  = xylonlat.getDouble( 1 );
                    // Sridtransform must return at least two values; a JSONException before this
                    // line leaves mLatLng null.
                    double Latlon[] = EzMapSetting.mlibEzMap.Sridtransform(3828,4326,TWd97_x,TWd97_y);

                    point.mLatLng = new LatLng(Latlon[1],Latlon[0]);


            }

        }catch (JSONException e)
        {
            e.printStackTrace();
        }

        return point;
    }

    public static Point createByPoint( double x , double y )
    {
        Point point = new Point();

        // Same transform as the GeoJSON path but with no try block, so any exception reaches the
        // caller.
        double Latlon[] = EzMapSetting.mlibEzMap.Sridtransform(3828,4326,x,y);
        point.mLatLng = new LatLng(Latlon[1],Latlon[0]);
        return point;
    }
}
