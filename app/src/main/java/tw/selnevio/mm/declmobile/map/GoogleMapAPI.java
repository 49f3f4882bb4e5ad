/*
 * Finds a parcel's centre in the town's downloaded land map and starts turn-by-turn navigation to
 * it in the maps app; when no centre is found it shows a toast and starts nothing.
 */
package tw.selnevio.mm.declmobile.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import tw.selnevio.mm.declmobile.database.LandMapSqliteHelper;

/** Hands a parcel to the maps app's navigation. */
public class GoogleMapAPI {
    private static final String TAG = "GoogleMapAPI";

    /** The parcel's centre comes from the downloaded land map, as the map page locates it. */
    public static void navigation(Context context, String section, String number) {
        LatLng latlng = null;
        try {
            // The town code is the section's first three characters, for example B020001 gives
            // B02; a shorter section throws here and ends as no position.
            LandMapSqliteHelper helper = LandMapSqliteHelper.getInstance(context, section.substring(0, 3));
            if (helper != null) latlng = helper.getCenterByLandNumber(section, number);
        } catch (Exception e) {
            Log.w(TAG, "navigation " + section + " " + number + ": " + e);
        }
        // A lookup failure and a parcel missing from the land map both lead to the same toast.
        if (latlng == null) {
            Toast.makeText(context, "查無地段地號位置，請先下載地籍圖", Toast.LENGTH_SHORT).show();
            return;
        }
        // The navigation URI takes latitude first, then longitude.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latlng.latitude + "," + latlng.longitude));
        // Setting the package sends the intent only to the maps app.
        intent.setPackage("com.google.android.apps.maps");
        // NEW_TASK is needed because the context passed in need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
