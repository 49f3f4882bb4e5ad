/*
 * Queries two parcel services of the server, each request on a new thread. The GET goes through
 * NetMethod, value cuts the needed tag's text out of the XML answer, and the result is posted to
 * the main looper for the callback. A failed request gives null data, which checkOldNumber reports
 * as onNoData and getArea as an area of 0.
 */
package tw.selnevio.mm.declmobile.net;

import android.os.Handler;
import android.os.Looper;

import java.net.URLEncoder;

import tw.selnevio.mm.declmobile.data.MainData;

/** Parcel services of the server; each answer reaches its callback on the main thread. */
public class ExternalAPI {
    private static final String SERVICE = MainData.SERVER_DOMAIN + "/rice4/modules/login/services.asmx/";

    public interface DataCallback {
        void onGetData(String sectionCode, String orgLandNo, String oldLandNo);

        void onNoData();
    }

    public interface AreaCallback {
        void onGetArea(double area);
    }

    /** For a number that changed: the current number (LANDNO8) and the number to show for it. */
    public static void checkOldNumber(final String sectionCode, final String landNo8, final DataCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both arguments are URL-encoded; a null argument becomes the text "null" through
                // encode.
                String data = NetMethod.HTTP_GET(SERVICE + "get_org_landno?section=" + encode(sectionCode) + "&landno8=" + encode(landNo8));
                final String org = value(data, "org_landno8");
                final String old = value(data, "old_landno");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing or empty org_landno8 means no current number was found; old
                        // may still be null when onGetData is called.
                        if (org != null && !org.isEmpty()) callback.onGetData(sectionCode, org, old);
                        else callback.onNoData();
                    }
                });
            }
        }).start();
    }

    /** The parcel's area in hectares, 0 when it is not known. */
    public static void getArea(final String sectionCode, final String landNo8, final AreaCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The area is read from the answer's double element; a failed request gives null
                // here.
                String area = value(NetMethod.HTTP_GET(SERVICE + "get_land_area?section=" + encode(sectionCode) + "&landno8=" + encode(landNo8)), "double");
                double hectares = 0;
                try {
                    // Surrounding whitespace is trimmed; text that does not parse gives 0, the
                    // same as a missing element.
                    if (area != null) hectares = Double.parseDouble(area.trim());
                } catch (NumberFormatException e) {
                    hectares = 0;
                }
                final double result = hectares;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGetArea(result);
                    }
                });
            }
        }).start();
    }

    private static String encode(String value) {
        try {
            // String.valueOf turns null into the text "null" instead of throwing.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** The text of the first element of that name, or null. */
    static String value(String xml, String tag) {
        if (xml == null) return null;
        int start = xml.indexOf("<" + tag);
        if (start < 0) return null;
        // Skips the rest of the opening tag, attributes included; for example <double
        // xmlns="...">12.5</double> gives 12.5.
        start = xml.indexOf('>', start) + 1;
        int end = xml.indexOf("</" + tag + ">", start);
        // Null when no closing tag follows the start.
        return end < 0 ? null : xml.substring(start, end);
    }
}
