/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of the Google Maps SDK:
 * makes marker icons (accepted and ignored); works without Maps being initialised.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Makes BitmapDescriptors. */
public final class BitmapDescriptorFactory {
    public static final float HUE_BLUE = 240.0f;

    private BitmapDescriptorFactory() {
    }

    /** An icon showing the given bitmap. */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor();
    }

    /** The default pin in the given hue (0-360). */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
