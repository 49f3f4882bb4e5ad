/*
 * Draws road shapes as orange polylines on a Google map through a queue of background loads that
 * run one at a time. show() works only at zoom 17 or closer: it queues a LoadTask through
 * loadLines() and makes the polylines already drawn visible, while hide() only sets them
 * invisible. Each LoadTask records the visible bounds before it starts. On completion it removes
 * or adds polylines in the shared mPolylineOptionsMappingList, then calls runNext(), which drops
 * it from mLoadTasks and starts the next queued task or clears mTaskRun.
 */
package tw.selnevio.fcu.lib.layer;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import tw.selnevio.fcu.lib.entity.ShapefileRoad;

public class PolylineLayer {
    private Activity mMainMapActivity;
    private GoogleMap mMap;
    /**
     * Queue of pending loads; the task at index 0 is the one running or the next to start.
     */
    private List<LoadTask> mLoadTasks;
    /**
     * True from a task's onPreExecute until runNext finds the queue empty, so loadLines starts a
     * task only when none is in flight.
     */
    private Boolean mTaskRun = false;
    /**
     * Every polyline this layer has put on the map, paired with its road, so show, hide and later
     * tasks can reach it.
     */
    private List<PolylineOptionsMapping> mPolylineOptionsMappingList;

    public PolylineLayer(Activity activity, GoogleMap map) {
        mMainMapActivity = activity;
        mMap = map;
        mPolylineOptionsMappingList = new ArrayList<PolylineOptionsMapping>();
        mLoadTasks = new ArrayList<LoadTask>();
    }

    public void loadLines() {
        loadDatabase();

        //快速圖徵讀取時，移除舊請求
        if (1 < mLoadTasks.size()) {
            for (int i = 1; i < mLoadTasks.size(); i++)
                mLoadTasks.remove(i);
        }

        // A fresh task is made on each call because an AsyncTask instance can be executed only
        // once.
        LoadTask loadTask = new LoadTask();
        mLoadTasks.add(loadTask);

        // While a task runs, the new one just waits in the queue, and the running task's runNext
        // starts it.
        if (mTaskRun == false) {
            mLoadTasks.get(0).execute(null, null, null);
        }
    }

    private void loadDatabase() {
        //todo: load to shapefilelist
    }

    public void show() {
        if (null == mMap) {
            return;
        }

        float zoom = mMap.getCameraPosition().zoom;
        // Below zoom 17 nothing is loaded, and lines already drawn are left as they are.
        if (zoom < 17) {
            return;
        }

        loadLines();

        for (PolylineOptionsMapping polylineOptionsMapping : mPolylineOptionsMappingList) {
            polylineOptionsMapping.mPolyline.setVisible(true);
            polylineOptionsMapping.mPolyline.setZIndex(3);
        }
    }

    public void hide() {
        if (null == mMap) {
            return;
        }

        if (null == mPolylineOptionsMappingList) {
            return;
        }

        for (PolylineOptionsMapping polylineOptionsMapping : mPolylineOptionsMappingList) {
            polylineOptionsMapping.mPolyline.setVisible(false);
        }
    }

    private class LoadTask extends AsyncTask<Void, PolylineOptions, Void> {

        private LatLng mNortheast;
        private LatLng mSouthwest;
        private List<ShapefileRoad> mShapefileRoads;
        private List<PolylineOptionsMapping> mPolylineOptionsMappings;
        private Boolean mRemoveAllFlag = false;

        /**
         * Must run at the end of every task, cancelled ones included, or mTaskRun stays true and
         * later loads never start.
         */
        private void runNext() {
            mLoadTasks.remove(this);
            System.gc();

            if (0 < mLoadTasks.size()) {
                mLoadTasks.get(0).execute(null, null, null);
            } else {
                mTaskRun = false;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            runNext();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // With the flag set, every polyline is taken off the map and the list is emptied, and
            // this task's own changes are not applied.
            if (true == mRemoveAllFlag) {
                for (PolylineOptionsMapping polylineOptionsMapping : mPolylineOptionsMappingList) {
                    polylineOptionsMapping.mPolyline.remove();
                }
                mPolylineOptionsMappingList.clear();
            } else {
                if (null != mPolylineOptionsMappings && 0 < mPolylineOptionsMappings.size()) {
                    for (PolylineOptionsMapping polylineOptionsMapping : mPolylineOptionsMappings) {
                        polylineOptionsMapping.mPolyline.remove();
                        mPolylineOptionsMappingList.remove(polylineOptionsMapping);
                    }
                }

                // With no roads to add, the task hands over early; the return keeps runNext from
                // running a second time below.
                if (null == mShapefileRoads || 0 >= mShapefileRoads.size()) {
                    runNext();
                    return;
                }

                for (ShapefileRoad shapefileRoad : mShapefileRoads) {
                    PolylineOptions polylineOptions = new PolylineOptions()
                            .color(Color.parseColor("#DB4700"))
                            .width(5)
                            .addAll(shapefileRoad.Geometry.getRings());
                    // The Polyline returned by addPolyline is kept so later calls can hide or
                    // remove it.
                    PolylineOptionsMapping polylineOptionsMapping = new PolylineOptionsMapping(shapefileRoad, mMap.addPolyline(polylineOptions));
                    mPolylineOptionsMappingList.add(polylineOptionsMapping);
                }
            }

            runNext();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mTaskRun = true;
            // The bounds are read on the main thread before the background step, so mNortheast and
            // mSouthwest hold the area visible when the task started.
            mNortheast = mMap.getProjection().getVisibleRegion().latLngBounds.northeast;
            mSouthwest = mMap.getProjection().getVisibleRegion().latLngBounds.southwest;
        }

        @Override
        protected Void doInBackground(Void... params) {

            //Todo:Load from shapefilelist
            return null;
        }
    }

    private class PolylineOptionsMapping {
        public ShapefileRoad mShapefileRoad;
        public Polyline mPolyline;

        public PolylineOptionsMapping(ShapefileRoad shapefileRoad, Polyline polyline) {
            mShapefileRoad = shapefileRoad;
            mPolyline = polyline;
        }
    }
}
