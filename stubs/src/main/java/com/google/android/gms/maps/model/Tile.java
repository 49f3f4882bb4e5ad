/*
 * Stand-in for com.google.android.gms.maps.model.Tile of the Google Maps SDK: one tile image a
 * TileProvider returns.
 */
package com.google.android.gms.maps.model;

/** A tile: its size in pixels and its encoded image (PNG or JPEG). */
public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
