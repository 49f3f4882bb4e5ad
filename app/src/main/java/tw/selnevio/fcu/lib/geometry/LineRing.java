/*
 * Parses a GeoJSON LineString into an ordered list of LatLng points. The static factory is the
 * only way to build one, and a parse failure is logged and leaves whatever points were already
 * read.
 */
package tw.selnevio.fcu.lib.geometry;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineRing
{
    private List<LatLng> mRings = new ArrayList<>();

    public List<LatLng> getRings()
    {
        // Returns the live list held by this object, not a copy.
        return mRings;
    }

    private LineRing() {

    }

    public static LineRing createByGeoJSon(String geoJSon)
    {
        LineRing lineRing = new LineRing();

        // Null or blank input, or any type other than LineString, gives an empty list rather than
        // null.
        if(geoJSon==null || geoJSon.trim().length()<=0)
            return lineRing;

        try
        {
            JSONObject jsonObject = new JSONObject(geoJSon);

            if(jsonObject.has("type") && jsonObject.optString("type","").equalsIgnoreCase("LineString") )
            {
                JSONArray coordinates = jsonObject.getJSONArray("coordinates");

                for(int i=0;i<coordinates.length();i++)
                {

                    JSONArray xylonlat = coordinates.getJSONArray(i);

                    // Coordinates are used as they are, with no Sridtransform: index 0 is
                    // longitude and index 1 latitude, so [121.0, 24.0] becomes LatLng(24.0,
                    // 121.0).
                    double lon  = xylonlat.getDouble( 0 );
                    double lat  = xylonlat.getDouble( 1 );

                    LatLng ll = new LatLng(lat,lon);

                    lineRing.mRings.add( ll );
                }
            }

        }catch (JSONException e)
        {
            e.printStackTrace();
        }

        return lineRing;
    }

}
