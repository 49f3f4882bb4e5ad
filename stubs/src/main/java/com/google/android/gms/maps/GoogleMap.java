/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps SDK (play-services-maps is
 * not available here). Nothing is drawn: the map keeps what the code puts on it (markers, polylines,
 * polygons, tile overlays), its camera, map type and listeners, and gives them back. A tap on the
 * map view reaches the click listeners at the projected position; tile overlays ask their
 * TileProvider for the tiles in view, as the real map does.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The map of a MapFragment. Listeners are called on the main thread. Tiles are asked for on one
 * background thread per map, in order, so a provider's blocking I/O never holds the main thread.
 */
public final class GoogleMap {
    private static final String TAG = "GoogleMap";

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;
    private static final int TILE_SIZE = 256;
    /** A tap hits a marker within this many pixels left or right of its position... */
    private static final int MARKER_HALF_WIDTH = 24;
    /** ...and up to this many pixels above it (the icon stands on its position). */
    private static final int MARKER_HEIGHT = 48;

    /** Called after the camera moved. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    /** Called with the position of a tap on the map that hit no marker. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** Called for a tap on a marker; returning false lets the map centre it and open its info window. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    /** Called for a tap on a marker's info window. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Makes a marker's info window: the whole window, or (if that is null) its contents. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<Polygon> polygons = new CopyOnWriteArrayList<>();
    private final List<TileOverlay> tileOverlays = new CopyOnWriteArrayList<>();
    private final Map<TileOverlay, Map<String, Tile>> tileStores = new ConcurrentHashMap<>();

    private ViewGroup view;
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM);
    private volatile int mapType = MAP_TYPE_NORMAL;
    private int nextMarkerId;
    private ExecutorService tileThread;

    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap(ViewGroup view) {
        this.view = view;
    }

    /** The fragment's (new) view. */
    void setView(ViewGroup view) {
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
        this.view = view;
        onViewSizeChanged();
    }

    // ----- what the code adds -----

    public Marker addMarker(MarkerOptions options) {
        checkMainThread();
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        Marker marker = new Marker("m" + nextMarkerId++, options, markers, this::onInfoWindowChanged);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        checkMainThread();
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        checkMainThread();
        Polygon polygon = new Polygon(options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    /** Adds the overlay and asks its provider for the tiles in view. */
    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        checkMainThread();
        if (options.getTileProvider() == null) {
            throw new IllegalArgumentException("TileOverlay requires a TileProvider.");
        }
        Map<String, Tile> tiles = new ConcurrentHashMap<>();
        TileOverlay overlay = new TileOverlay(options, tiles, tileOverlays, this::requestTiles);
        tileStores.put(overlay, tiles);
        tileOverlays.add(overlay);
        requestTiles(overlay);
        return overlay;
    }

    // ----- camera, type, settings -----

    public CameraPosition getCameraPosition() {
        // Unlike the real map, this read has no main-thread check and works from any thread.
        return camera;
    }

    /**
     * Moves the camera at once (there is no animation); the camera-change listener is called from
     * the main looper afterwards, and tile overlays ask for the tiles of the new view.
     */
    public void animateCamera(CameraUpdate update) {
        checkMainThread();
        moveTo(update.target != null ? update.target : camera.target, update.zoom);
    }

    /** The projection of the current camera on the map view. */
    public Projection getProjection() {
        return new Projection(camera, viewWidth(), viewHeight());
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        // No main-thread check, unlike the real map, which throws IllegalStateException off the
        // main thread.
        mapType = type;
    }

    /** Accepted; no location is shown (and, unlike the real map, no permission is checked). */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ----- listeners -----

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // ----- for tests: what is on the map -----

    /** The markers on the map (hidden ones included), oldest first. */
    public List<Marker> getMarkers() {
        // These getters and awaitTiles exist only in this stub; the real GoogleMap has none of
        // them.
        return new ArrayList<>(markers);
    }

    /** The polylines on the map (hidden ones included), oldest first. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** The polygons on the map (hidden ones included), oldest first. */
    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    /** The tile overlays on the map, oldest first. */
    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(tileOverlays);
    }

