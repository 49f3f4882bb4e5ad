/*
 * Loads land-parcel polygons for the visible map area from a Spatialite database and draws them on
 * a GoogleMap, each with a text-label marker. Reloads are queued as LoadTask objects in
 * mLoadTasks, and mTaskRun flags whether one is running. Each task queries in the background, then
 * on the main thread removes stale shapes, adds new ones to mPolygonOptionsMappingList and hides
 * labels that would overlap on screen. Map and marker clicks, makeHighlight and clearHighlight go
 * through focus() to switch a parcel's highlighted look. Identify keeps its own list of red
 * search-result shapes.
 */
package tw.selnevio.fcu.lib.layer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.PolyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.selnevio.fcu.lib.EzMapSetting;
import tw.selnevio.fcu.lib.database.SpatialiteDatabaseHelper;
import tw.selnevio.fcu.lib.entity.ShapefileLandmap;
import tw.selnevio.mm.declmobile.data.DeclareColorMap;
import tw.selnevio.mm.declmobile.data.MainData;

/**
 * Registering this object as the map's click, marker-click and info-window listeners is done by
 * the caller; the handlers do nothing until setTouchable(true).
 */
public class PolygonLayer implements GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener
{
    private static final String TAG = "PolygonLayer";

    /**
     * Called from loadPolygons as soon as the database is opened, or fails to open, which is
     * before the background query has run.
     */
    public interface OnCompleteLoad {
        public void onCompleteLoad();
    }

    /**
     * Receives the parcel whose polygon or marker was tapped, once per matching mapping.
     */
    public interface OnPolygonFocus {
        public void onFocus(ShapefileLandmap shapefileLandmap);
    }

    /**
     * Ties one drawn polygon ring and its label marker to the parcel record they came from. A
     * parcel with several rings yields several mappings that share one record and one marker
     * position.
     */
    public class PolygonOptionsMapping {
        public ShapefileLandmap mShapefileLandmap;
        public Polygon mPolygon;
        public Marker mMarker;

        /**
         * Pixel size of the label bitmap, read from mtextRect plus 6 right after the label is
         * drawn; ShowLabel uses it to find the label's screen footprint.
         */
        public Integer mMarkerWidth;
        public Integer mMarkerHeight;

        /**
         * Lets focus() skip re-styling a mapping that is already in the requested state.
         */
        public Boolean mIsFocus;

        public PolygonOptionsMapping(ShapefileLandmap shapefileLandmap, Polygon polygon, Marker marker, Integer width, Integer height) {
            this.mShapefileLandmap = shapefileLandmap;
            this.mPolygon = polygon;
            this.mMarker = marker;
            this.mMarkerWidth = width;
            this.mMarkerHeight = height;
            mIsFocus = false;
        }
    }

    /**
     * One reload pass: onPreExecute captures the visible bounds, doInBackground queries, and
     * onPostExecute applies the changes on the main thread and starts the next queued task.
     */
    private class LoadTask extends AsyncTask<Void, PolygonOptionsMapping, Void>
    {
        /**
         * Already loaded mappings to remove from the map in onPostExecute.
         */
        private List<PolygonOptionsMapping> mPolygonOptionsMappings;
        /**
         * Parcels returned by the query, each to be drawn as new polygons and markers.
         */
        private List<ShapefileLandmap> mShapefileLandmaps;

        private Boolean mRemoveAllFlag = false;

        private LatLng mNortheast;
        private LatLng mSouthwest;

