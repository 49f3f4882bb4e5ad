/*
 * Stand-in for com.google.android.gms.maps.MapFragment of the Google Maps SDK (play-services-maps
 * is not available here): a framework Fragment whose view is a plain map view (nothing drawn but a
 * background). A tap on that view reaches the GoogleMap's click listeners.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** Shows a GoogleMap; may be declared in a layout as {@code <fragment class="com.google.android.gms.maps.MapFragment">}. */
public class MapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        if (map == null) {
            map = new GoogleMap(view);
        } else {
            map.setView(view);
        }
        view.map = map;
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
        return view;
    }

    /** Hands the map to the callback on the main thread, once this fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // No main-thread check here, unlike the real fragment, which throws IllegalStateException
        // off the main thread.
        if (map != null) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap ready = map;
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
    }

    /** The map's view: a plain background; a tap (down and up without moving) goes to the map. */
    private static final class MapView extends FrameLayout {
        private static final int BACKGROUND = 0xFFE5E3DF;

        GoogleMap map;
        private final int touchSlop;
        private float downX;
        private float downY;
        private boolean tapping;

        MapView(Context context) {
            super(context);
            setBackgroundColor(BACKGROUND);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    tapping = true;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Drags only cancel a tap here; the real map view pans and zooms with them.
                    if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        tapping = false;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (tapping && map != null) {
                        tapping = false;
                        map.onTap(event.getX(), event.getY());
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    tapping = false;
                    return true;
                default:
                    return true;
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (map != null) {
                map.onViewSizeChanged();
            }
        }
    }
}
