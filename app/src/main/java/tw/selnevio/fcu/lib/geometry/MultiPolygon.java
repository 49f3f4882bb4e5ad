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
                // Rings from every polygon are gathered into this one list, which is then stored
                // as a single entry of mMultiPolygons.
                List<List<LatLng>> rings = new ArrayList<>();
                JSONArray multipolygon = jsonObject.getJSONArray("coordinates");

                for(int i=0;i<multipolygon.length();i++)
                {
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
                            // Unlike Point and Polygon, y is passed before x here, and the result
                            // is read with index 0 as latitude and index 1 as longitude.
                            double[] Latlon = EzMapSetting.mlibEzMap.Sridtransform(3828,4326,y,x);
                            ll.add(new LatLng(Latlon[0],Latlon[1]));
                        }
                        rings.add(ll);
                    }
                }
                // Added only after every ring has been read; any JSONException skips this line and
                // leaves the result empty.
                multiPolygon.mMultiPolygons.add(rings);
            }

        }catch (JSONException e)
        {
            e.printStackTrace();
        }

        return multiPolygon;
    }

}
