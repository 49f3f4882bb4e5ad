/*
 * Keeps the latest device location and fans each update out to listeners registered at runtime.
 * locationListener is the single callback meant to be registered with the location service. It
 * stores the new fix, then forwards it to every listener in listenerList. Readers that do not
 * listen can poll getLocation, which returns null until the first update arrives.
 */
package tw.selnevio.mm.declmobile.data;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.List;

public class MyLocation {
    private static Location mLocation;
    private static String TAG = "MyLocation";
    public static LocationRequest locationRequest;

    static {
        // Asks for balanced-power updates about every 5 seconds, and never more often than every 2
        // seconds.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setFastestInterval(2000);
    }

    public static List<LocationListener> listenerList = new ArrayList<>();
    public static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.w(MyLocation.TAG, "onLocationChanged, hash:" + location.hashCode());
            setLocation(location);
            // Holding the list lock keeps add and remove from changing the list during the loop. A
            // listener that throws is logged and does not stop the rest.
            synchronized (listenerList) {
                for (LocationListener listener : listenerList) {
                    try {
                        listener.onLocationChanged(location);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public static Location getLocation() {
        // getLocation and setLocation lock on the same object.
        synchronized (TAG) {
            return mLocation;
        }
    }

    public static void setLocation(Location location) {
        synchronized (TAG) {
            MyLocation.mLocation = location;
        }
    }

    public static void addLocationListener(LocationListener listener) {
        synchronized (listenerList) {
            listenerList.add(listener);
        }
    }

    public static void removeLocationListener(LocationListener listener) {
        synchronized (listenerList) {
            listenerList.remove(listener);
        }
    }
}