        /**
         * Bounds are read here because the map projection may only be accessed on the main thread;
         * doInBackground then uses these copies.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Set before doInBackground starts, since execute() calls onPreExecute on the calling
            // thread before returning.
            mTaskRun = true;
            mNortheast = mMap.getProjection().getVisibleRegion().latLngBounds.northeast;
            mSouthwest = mMap.getProjection().getVisibleRegion().latLngBounds.southwest;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try {
                // Holds the PK_UID of every loaded mapping, passed to the query together with the
                // visible bounds.
                HashMap<Integer, Integer> existPK_UID = new HashMap<>();
                for (PolygonOptionsMapping polygonOptionsMapping : mPolygonOptionsMappingList) {
                    if (null != polygonOptionsMapping) {
                        existPK_UID.put(polygonOptionsMapping.mShapefileLandmap.PK_UID, 1);
                    }
                }

                // Filled by listDBLandmap; after the call, a loaded mapping whose PK_UID is absent
                // from this map is queued for removal.
                HashMap<Integer, Integer> resultPK_UID = new HashMap<Integer, Integer>();
                List<ShapefileLandmap> shapefileLandmaps = mLandmapDatabaseHelper.listDBLandmap(mSouthwest.longitude, mNortheast.longitude,
                        mSouthwest.latitude, mNortheast.latitude, existPK_UID, resultPK_UID);

                // With no rows returned, nothing is queued for removal or drawing, and the loaded
                // shapes stay on the map.
                if (shapefileLandmaps.size() > 0) {
                    mPolygonOptionsMappings = new ArrayList<>();
                    for (PolygonOptionsMapping polygonOptionsMapping : mPolygonOptionsMappingList) {

                        if (null != polygonOptionsMapping) {
                            if (null == resultPK_UID.get(polygonOptionsMapping.mShapefileLandmap.PK_UID)) {
                                mPolygonOptionsMappings.add(polygonOptionsMapping);
                            }
                        }
                    }

                    if (shapefileLandmaps.size() > 0) {
                        mShapefileLandmaps = new ArrayList<>(shapefileLandmaps);
                    }
                } else {
                    mRemoveAllFlag = true;
                }
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            runNext();
        }

        /**
         * Removal runs before drawing so mPolygonOptionsMappingList holds only kept and new
         * mappings when ShowLabel scans it.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e(TAG, "onPostExecute start");
            if (null != mPolygonOptionsMappings && mPolygonOptionsMappings.size() > 0) {
                for (PolygonOptionsMapping polygonOptionsMapping : mPolygonOptionsMappings) {
                    polygonOptionsMapping.mPolygon.remove();
                    polygonOptionsMapping.mMarker.remove();
                    mPolygonOptionsMappingList.remove(polygonOptionsMapping);
                }
            }

            if (null != mShapefileLandmaps && mShapefileLandmaps.size() > 0) {
                for (ShapefileLandmap shapefileLandmap : mShapefileLandmaps) {
                    // Each ring of a parcel becomes its own polygon and marker, so a parcel of two
                    // rings adds two mappings.
                    for (List<LatLng> latLngList : shapefileLandmap.Geometry.getPolygon()) {

                        PolygonOptions polygonOptions = null;
                        // Parcels without LandMapColor get only the pink outline and no fill.
                        if (null != shapefileLandmap.LandMapColor) {
                            polygonOptions = new PolygonOptions()
                                    .fillColor(shapefileLandmap.LandMapColor)
                                    .strokeColor(Color.parseColor("#FF80C0")).strokeWidth(2)
                                    .addAll(latLngList);
                        } else {
                            polygonOptions = new PolygonOptions()
                                    .strokeColor(Color.parseColor("#FF80C0")).strokeWidth(2)
                                    .addAll(latLngList);
                        }

                        Log.e(TAG, shapefileLandmap.NEW_SECTIO);
                        // Section names are grouped by the first three characters of NEW_SECTIO.
                        // If the name or its group is not found, the raw NEW_SECTIO code is shown.
                        Map<String, String> sections = MainData.SectionData.get(shapefileLandmap.NEW_SECTIO.substring(0, 3));
                        String segno = sections == null ? null : sections.get(shapefileLandmap.NEW_SECTIO);
                        if (segno == null) {
                            segno = shapefileLandmap.NEW_SECTIO;
                        }
                        // Both lookup tables are keyed by NEW_SECTIO joined with LANDNO8; a found
                        // name is shown in parentheses after the land number, e.g. LANDNO "12"
                        // with name "A" gives "12(A)".
                        String landnoTemp = DeclareColorMap.mLandMap1Name.get(shapefileLandmap.NEW_SECTIO + shapefileLandmap.LANDNO8);
                        if (landnoTemp != null) {
                            landnoTemp = "(" + landnoTemp + ")";
                        } else {
                            landnoTemp = "";
                        }

                        String symbol = DeclareColorMap.mLandMapEmoji.get(shapefileLandmap.NEW_SECTIO + shapefileLandmap.LANDNO8);
                        if (symbol == null) {
                            symbol = "";
                        }
                        // The label reads symbol, then LANDNO, then the bracketed name. Building
                        // the icon here overwrites mtextRect, so the size read on the next
                        // statement is this label's size.
                        MarkerOptions markerOptions = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(symbol + shapefileLandmap.LANDNO + landnoTemp, Color.BLACK)))
                                .position(shapefileLandmap.CENTER.getPoint())
                                .snippet("地段：" + segno + "\r\n" + "地號：" + shapefileLandmap.LANDNO);

                        mPolygonOptionsMappingList.add(new PolygonOptionsMapping(shapefileLandmap, mMap.addPolygon(polygonOptions),
                                mMap.addMarker(markerOptions), mtextRect.width() + 6, mtextRect.height() + 6));
                    }
                }
            }
            // Labels are thinned only after every new marker exists, so kept and new labels
            // compete for space in one pass.
            ShowLabel();

            // Puts polygons above map content with a lower z-index; focus() lowers a polygon back
            // to 4 when it loses focus.
            for (PolygonOptionsMapping polygonOptionsMapping : mPolygonOptionsMappingList) {
                polygonOptionsMapping.mPolygon.setVisible(true);
                polygonOptionsMapping.mPolygon.setZIndex(99);
            }

            Log.e(TAG, "onPostExecute end , polygon list size = " + mPolygonOptionsMappingList.size());
            runNext();
        }

        // Shows only labels whose screen cells do not overlap an already shown label
        private void ShowLabel() {
            // Screen grid of 15-pixel cells, one flag per cell marking it as taken by a shown
            // label. A 1080 by 1920 map gives 72 by 128 cells.
            boolean[][] matrix = new boolean[mMapWidth / 15][mMapHeight / 15];

            double lng_W = mSouthwest.longitude;
            double lng_E = mNortheast.longitude;
            double lat_S = mSouthwest.latitude;
            double lat_N = mNortheast.latitude;

            // Degrees per half pixel, so a label width in pixels times this value gives half the
            // label's width in degrees.
            double lng_cellUnit = (lng_E-lng_W) / (mMapWidth * 2);
            double lat_cellUnit = (lat_N-lat_S) / (mMapHeight * 2);

            // Degrees covered by one grid cell. With a 0.01 degree span over 72 columns a cell is
            // about 0.000139 degrees, and a 60-pixel label reaches 60 × 0.01 / 2160 ≈ 0.000278
            // degrees each side of centre, about two cells each way.
            double lng_PixelSpace = (lng_E-lng_W) / matrix.length;
            double lat_PixelSpace = (lat_N-lat_S) / (mMapHeight / 15);

            // Mappings are placed in list order, so an earlier mapping keeps its label and a later
            // one that overlaps it is hidden.
            for(PolygonOptionsMapping p : mPolygonOptionsMappingList){
                if(null == p) continue;

                double centerX = p.mShapefileLandmap.CENTER.getPoint().longitude;
                double centerY = p.mShapefileLandmap.CENTER.getPoint().latitude;
                if(centerX < lng_W && centerX > lng_E && centerY < lat_S && centerY > lat_N){
                    p.mMarker.setVisible(false);
                }else{
                    // The label box runs from centre minus half its size to centre plus half, in
                    // degrees.
                    double top_X = centerX - p.mMarkerWidth * lng_cellUnit;
                    double top_Y = centerY - p.mMarkerHeight * lat_cellUnit;

                    // Truncating to int turns each box edge into a grid column or row index
                    // counted from the west and south edges.
                    int px_L = Double.valueOf((top_X - lng_W) / lng_PixelSpace).intValue();
                    int px_R = Double.valueOf((centerX + p.mMarkerWidth * lng_cellUnit - lng_W) / lng_PixelSpace).intValue();
                    int py_T = Double.valueOf((top_Y - lat_S) / lat_PixelSpace).intValue();
                    int py_D = Double.valueOf((centerY + p.mMarkerHeight * lat_cellUnit - lat_S) / lat_PixelSpace).intValue();

                    // A label reaching past any edge of the grid is hidden rather than clipped.
                    if( px_R >= matrix.length || px_L < 0 || py_D >= (mMapHeight / 15) || py_T < 0){
                        p.mMarker.setVisible(false);
                    }else{
                        // Tests the four corner cells first, then the cells strictly inside the
                        // box.
                        Boolean canShow = true;
                        if(true==matrix[px_L][py_T]){
                            canShow = false;
                        }else if(true==matrix[px_L][py_D]){
                            canShow = false;
                        }else if(true==matrix[px_R][py_T]){
                            canShow = false;
                        }else if(true==matrix[px_R][py_D]){
                            canShow = false;
                        }

                        for(int x = px_L+1; x < px_R && canShow ;x++){
                            for(int y = py_T+1 ;y < py_D ;y++){
                                if(true==matrix[x][y]){
                                    canShow = false;
                                    break;
                                }
                            }
                        }
                        // A label that fits marks its whole box, edges included, so later labels
                        // cannot use those cells.
                        if(canShow){
                            for(int x = px_L; x <= px_R; x++){
                                for(int y = py_T; y <= py_D; y++){
                                    matrix[x][y] = true;
                                }
                            }
                        }
                        p.mMarker.setVisible(canShow);
                    }
                }
            }
        }

        /**
         * Called from both onPostExecute and onCancelled so the queue keeps moving after a
         * cancelled task. Tasks start from index 0, so the next queued task starts only after this
         * one ends.
         */
        private void runNext() {
            mLoadTasks.remove(LoadTask.this);
            System.gc();
            if (mLoadTasks.size() > 0) {
                mLoadTasks.get(0).execute(null, null, null);
            } else {
                mTaskRun = false;
            }
        }
    }

