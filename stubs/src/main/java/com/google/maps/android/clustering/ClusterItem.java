/*
 * Stand-in for com.google.maps.android.clustering.ClusterItem of android-maps-utils (the early form
 * with getPosition() only, which MarkLayer implements).
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/** An item a ClusterManager puts on the map. */
public interface ClusterItem {
    LatLng getPosition();
}
