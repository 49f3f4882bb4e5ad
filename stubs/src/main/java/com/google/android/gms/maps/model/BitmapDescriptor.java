/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of the Google Maps SDK: a marker
 * icon. Nothing is drawn, so it holds nothing.
 */
package com.google.android.gms.maps.model;

/** An opaque marker icon; made by BitmapDescriptorFactory. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
