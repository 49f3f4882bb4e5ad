/*
 * Stand-in for com.google.android.gms.maps.model.Marker of the Google Maps SDK: a marker the code
 * put on the map, kept with its state (nothing is drawn).
 */
package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.function.Consumer;

/** A marker on the map; made by GoogleMap.addMarker. */
public final class Marker {
    private final String id;
    private final LatLng position;
    private final Collection<Marker> owner;
    private final Consumer<Marker> infoWindowHost;
    private volatile String title;
    private volatile String snippet;
    private volatile BitmapDescriptor icon;
    private volatile boolean visible = true;
    private volatile boolean infoWindowShown;

    /**
     * Made by the map: owner is the map's marker list, infoWindowHost is told whenever the info
     * window opens or closes.
     */
    public Marker(String id, MarkerOptions options, Collection<Marker> owner, Consumer<Marker> infoWindowHost) {
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.owner = owner;
        this.infoWindowHost = infoWindowHost;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The icon is kept but never drawn. */
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Hiding a marker also closes its info window. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            hideInfoWindow();
        }
    }

    /** Opens this marker's info window (closing any other) as a view on the map. */
    public void showInfoWindow() {
        // Only removal stops the info window from opening here, so a hidden marker's window still
        // opens; the Maps SDK opens it only if isVisible().
        if (!owner.contains(this)) {
            return;
        }
        infoWindowShown = true;
        infoWindowHost.accept(this);
    }

    public void hideInfoWindow() {
        if (infoWindowShown) {
            infoWindowShown = false;
            infoWindowHost.accept(this);
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Takes the marker off the map. */
    public void remove() {
        hideInfoWindow();
        owner.remove(this);
    }
}
