/*
 * Stand-in for com.google.android.gms.maps.model.TileOverlay of the Google Maps SDK: a tile layer
 * on the map. The map asks its TileProvider for the tiles in view; the tiles got are kept here
 * (nothing is drawn).
 */
package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

/** A tile overlay on the map; made by GoogleMap.addTileOverlay. */
public final class TileOverlay {
    private final TileProvider tileProvider;
    private final Map<String, Tile> tiles;
    private final Collection<TileOverlay> owner;
    private final Consumer<TileOverlay> onShown;
    private volatile boolean visible = true;

    /**
     * Made by the map: tiles is where the map's tile thread puts what the provider gives for the
     * current view, owner the map's overlay list, onShown asks the map for the tiles in view.
     */
    public TileOverlay(TileOverlayOptions options, Map<String, Tile> tiles, Collection<TileOverlay> owner,
                       Consumer<TileOverlay> onShown) {
        this.tileProvider = options.getTileProvider();
        this.tiles = tiles;
        this.owner = owner;
        this.onShown = onShown;
    }

    /** The provider this overlay asks. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }

    /** The tiles got for the current view, keyed "zoom/x/y" (NO_TILE included). */
    public Map<String, Tile> getTiles() {
        return new TreeMap<>(tiles);
    }

    public boolean isVisible() {
        return visible;
    }

    /** Showing the overlay asks the provider for the tiles in view. */
    public void setVisible(boolean visible) {
        boolean wasVisible = this.visible;
        this.visible = visible;
        if (visible && !wasVisible) {
            onShown.accept(this);
        }
    }

    /** Takes the overlay off the map; its provider is not asked again. */
    public void remove() {
        visible = false;
        owner.remove(this);
    }
}
