/*
 * Stand-in for com.google.android.gms.maps.model.TileProvider of the Google Maps SDK: the source
 * of a tile overlay's images.
 */
package com.google.android.gms.maps.model;

/** Gives the tile at (x, y, zoom) in the Google/XYZ scheme, or NO_TILE. */
public interface TileProvider {
    /** Returned when there is no tile at the asked place. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
