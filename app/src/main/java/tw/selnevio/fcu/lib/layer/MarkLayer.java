/*
 * Shows a list of shapefile nodes as clustered blue markers on a Google Map. The constructor
 * connects a ClusterManager to a custom renderer. show() starts a background task that walks the
 * node list and passes each node back to the UI thread, where it is wrapped, added and
 * reclustered. hide() removes every item and reclusters. show() only reloads when the manager
 * holds no markers, so calling it twice adds no duplicates.
 */
package tw.selnevio.fcu.lib.layer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tw.selnevio.fcu.lib.entity.ShapefileNode;

public class MarkLayer {
	private Activity                    mMainMapActivity;
	private GoogleMap                   mMap;
	private ClusterManager<MarkerItem>  mClusterManager;
	
	/**
	 * Nodes the load task walks; each one becomes one marker item.
	 */
	private List<ShapefileNode>	        mNodes;

	public MarkLayer(Activity activity, GoogleMap map) {
		mMainMapActivity  = activity;
		mMap              = map;
		mClusterManager   = new ClusterManager<MarkerItem>(activity, map);
		
		// The renderer must be set before any clustering so markers get the blue icon and titles.
		mClusterManager.setRenderer(new MarkerRenderer(activity, map, mClusterManager));
		
		mNodes = new ArrayList<ShapefileNode>();
	}
	
	public void loadNodes() {
		new LoadTask().execute(null, null, null);
	}
	
	public void show() {
		// map is ready?
		if (mMap == null)
			return;
		
		// map has clear?
		if (mClusterManager.getClusterMarkerCollection().getMarkers().size() == 0 && mClusterManager.getMarkerCollection().getMarkers().size() == 0) {
			loadNodes();
			// Items arrive asynchronously, so this pass may run first; each progress update
			// reclusters again.
			mClusterManager.cluster();
		}
	}
	
	public void hide() {
		// map has nodes?
		if (mMap == null || mNodes == null)
			return;
		
		// clear cluster
		mClusterManager.clearItems();
		// clearItems alone leaves markers drawn; reclustering removes them from the map.
		mClusterManager.cluster();
	}
	
	private class MarkerItem implements ClusterItem {
		private ShapefileNode mNode;
		
		public MarkerItem(ShapefileNode node) {
			mNode = node;
		}

		@Override
		public LatLng getPosition() {
			// The cluster manager uses this point both to place the marker and to group nearby
			// items.
			return mNode.Geometry.getPoint();
		}
		
	}

	private class MarkerRenderer extends DefaultClusterRenderer<MarkerItem> {

		public MarkerRenderer(Context context, GoogleMap map, ClusterManager<MarkerItem> clusterManager) {
			super(context, map, clusterManager);
		}
		
		@Override
	    protected void onBeforeClusterItemRendered(MarkerItem item, MarkerOptions markerOptions) {
	        super.onBeforeClusterItemRendered(item, markerOptions);
	        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
	    }
	    
	    @Override
	    protected void onClusterItemRendered(MarkerItem item, Marker marker) {
	    	super.onClusterItemRendered(item, marker); 
	    	// The title is set once the marker exists, so tapping it shows the node's TITLE.
	    	marker.setTitle(item.mNode.TITLE);
	    }
	}

	private class LoadTask extends AsyncTask<Void, ShapefileNode, Void> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(ShapefileNode... values) {
			super.onProgressUpdate(values);
			
			// publishProgress sends one node per call, so values[0] is that node; this runs on the
			// UI thread where map changes are allowed.
			mClusterManager.addItem(new MarkerItem(values[0]));
			mClusterManager.cluster();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				int size = mNodes.size();
				if (size > 0) {
					Iterator <ShapefileNode> iterator = mNodes.iterator();
					
					while (iterator.hasNext()) {
						// The background thread only publishes nodes and never touches the map
						// itself.
						publishProgress(iterator.next());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}

}