    /** Waits until the tile thread has done every request made so before; false on time-out. */
    public boolean awaitTiles(long timeoutMillis) throws InterruptedException {
        ExecutorService thread;
        synchronized (this) {
            thread = tileThread;
        }
        if (thread == null) {
            return true;
        }
        try {
            thread.submit(() -> { }).get(timeoutMillis, TimeUnit.MILLISECONDS);
            return true;
        } catch (TimeoutException e) {
            return false;
        } catch (ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    // ----- from the map view -----

    /** A tap at pixel (x, y) of the map view: a marker's click, or the map's click. */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        Marker hit = null;
        List<Marker> all = getMarkers();
        for (int i = all.size() - 1; i >= 0 && hit == null; i--) {
            Marker marker = all.get(i);
            if (!marker.isVisible()) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            // A fixed box whatever the icon; the real map hit-tests the icon's own size and
            // anchor.
            if (x >= p.x - MARKER_HALF_WIDTH && x <= p.x + MARKER_HALF_WIDTH
                    && y >= p.y - MARKER_HEIGHT && y <= p.y + MARKER_HALF_WIDTH / 3) {
                hit = marker;
            }
        }
        if (hit != null) {
            OnMarkerClickListener listener = markerClickListener;
            boolean consumed = listener != null && listener.onMarkerClick(hit);
            // the default: centre the marker and open its info window
            if (!consumed && markers.contains(hit)) {
                moveTo(hit.getPosition(), camera.zoom);
                if (hit.getTitle() != null || infoWindowAdapter != null) {
                    hit.showInfoWindow();
                }
            }
            return;
        }
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
        OnMapClickListener listener = mapClickListener;
        if (listener != null) {
            listener.onMapClick(projection.fromScreen(x, y));
        }
    }

    /** The map view was laid out anew. */
    void onViewSizeChanged() {
        placeInfoWindow();
        for (TileOverlay overlay : tileOverlays) {
            requestTiles(overlay);
        }
    }

    // ----- inside -----

    private void moveTo(LatLng target, float zoom) {
        final CameraPosition position = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        camera = position;
        placeInfoWindow();
        for (TileOverlay overlay : tileOverlays) {
            requestTiles(overlay);
        }
        mainHandler.post(() -> {
            OnCameraChangeListener listener = cameraChangeListener;
            if (listener != null) {
                listener.onCameraChange(position);
            }
        });
    }

    /** Asks (on the tile thread) the overlay's provider for the tiles in view it has not given yet. */
    private void requestTiles(final TileOverlay overlay) {
        if (!overlay.isVisible() || !tileOverlays.contains(overlay)) {
            return;
        }
        final Map<String, Tile> store = tileStores.get(overlay);
        final TileProvider provider = overlay.getTileProvider();
        final List<int[]> wanted = tilesInView();
        final Set<String> keys = new LinkedHashSet<>();
        for (int[] t : wanted) {
            keys.add(t[0] + "/" + t[1] + "/" + t[2]);
        }
        tileThread().execute(() -> {
            store.keySet().retainAll(keys);
            for (int[] t : wanted) {
                if (!overlay.isVisible() || !tileOverlays.contains(overlay)) {
                    break;
                }
                String key = t[0] + "/" + t[1] + "/" + t[2];
                if (store.containsKey(key)) {
                    continue;
                }
                try {
                    Tile tile = provider.getTile(t[1], t[2], t[0]);
                    // null means "not yet": asked again on the next move
                    if (tile != null) {
                        store.put(key, tile);
                    }
                } catch (RuntimeException e) {
                    Log.w(TAG, "TileProvider failed for " + key, e);
                }
            }
            for (TileOverlay gone : tileStores.keySet()) {
                if (!tileOverlays.contains(gone)) {
                    tileStores.remove(gone);
                }
            }
        });
    }

    /** {zoom, x, y} of the tiles the view shows at the camera's whole zoom, top-left first. */
    private List<int[]> tilesInView() {
        CameraPosition position = camera;
        int zoom = (int) Math.floor(position.zoom);
        int count = 1 << zoom;
        double worldSize = (double) TILE_SIZE * count;
        double scale = Math.pow(2.0, zoom - position.zoom);
        double cx = Projection.worldX(position.target.longitude, worldSize);
        double cy = Projection.worldY(position.target.latitude, worldSize);
        double halfWidth = viewWidth() / 2.0 * scale;
        double halfHeight = viewHeight() / 2.0 * scale;
        int x0 = (int) Math.floor((cx - halfWidth) / TILE_SIZE);
        int x1 = (int) Math.floor((cx + halfWidth) / TILE_SIZE);
        if (x1 - x0 >= count) {
            x1 = x0 + count - 1;
        }
        int y0 = Math.max(0, (int) Math.floor((cy - halfHeight) / TILE_SIZE));
        int y1 = Math.min(count - 1, (int) Math.floor((cy + halfHeight) / TILE_SIZE));
        List<int[]> tiles = new ArrayList<>();
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                tiles.add(new int[] {zoom, Math.floorMod(x, count), y});
            }
        }
        return tiles;
    }

    private synchronized ExecutorService tileThread() {
        if (tileThread == null) {
            tileThread = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "GoogleMap tiles");
                thread.setDaemon(true);
                return thread;
            });
        }
        return tileThread;
    }

    /** A marker's info window opened or closed. */
    private void onInfoWindowChanged(final Marker marker) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> onInfoWindowChanged(marker));
            return;
        }
        if (marker.isInfoWindowShown()) {
            if (infoWindowMarker != null && infoWindowMarker != marker) {
                Marker previous = infoWindowMarker;
                infoWindowMarker = null;
                previous.hideInfoWindow();
            }
            removeInfoWindowView();
            infoWindowMarker = marker;
            infoWindowView = makeInfoWindow(marker);
            if (view != null) {
                // The window is a live view here; the real map draws it as an image, so views
                // inside it take no taps.
                view.addView(infoWindowView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
            }
            placeInfoWindow();
        } else if (marker == infoWindowMarker) {
            infoWindowMarker = null;
            removeInfoWindowView();
        }
    }

    /** The window from the adapter (or a plain one with title and snippet); a tap on it is an info-window click. */
    private View makeInfoWindow(final Marker marker) {
        View window = null;
        InfoWindowAdapter adapter = infoWindowAdapter;
        if (adapter != null) {
            window = adapter.getInfoWindow(marker);
            if (window == null) {
                View contents = adapter.getInfoContents(marker);
                if (contents != null) {
                    window = frame(contents);
                }
            }
        }
        if (window == null) {
            LinearLayout contents = new LinearLayout(view.getContext());
            contents.setOrientation(LinearLayout.VERTICAL);
            if (marker.getTitle() != null) {
                TextView title = new TextView(view.getContext());
                title.setText(marker.getTitle());
                contents.addView(title);
            }
            if (marker.getSnippet() != null) {
                TextView snippet = new TextView(view.getContext());
                snippet.setText(marker.getSnippet());
                contents.addView(snippet);
            }
            window = frame(contents);
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setClickable(true);
        window.setOnClickListener(v -> {
            OnInfoWindowClickListener listener = infoWindowClickListener;
            if (listener != null) {
                listener.onInfoWindowClick(marker);
            }
        });
        return window;
    }

    private View frame(View contents) {
        FrameLayout frame = new FrameLayout(view.getContext());
        frame.setBackgroundColor(Color.WHITE);
        frame.setPadding(8, 8, 8, 8);
        frame.addView(contents);
        return frame;
    }

    /** Puts the info window above its marker. */
    private void placeInfoWindow() {
        if (infoWindowView == null || infoWindowMarker == null || Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        infoWindowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Point p = getProjection().toScreenLocation(infoWindowMarker.getPosition());
        ViewGroup.LayoutParams params = infoWindowView.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
            frameParams.leftMargin = p.x - infoWindowView.getMeasuredWidth() / 2;
            frameParams.topMargin = p.y - MARKER_HEIGHT - infoWindowView.getMeasuredHeight();
            infoWindowView.setLayoutParams(frameParams);
        }
    }

    private void removeInfoWindowView() {
        if (infoWindowView != null && infoWindowView.getParent() instanceof ViewGroup) {
            ((ViewGroup) infoWindowView.getParent()).removeView(infoWindowView);
        }
        infoWindowView = null;
    }

    private int viewWidth() {
        return view != null ? view.getWidth() : 0;
    }

    private int viewHeight() {
        return view != null ? view.getHeight() : 0;
    }

    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread");
        }
    }
}
