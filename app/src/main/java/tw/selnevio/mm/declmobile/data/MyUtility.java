/*
 * Provides small helpers for land-number formatting and for showing toasts from any thread.
 */
package tw.selnevio.mm.declmobile.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MyUtility {
    /**
     * Pads both parts of the land number to four digits and joins them, so "12-3" becomes
     * "00120003" and "12" becomes "00120000". A string of five or more characters without a dash
     * is returned unchanged. A part that is not numeric throws NumberFormatException.
     */
    public static String fullLandNumber (String LandNumber) {
        if (LandNumber.contains("-")) {
            LandNumber = String.format("%04d", Integer.parseInt(LandNumber.split("-")[0])) + String.format("%04d", Integer.parseInt(LandNumber.split("-")[1]));
        } else if (LandNumber.length() <= 4) {
            LandNumber = String.format("%04d", Integer.parseInt(LandNumber)) + "0000";
        }

        return LandNumber;
    }

    static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posts the toast to the main looper, so that background threads can call this method.
     */
    public static void ToastNow(Context context, String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