    private Activity mMainMapActivity;
    private OnPolygonFocus mOnPolygonFocus;
    private OnCompleteLoad mOnCompleteLoad;

    private SpatialiteDatabaseHelper mLandmapDatabaseHelper;
    private List<Integer> PK_UIDList;

    /**
     * Written on the main thread by onPreExecute and runNext, and read by ClearPolygons, which may
     * poll it from another thread.
     */
    private Boolean mTaskRun = false;
    private Boolean mTouchable = false;

    /**
     * Copied once in the constructor; ShowLabel sizes its grid from these values.
     */
    private int mMapWidth;  //unit pixel
    private int mMapHeight; //unit pixel

    private GoogleMap mMap;

    /**
     * Loaded parcel shapes, changed only on the main thread in onPostExecute and ClearPolygons,
     * and read by doInBackground to find the loaded PK_UIDs.
     */
    private List<PolygonOptionsMapping> mPolygonOptionsMappingList;
    /**
     * Search-result shapes from Identify, kept apart so ClearPolygons and reloads do not touch
     * them.
     */
    private List<PolygonOptionsMapping> mPolygonIdentifyMappingList;

    /**
     * Index 0 is the running or next task; loadPolygons keeps at most one waiting task behind it.
     */
    private List<LoadTask> mLoadTasks;

