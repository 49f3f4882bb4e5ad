/*
 * Stand-in for com.google.maps.android.clustering.ClusterManager of android-maps-utils: it does not
 * cluster; cluster() puts one marker per item on the map through its renderer.
 */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;

/** Holds items and shows each as a marker (no cluster markers are ever made). */
public class ClusterManager<T extends ClusterItem> {
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;

    public ClusterManager(Context context, GoogleMap map) {
        MarkerManager manager = new MarkerManager(map);
        markers = manager.newCollection();
        clusterMarkers = manager.newCollection();
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        // Unlike android-maps-utils, which clears the old renderer's markers and calls cluster(),
        // this leaves the old markers on the map and draws nothing until cluster() is called.
        this.renderer = renderer;
    }

    /** The markers of single items. */
    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    /** The markers of clusters: always empty here. */
    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /** Brings the markers in line with the items (on the calling thread, at once). */
    public void cluster() {
        renderer.update(new ArrayList<>(items));
    }
}
