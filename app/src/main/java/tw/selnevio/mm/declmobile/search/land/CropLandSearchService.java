/*
 * Looks up the agricultural zone of land parcels from a web service and turns its XML reply into
 * CropLand records. query builds a GET URL from section, land number and ID, fetches it through
 * NetMethod.HTTP_GET and hands the body to parse. parse walks the Table elements with a pull
 * parser and translates zone codes through zone_map.
 */
package tw.selnevio.mm.declmobile.search.land;

import android.util.Log;

import java.io.StringReader;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tw.selnevio.mm.declmobile.net.NetMethod;

public class CropLandSearchService {
    private final static String TAG = "CropLandSearchService";
    private static String service = "https://srice.afa.gov.tw/rice4/modules/login/services.asmx/check_landzone?";
    /**
     * Maps zone codes to display names; parse labels any code missing here "UNKNOWN".
     */
    private static TreeMap<String, String> zone_map;

    public static class CropLand{
        public String zone;
        public String land;

        public CropLand(String land, String zone){
            this.land = land;
            this.zone = zone;
        }
    }

    static {
        zone_map = new TreeMap<>();
        zone_map.put("AA","特定農業區");
        zone_map.put("AB","一般農業區");
    }

    public static CropLand[] query(String section, String landno8, String id){
        String url = service + "section=" + section + "&landno8=" + landno8 + "&ID=" + id;
        String result = NetMethod.HTTP_GET(url);

        Log.d(TAG, url);
        TreeMap<String, CropLand> parseResult = parse(result);

        // Values come out in key order, so results are sorted by the joined names and land number.
        return parseResult.values().toArray( new CropLand[parseResult.size()]);
    }

    private static TreeMap<String, CropLand> parse(String xml){
        // A parcel repeated under the same key overwrites the earlier entry.
        TreeMap<String, CropLand> list = new TreeMap<>();
        try {
            String name = "";
            String text = "";
            String zone = "";
            String land = "";
            int eventType;
            // create a XmlPullParserFactory
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // if set to make parsed XML tags and attributes available as "Qualified Names"
            factory.setNamespaceAware(true);
            // then a XmlPullParser
            XmlPullParser xpp = factory.newPullParser();
            // create a StringReader from the XML data
            xpp.setInput(new StringReader(xml));

            eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // A new Table clears the accumulators so that values do not carry over
                        // between records.
                        if(xpp.getName().equals("Table")){
                            text = "";
                            land = "";
                            zone = "";
                        }
                        // name holds the latest start tag, so the TEXT branch below knows which
                        // field the text belongs to.
                        name = xpp.getName();
                        break;
                    case XmlPullParser.END_TAG:
                        if (xpp.getName().equals("Table")) {
                            // The key joins the city, town and section names and LANDNO8 without
                            // separators; for example, X, Y, Z and 00120000 give XYZ00120000.
                            text += land;

                            if (zone_map.get(zone) != null) {
                                list.put(text, new CropLand(text, zone_map.get(zone)));
                            } else {
                                list.put(text, new CropLand(text, "UNKNOWN"));
                            }

                            Log.e(TAG, text + zone);
                        }
                        // Clearing name on each end tag keeps whitespace between elements out of
                        // every field.
                        name = "";
                        break;
                }
                if (eventType == XmlPullParser.TEXT) {
                    if (name.equals("CITYNAME") || name.equals("TOWNNAME") || name.equals("SECTIONNAME")) {
                        // The three name fields accumulate, while LANDNO8 and ZONE keep only their
                        // latest text.
                        text += xpp.getText().trim();
                    }

                    if (name.equals("LANDNO8")) {
                        land = xpp.getText().trim();
                    }

                    if (name.equals("ZONE")) {
                        zone = xpp.getText().trim();
                    }
                }
                eventType = xpp.next(); //move to next element
            }
            System.out.println("End document");
        }catch (Exception e) {
        }
        // On an exception, including a null or malformed reply, the records parsed so far are
        // returned, possibly none.
        return list;
    }
}