    private HashMap<Integer, Integer> mLableMap;

    private HashMap<Integer, Integer> mPolygonOptionsMap;
    /**
     * The activity supplies display density for label text size; map pixel size comes from
     * EzMapSetting at this point.
     */
    public PolygonLayer(Activity context, GoogleMap googleMap) {
        mMainMapActivity = context;
        mMapWidth = EzMapSetting.MapWidth;
        mMapHeight = EzMapSetting.MapHeight;

        mMap = googleMap;
        mPolygonOptionsMappingList = new ArrayList<>();
        mPolygonIdentifyMappingList = new ArrayList<>();
        mLoadTasks = new ArrayList<>();

        mLableMap = new HashMap<>();
        mPolygonOptionsMap = new HashMap<>();

        mLableMap = new HashMap<Integer, Integer>();
    }

    /**
     * Removes the previous search result's shapes from the map and forgets them.
     */
    public void ClearIdentify() {
        for (PolygonOptionsMapping polygonOptionsMapping : mPolygonIdentifyMappingList) {
            polygonOptionsMapping.mPolygon.remove();
            polygonOptionsMapping.mMarker.remove();
        }
        mPolygonIdentifyMappingList.clear();
    }
    /**
     * Synchronous query run on the caller's thread; the previous result is cleared first even when
     * no database is open. Matching parcels are drawn with a red fill and red labels and made
     * visible immediately, without the overlap check ShowLabel applies.
     */
    public void Identify(LatLng latLng, double meter) {
        ClearIdentify();
        if (null != mLandmapDatabaseHelper) {
            List<ShapefileLandmap> shapefileLandmaps = mLandmapDatabaseHelper.Identify(latLng, meter);
            if (shapefileLandmaps.size() > 0) {
                for (ShapefileLandmap shapefileLandmap : shapefileLandmaps) {
                    for (List<LatLng> latLngList : shapefileLandmap.Geometry.getPolygon()) {

                        PolygonOptions polygonOptions = null;

                        polygonOptions = new PolygonOptions()
                                .fillColor(Color.parseColor("#FF5555"))
                                .strokeColor(Color.parseColor("#00FFFF")).strokeWidth(3)
                                .addAll(latLngList);
                        Map<String, String> sections = MainData.SectionData.get(shapefileLandmap.NEW_SECTIO.substring(0, 3));
                        String segno = sections == null ? null : sections.get(shapefileLandmap.NEW_SECTIO);

                        if (segno == null) {
                            segno = shapefileLandmap.NEW_SECTIO;
                        }
                        String landnoTemp = DeclareColorMap.mLandMap1Name.get(shapefileLandmap.NEW_SECTIO + shapefileLandmap.LANDNO8);
                        if (landnoTemp != null) {
                            landnoTemp = "(" + landnoTemp + ")";
                        } else {
                            landnoTemp = "";
                        }

                        // Identify labels carry no symbol prefix, unlike labels drawn by LoadTask.
                        MarkerOptions markerOptions = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(shapefileLandmap.LANDNO + landnoTemp, Color.RED)))
                                .position(shapefileLandmap.CENTER.getPoint())
                                .snippet("地段：" + segno + "\r\n" + "地號：" + shapefileLandmap.LANDNO);

                        mPolygonIdentifyMappingList.add(new PolygonOptionsMapping(shapefileLandmap, mMap.addPolygon(polygonOptions),
                                mMap.addMarker(markerOptions), mtextRect.width() + 6, mtextRect.height() + 6));
                    }
                }

                for (PolygonOptionsMapping polygonOptionsMapping : mPolygonIdentifyMappingList) {
                    polygonOptionsMapping.mPolygon.setVisible(true);
                    polygonOptionsMapping.mPolygon.setZIndex(99);
                    polygonOptionsMapping.mMarker.setVisible(true);
                }
            }
        }
    }
    /**
     * Off the main thread it blocks, polling every 100 ms, until no load task is marked running. On
     * the main thread, where a task's end is delivered, it does not wait and removes nothing while
     * a task runs. Otherwise it removes every loaded polygon and marker.
     */
    public void ClearPolygons() {
        while (true == mTaskRun && Looper.myLooper() != Looper.getMainLooper()) {
            SystemClock.sleep(100);
        }
        if (false == mTaskRun) {
            if (null != mPolygonOptionsMappingList) {
                for (PolygonOptionsMapping polygonOptionsMapping : mPolygonOptionsMappingList) {
                    polygonOptionsMapping.mPolygon.remove();
                    polygonOptionsMapping.mMarker.remove();
                }
                mPolygonOptionsMappingList.clear();
            }
        }
    }

    /**
     * Opens the database on first use. The completion callback fires whether or not it opened;
     * with no database, no task is queued.
     */
    public void loadPolygons() {
        loadDatabase();
        if(null==mLandmapDatabaseHelper){
            if (null != mOnCompleteLoad)
                mOnCompleteLoad.onCompleteLoad();
            return;
        }else{
            if (null != mOnCompleteLoad)
                mOnCompleteLoad.onCompleteLoad();
        }
        // Drops every waiting task after index 0 so that only the newest request waits behind the
        // running one; a pan that fires many reloads leads to at most two queries.
        if (1 < mLoadTasks.size()) {
            for (int i = mLoadTasks.size() - 1; i >= 1; i--) {
                mLoadTasks.remove(i);
            }
        }
        mLoadTasks.add(new LoadTask());
        // When a task is running, runNext starts the newly queued one after it finishes.
        if (false == mTaskRun) {
            mLoadTasks.get(0).execute(null, null, null);
        }
    }

    public void show() {
        if (mMap == null) { return;}

        // Below zoom level 17 nothing is loaded and shapes already drawn stay as they are.
        if (mMap.getCameraPosition().zoom < 17) { return; }

        loadPolygons();
    }

    /**
     * Hides shapes and markers and puts back the default pink outline of width 2; mIsFocus is left
     * as it was.
     */
    public void hide() {
        if (mMap != null && null != mPolygonOptionsMappingList) {
            for (PolygonOptionsMapping polygonOptionsMapping : mPolygonOptionsMappingList) {
                polygonOptionsMapping.mPolygon.setVisible(false);
                polygonOptionsMapping.mMarker.setVisible(false);
                polygonOptionsMapping.mPolygon.setStrokeColor(Color.parseColor("#FF80C0"));
                polygonOptionsMapping.mPolygon.setStrokeWidth(2);
            }
        }
    }

    public void setTouchable(Boolean touchable) {
        mTouchable = touchable;
    }

    public Boolean getTouchable() {
        return mTouchable;
    }

    public void setOnCompleteLoad(OnCompleteLoad onCompleteLoad) {
        mOnCompleteLoad = onCompleteLoad;
    }

    public void setOnPolygonFocus(OnPolygonFocus onPolygonFocus) {
        mOnPolygonFocus = onPolygonFocus;
    }

    /**
     * Focuses every mapping whose PK_UID matches, so each ring of a multi-ring parcel is
     * highlighted, and unfocuses the rest.
     */
    public void makeHighlight(ShapefileLandmap shapefileLandmap) {
        for (PolygonOptionsMapping polygonOptionsMapping : mPolygonOptionsMappingList) {
            if (shapefileLandmap.PK_UID == polygonOptionsMapping.mShapefileLandmap.PK_UID) {
                focus(polygonOptionsMapping, true);
            } else {
                focus(polygonOptionsMapping, false);
            }
        }
    }

    public void clearHighlight() {
        for (PolygonOptionsMapping polygonOptionsMapping : mPolygonOptionsMappingList) {
            focus(polygonOptionsMapping, false);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (null == mMap || null == mPolygonOptionsMappingList)  return;
        if (!mTouchable) return;

        for (PolygonOptionsMapping polygonOptionsMapping : mPolygonOptionsMappingList) {
            // The final false makes the containment test use straight edges instead of geodesic
            // arcs. Every polygon containing the point is focused and reported, so overlapping
            // parcels each trigger onFocus.
            if (true == PolyUtil.containsLocation(latLng, polygonOptionsMapping.mPolygon.getPoints(), false)) {
                focus(polygonOptionsMapping, true);
                if (null != mOnPolygonFocus) {
                    mOnPolygonFocus.onFocus(polygonOptionsMapping.mShapefileLandmap);
                }
            } else {
                focus(polygonOptionsMapping, false);
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        if (null == mMap || null == mPolygonOptionsMappingList)
            return  false;

        if (!mTouchable) return  false;

        for (PolygonOptionsMapping polygonOptionsMapping : mPolygonOptionsMappingList) {
            if (marker.getId().equals(polygonOptionsMapping.mMarker.getId())) {
                focus(polygonOptionsMapping, true);
                if (null != mOnPolygonFocus) {
                    mOnPolygonFocus.onFocus(polygonOptionsMapping.mShapefileLandmap);
                }
            } else {
                focus(polygonOptionsMapping, false);
            }
        }
        // Returning true consumes the click, so the map's default marker behaviour is skipped;
        // returning false while untouchable leaves it in place.
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {

    }

    private void loadDatabase()
    {
        if (null == mLandmapDatabaseHelper) {
            try {
                // The database file is named from the upper-cased last folder of AppDataPath. For
                // "/data/demo/" getName() gives "demo", giving "/data/demo/DEMO_landmap.sqlite";
                // AppDataPath must end with a separator. If opening throws, the helper stays null
                // and the next call tries again.
                String tFileName = new File(EzMapSetting.AppDataPath).getName().toUpperCase();
                mLandmapDatabaseHelper = new SpatialiteDatabaseHelper(EzMapSetting.AppDataPath + tFileName + "_landmap.sqlite", "Landmap");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Paint mPaint;
    private Paint mPaint1;
    private Rect mtextRect;
    /**
     * Both paints and mtextRect are created once and reused, so this must run on one thread;
     * mtextRect keeps the last measured text until the next call.
     */
    private Bitmap writeTextOnDrawable(String text, int color) {
        if (null == mPaint) {
            Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTypeface(tf);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(convertToPixels(mMainMapActivity, 12));
        }

        if (null == mPaint1) {
            Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
            mPaint1 = new Paint();
            mPaint1.setStyle(Paint.Style.FILL);
            mPaint1.setTypeface(tf);
            mPaint1.setTextAlign(Paint.Align.CENTER);
            mPaint1.setTextSize(convertToPixels(mMainMapActivity, 12));
            mPaint1.setColor(Color.parseColor("#FEFEFE"));
        }

        if (null == mtextRect) {
            mtextRect = new Rect();
        }

        mPaint.setColor(color);
        // Measures the tight text bounds; the bitmap below adds 6 pixels each way for the outline
        // drawn around the text.
        mPaint.getTextBounds(text, 0, text.length(),mtextRect);

        Bitmap b = Bitmap.createBitmap(mtextRect.width() + 6, mtextRect.height() + 6, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(b);

        int xPos = (canvas.getWidth() / 2) - 2;     //-2 is for regulating the x position offset
        // Shifts the baseline by half of descent plus ascent so the glyphs are centred vertically;
        // ascent is negative, so with ascent −20 and descent 5 on a 30-pixel bitmap the baseline
        // is 15 + 7.5 = 22.
        int yPos = (int) ((canvas.getHeight() / 2) - ((mPaint.descent() + mPaint.ascent()) / 2)) ;

        // Near-white copies offset one pixel each diagonal form an outline that keeps the text
        // readable over map tiles; the coloured text is drawn on top last.
        canvas.drawText(text, xPos + 1, yPos + 1, mPaint1);
        canvas.drawText(text, xPos - 1, yPos - 1, mPaint1);
        canvas.drawText(text, xPos, yPos, mPaint);

        return b;
    }

    private static int convertToPixels(Context context, int nDP)
    {
        final float conversionScale = context.getResources().getDisplayMetrics().density;

        // Rounds to the nearest pixel: 12 dp at density 2.0 gives 24.5, stored as 24.
        return (int) ((nDP * conversionScale) + 0.5f) ;

    }

    /**
     * Changes styling only when the state actually changes, so repeated clicks do not redraw
     * icons. The new icon shows LANDNO alone, red when focused and black when not, dropping any
     * symbol or name the first label had.
     */
    private void focus(PolygonOptionsMapping polygonOptionsMapping, Boolean focus) {
        if (true == focus) {
            if (false == polygonOptionsMapping.mIsFocus) {
                polygonOptionsMapping.mPolygon.setStrokeColor(Color.RED);
                polygonOptionsMapping.mPolygon.setStrokeWidth(4);
                polygonOptionsMapping.mPolygon.setZIndex(99);
                polygonOptionsMapping.mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(
                        writeTextOnDrawable(polygonOptionsMapping.mShapefileLandmap.LANDNO, Color.RED)));
                polygonOptionsMapping.mIsFocus = true;
            }
        } else {
            if (true == polygonOptionsMapping.mIsFocus) {
                polygonOptionsMapping.mPolygon.setStrokeColor(Color.parseColor("#FF80C0"));
                polygonOptionsMapping.mPolygon.setStrokeWidth(2);
                polygonOptionsMapping.mPolygon.setZIndex(4);
                polygonOptionsMapping.mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(
                        writeTextOnDrawable(polygonOptionsMapping.mShapefileLandmap.LANDNO, Color.BLACK)));
                polygonOptionsMapping.mIsFocus = false;
            }
        }
    }
}
