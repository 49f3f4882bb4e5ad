/*
 * Holds one parcel's section, number and syyspp, fixed at construction, and offers three dialog
 * button listeners. One shows the parcel in the map fragment, one starts route recording and moves
 * the map to the current location, and one passes section and number to GoogleMapAPI navigation.
 */
package tw.selnevio.mm.declmobile.search;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import tw.selnevio.mm.declmobile.map.GoogleMapAPI;
import tw.selnevio.mm.declmobile.map.LocationRecorder;
import tw.selnevio.mm.declmobile.map.MapMainFragment;

public class MapButtonAction {
    private static String TAG = "MapAction";
    Context mContext;
    String section,number,syyspp;

    public MapButtonAction(Context mContext,String section,String number,String syyspp) {
        this.mContext = mContext;
        this.section  = section;
        this.number   = number;
        this.syyspp   = syyspp;
    }

    public DialogInterface.OnClickListener onMapClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {

            Log.w(TAG,section+", "+number+", "+syyspp);
            MapMainFragment.getInstance().switchWithData(section, number, syyspp);
        }
    };

    /**
     * Uses only the context; the stored parcel values play no part in route recording.
     */
    public DialogInterface.OnClickListener onRecordRouteClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {

            LocationRecorder.startRecord(mContext);
            MapMainFragment.getInstance().switchToCurrentLocation();
        }
    };

    public DialogInterface.OnClickListener onNaviClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            GoogleMapAPI.navigation(mContext, section, number);
        }
    };

}
