/*
 * Stand-in for com.google.maps.android.clustering.view.DefaultClusterRenderer of android-maps-utils:
 * draws each item of its ClusterManager as a marker, with the two hooks subclasses override.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** Renders a ClusterManager's items, one marker each. */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private final ClusterManager<T> clusterManager;
    private final Map<T, Marker> rendered = new IdentityHashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.clusterManager = clusterManager;
    }

    /** Called before an item's marker is added; may change its options. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /** Called after an item's marker was added. */
    protected void onClusterItemRendered(T item, Marker marker) {
    }

    /** Called by ClusterManager.cluster(): adds markers of new items, removes those of items gone. */
    public void update(Collection<T> items) {
        Set<T> now = Collections.newSetFromMap(new IdentityHashMap<>());
        now.addAll(items);
        Iterator<Map.Entry<T, Marker>> it = rendered.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<T, Marker> entry = it.next();
            if (!now.contains(entry.getKey())) {
                clusterManager.getMarkerCollection().remove(entry.getValue());
                it.remove();
            }
        }
        for (T item : items) {
            if (rendered.containsKey(item)) {
                continue;
            }
            MarkerOptions options = new MarkerOptions().position(item.getPosition());
            onBeforeClusterItemRendered(item, options);
            Marker marker = clusterManager.getMarkerCollection().addMarker(options);
            rendered.put(item, marker);
            onClusterItemRendered(item, marker);
        }
    }
}
