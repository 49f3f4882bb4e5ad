/*
 * From the first startRecord on, a listener added to MyLocation appends every received position to
 * a static path. Both the listener and getPath lock the path list, and getPath hands out a copy.
 */
package tw.selnevio.mm.declmobile.map;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import tw.selnevio.mm.declmobile.data.MyLocation;

/** Records the path of the positions MyLocation receives, from the first startRecord on. */
public class LocationRecorder {
    /**
     * Shared by the listener and getPath; every access holds this list's own monitor.
     */
    private static final List<LatLng> path = new ArrayList<>();
    private static boolean recording = false;

    private static final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            synchronized (path) {
                path.add(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }
    };

    public static synchronized void startRecord(Context context) {
        // startRecord is synchronized on the class, so a second call returns here and the listener
        // is added only once.
        if (recording) return;
        recording = true;
        MyLocation.addLocationListener(listener);
    }

    public static boolean isRecording() {
        return recording;
    }

    public static List<LatLng> getPath() {
        synchronized (path) {
            // A copy, so callers can iterate it while new points keep arriving.
            return new ArrayList<>(path);
        }
    }
}
