/*
 * Stand-in for com.google.android.gms.maps.model.TileOverlayOptions of the Google Maps SDK: what
 * GoogleMap.addTileOverlay makes a tile overlay from.
 */
package com.google.android.gms.maps.model;

/** Builder of a tile overlay: its TileProvider. */
public final class TileOverlayOptions {
    private TileProvider tileProvider;

    public TileOverlayOptions() {
    }

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
