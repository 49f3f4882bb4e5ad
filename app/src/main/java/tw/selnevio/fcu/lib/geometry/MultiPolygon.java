package tw.selnevio.fcu.lib.geometry;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.selnevio.fcu.lib.EzMapSetting;

public class MultiPolygon
{
    private List<List<List<LatLng>>> mMultiPolygons = new ArrayList<>();

    public List<List<List<LatLng>>> getMultiPolygons()
    {
        return mMultiPolygons;
    }

    private MultiPolygon() {

    }

    /**
     * Returns an empty MultiPolygon, never null, for null, blank, non-MultiPolygon or unparsable
     * input.
     */
    public static MultiPolygon createByGeoJSon(String geoJSon)
    {
        MultiPolygon multiPolygon = new MultiPolygon();

        if(geoJSon==null || geoJSon.trim().length()<=0)
            return multiPolygon;

        try
        {
            JSONObject jsonObject = new JSONObject(geoJSon);

            if(jsonObject.has("type") && jsonObject.optString("type","").equalsIgnoreCase("MultiPolygon") )
            {
                // Each polygon's rings, its outer ring first, are one entry of mMultiPolygons.
                JSONArray multipolygon = jsonObject.getJSONArray("coordinates");

                for(int i=0;i<multipolygon.length();i++)
                {
                    List<List<LatLng>> rings = new ArrayList<>();
                    JSONArray polygon = multipolygon.getJSONArray(i);

                    for (int k=0; k<polygon.length(); k++)
                    {

                        JSONArray coordinates = polygon.getJSONArray(k);
                        List<LatLng> ll = new ArrayList<>();

                        for(int j=0;j<coordinates.length();j++)
                        {

                            JSONArray xytwd = coordinates.getJSONArray(j);

                            double x  = xytwd.getDouble( 0 );
                            double y  = xytwd.getDouble( 1 );
                            // As in Point and Polygon, x goes before y, and the result is read
                            // with index 1 as latitude and index 0 as longitude.
                            double[] Latlon = EzMapSetting.mlibEzMap.Sridtransform(3828,4326,x,y);
                            ll.add(new LatLng(Latlon[1],Latlon[0]));
                        }
                        rings.add(ll);
                    }
                    // Added only after all of its rings have been read; a JSONException leaves out
                    // this polygon and those after it.
                    multiPolygon.mMultiPolygons.add(rings);
                }
            }

        }catch (JSONException e)
        {
            e.printStackTrace();
        }

        return multiPolygon;
    }

}
