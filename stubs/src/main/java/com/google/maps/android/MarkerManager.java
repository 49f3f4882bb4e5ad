/*
 * Stand-in for com.google.maps.android.MarkerManager of android-maps-utils: named groups of markers
 * on one map (ClusterManager's marker collections).
 */
package com.google.maps.android;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Makes marker collections on a map. */
public class MarkerManager {
    private final GoogleMap map;

    public MarkerManager(GoogleMap map) {
        this.map = map;
    }

    public Collection newCollection() {
        return new Collection();
    }

    /** A group of markers on the map. */
    public class Collection {
        private final List<Marker> markers = new ArrayList<>();

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            return marker;
        }

        public boolean remove(Marker marker) {
            if (markers.remove(marker)) {
                marker.remove();
                return true;
            }
            return false;
        }

        public java.util.Collection<Marker> getMarkers() {
            return Collections.unmodifiableList(new ArrayList<>(markers));
        }
    }
}
