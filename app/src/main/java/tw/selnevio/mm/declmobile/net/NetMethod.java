/*
 * Performs one blocking HTTP GET with fixed timeouts and returns the body decoded as UTF-8,
 * logging and returning null on any failure; the callers shown run it on worker threads.
 */
package tw.selnevio.mm.declmobile.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetMethod {
    private static final String TAG = "NetMethod";

    /**
     * Synchronous GET; the body as text, or null when the server cannot be reached or answers with
     * an error status.
     */
    public static String HTTP_GET(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds to connect and thirty per read; a timeout lands in the catch and yields
            // null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // Any status outside 200 to 299 returns null, so a caller cannot tell an error page
            // from no connection.
            if (connection.getResponseCode() / 100 != 2) {
                Log.w(TAG, "HTTP " + connection.getResponseCode() + " " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The loop ends when read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.w(TAG, "HTTP_GET " + url + ": " + e);
            return null;
        } finally {
            // The connection is disconnected on every path, including the early return on a bad
            // status.
            if (connection != null) connection.disconnect();
        }
    }
}
