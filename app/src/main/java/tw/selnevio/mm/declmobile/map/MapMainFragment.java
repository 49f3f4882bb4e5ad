/*
 * Shows a Google map of a downloaded town's land data and lets the user switch base layers,
 * identify parcels, measure length or area, follow the device location and jump to a parcel by
 * section and number. onCreateView wires the views and asks for the map asynchronously; mapInit
 * needs both the map and a nonzero view size, so whichever arrives last runs it, and each later
 * layout change runs it again. The area spinner sets AppDataPath and selected_town_key, which the
 * checkbox listeners then use to open the offline tile files and the parcel PolygonLayer. The
 * toolbar buttons set mapToolbarStatus, which decides what map and marker taps do, and the static
 * instance lets other screens call switchWithData and switchToCurrentLocation.
 */
package tw.selnevio.mm.declmobile.map;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tw.selnevio.fcu.lib.EzMapSetting;
import tw.selnevio.fcu.lib.layer.CalPolygonArea;
import tw.selnevio.fcu.lib.layer.CalPolylineLength;
import tw.selnevio.fcu.lib.layer.PolygonLayer;
import tw.selnevio.fcu.lib.libEzMap;
import tw.selnevio.fcu.lib.provider.OfflineTileProvider;
import tw.selnevio.mm.declmobile.MainActivity;
import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.data.AccountPermission;
import tw.selnevio.mm.declmobile.data.CoordTrans;
import tw.selnevio.mm.declmobile.data.LatLngTM2;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.data.MyLocation;
import tw.selnevio.mm.declmobile.data.MyUtility;
import tw.selnevio.mm.declmobile.database.DeclaresSqliteHelper;
import tw.selnevio.mm.declmobile.database.LandMapSqliteHelper;
import tw.selnevio.mm.declmobile.download.DownloadInfo;
import tw.selnevio.mm.declmobile.net.ExternalAPI;
import tw.selnevio.mm.declmobile.search.SearchMainFragment;

/**
 * mapInit registers this fragment as the map's camera, map-click, marker-click and info-window
 * listener, so none of those callbacks run before the map is ready and sized.
 */
public class MapMainFragment extends Fragment implements
		GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationButtonClickListener,
		GoogleMap.OnInfoWindowClickListener {

	
	/**
	 * The current toolbar tool; NONE means map taps do nothing and zoom and scroll gestures are
	 * enabled, while the other three turn those gestures off.
	 */
	private enum MapToolbarStatus{
		NONE, POINT, LINE, AREA
	};
	private static String TAG = "MapMainFragment";

	/**
	 * Created lazily by checkbox_declare_listener and set back to null when that box is unchecked,
	 * so every user must check for null first.
	 */
	private PolygonLayer mLandmapLayer = null;

	private libEzMap mlibEzMap;
	/**
	 * The recorded path line; drawPolyline replaces it as a whole on each location fix rather than
	 * extending it.
	 */
	private Polyline currentPolyline;

	/**
	 * Each overlay is created together with its provider when its offline checkbox is checked, and
	 * both are set to null again when it is unchecked.
	 */
	private TileOverlay mOfflineSatelliteTileOverlay = null;
	private TileOverlay mOfflineMapTileOverlay = null;
	private CalPolylineLength mCalPolylineLength = null;
	private CalPolygonArea mCalPolygonArea = null;
	/**
	 * While true, the next location fix moves the camera to the user at zoom 18 and clears it;
	 * switchWithData clears it so a fix does not pull the camera away from a searched parcel.
	 */
	private boolean isNeedPersonalLocation = true;

	/**
	 * Pixel size of the map view, zero until the first layout with a nonzero size; passed to
	 * EzMapSetting and used by onMapClick to turn pixels into degrees.
	 */
	int MapHeight, MapWidth;
	GoogleMap mGoogleMap;
	
	//=====================================================
	private static final int MY_PERMISSION_ACCESS_COARSE_LOCATION = 11;
	/**
	 * Request codes for the two permission requests made in mapInit.
	 */
	private static final int MY_PERMISSION_ACCESS_FINE_LOCATION = 12;

	
	/**
	 * Key of the town chosen in the area spinner; null until a town is chosen, and while null the
	 * year listener skips the colour reload and the declare checkbox does nothing.
	 */
	String selected_town_key;
	String selected_city_code;
	/**
	 * Year passed to the latest switchWithData, kept so the old-number retry in
	 * askRedirectToOldNumber uses the same year.
	 */
	String temp_yyyspp;
	/**
	 * Starts as the base database folder; the area listener appends the city and town folders to
	 * it.
	 */
	String AppDataPath = "";


	//=====================================================
	//以下為地圖操作變數
	//=====================================================
	
	List<DownloadInfo> downloadInfo_List;

	private SwipeRefreshLayout mSwipeRefreshWidget;
	private LinearLayout mLlayoutQueue;
	private Map<String, TextView> mTaskQueue;

	View toolbar;
	DrawerLayout drawerLayout;
	Spinner spinner_year, spinner_area;
	private MapFragment mapFragment;

	CheckBox checkBox_offline_map, checkBox_offline_declare, checkBox_offline_satellite;
	CheckBox checkBox_online_map, checkBox_online_declare, checkBox_online_satellite;
	ImageButton button_area, button_line, button_point, button_clear;
	Button button_layer;
	TextView textView_currentLocation, textView_PathRecording;

	private OfflineTileProvider mOfflineMapTileProvider = null;

	/**
	 * Markers added by switchWithData; the clear button removes all of them and the marker dialog
	 * removes one.
	 */
	ArrayList<Marker> markerList = new ArrayList<>();
	private OfflineTileProvider mOfflineSatelliteTileProvider = null;
	MapToolbarStatus mapToolbarStatus = MapToolbarStatus.NONE;


	/**
	 * Set to the fragment whose view was created last; null before any view exists.
	 */
	private static MapMainFragment instance;

	public static MapMainFragment getInstance() {
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		instance = this;
		// Each new view starts from the base folder until the area spinner reports a town.
		AppDataPath = MainData.DATABASE_FOLDER;
		Log.w(TAG, "AppDataPath = " + AppDataPath);

		// The libEzMap object is kept across view re-creations of the same fragment.
		if(mlibEzMap == null)
			mlibEzMap = new libEzMap();

		View v = inflater.inflate(R.layout.fragment_map_main, container, false);
		v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.e(TAG, "hasFocus = " + hasFocus);
				// Losing focus closes any open drawer.
				if(!hasFocus){
					drawerLayout.closeDrawers();
				}
			}
		});
		v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				Log.w(TAG, "onLayoutChange");
				// Layout passes can report a zero-size map before it is measured; only a real size
				// is stored and starts mapInit, and every later sized layout runs mapInit again.
				if(mapFragment.getView().getHeight() > 0 && mapFragment.getView().getWidth() > 0 ){
					MapHeight = mapFragment.getView().getHeight();
					MapWidth = mapFragment.getView().getWidth();
					Log.w(TAG, "MapHeight = " + MapHeight + ", MapWidth = " + MapWidth );
					mapInit();
				}
			}
		});
		Log.w(TAG, "getChildFragmentManager");
		// The map fragment comes from the inflated layout; its GoogleMap arrives later through
		// onMapReadyCallback, so mGoogleMap is null until then.
		mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map_android_fragment);
		mapFragment.getMapAsync(onMapReadyCallback);

		drawerLayout = (DrawerLayout) v.findViewById(R.id.map_drawer_layout);
		toolbar = v.findViewById(R.id.toolbar);
		textView_currentLocation = (TextView)v.findViewById(R.id.textView_CurrentLocation);
		textView_PathRecording = (TextView)v.findViewById(R.id.textView_PathRecording);

		checkBox_offline_map = (CheckBox) v.findViewById(R.id.map_menu_checkbox_map_offline);
		checkBox_offline_declare = (CheckBox) v.findViewById(R.id.map_menu_checkbox_declare_offline);
		checkBox_offline_satellite = (CheckBox) v.findViewById(R.id.map_menu_checkbox_satellite_offline);
		checkBox_online_map = (CheckBox) v.findViewById(R.id.map_menu_checkbox_map_online);
		checkBox_online_declare = (CheckBox) v.findViewById(R.id.map_menu_checkbox_declare_online);
		checkBox_online_satellite = (CheckBox) v.findViewById(R.id.map_menu_checkbox_satellite_online);
		button_layer = (Button) v.findViewById(R.id.toolbar_btn_layer);
		button_point = (ImageButton) v.findViewById(R.id.toolbar_btn_point);
		button_line = (ImageButton) v.findViewById(R.id.toolbar_btn_line);
		button_area = (ImageButton) v.findViewById(R.id.toolbar_btn_area);
		button_clear = (ImageButton) v.findViewById(R.id.toolbar_btn_clear);

		button_layer.setOnClickListener(button_layer_onclick);
		button_point.setOnClickListener(button_point_onclick);
		button_line.setOnClickListener(button_line_onclick);
		button_area.setOnClickListener(button_area_onclick);
		button_clear.setOnClickListener(button_clear_onclick);

		spinner_year = (Spinner) v.findViewById(R.id.spinner_year);
		spinner_year_init();
		// Basic accounts get no year choice; others start at index 1, the first entry after the
		// fixed item that spinner_year_init puts at index 0.
		if(AccountPermission.isBasicAccount()){
			spinner_year.setVisibility(View.GONE);
			v.findViewById(R.id.textView_year_title).setVisibility(View.GONE);
			v.findViewById(R.id.layout_map_example).setVisibility(View.GONE);
		}
		else {
			spinner_year.setVisibility(View.VISIBLE);
			spinner_year.setSelection(1);
			v.findViewById(R.id.textView_year_title).setVisibility(View.VISIBLE);
		}

		spinner_area = (Spinner) v.findViewById(R.id.spinner_area);
		// Building the area spinner reports a selection that sets up the town, so the checkboxes
		// it toggles need their listeners; checkBoxInit runs right after.
		spinner_area_init();

		checkBoxInit();
		return v;
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.d(TAG, "onHiddenChanged");
		// When the fragment is shown again, polygons already drawn by the parcel layer are
		// cleared.
		if (!hidden && mLandmapLayer != null) {
			mLandmapLayer.ClearPolygons();
		}
	}

	public void onTabChanged() {
		try {
			// The position passed in is ignored by the year listener, which reads the spinner's
			// current item, so this reloads the colours for the shown year and redraws the parcel
			// layer.
			onYearItemSelectedListener.onItemSelected(spinner_year, null, 0, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void checkBoxInit(){

		// 不顯現
		checkBox_online_declare.setEnabled(false);
		checkBox_online_declare.setVisibility(View.GONE);

		// Checked before the listeners are attached, so this first check does not run
		// checkbox_map_listener.
		checkBox_online_map.setChecked(true);
		checkBox_offline_map.setOnCheckedChangeListener(checkbox_map_listener);
		checkBox_online_map.setOnCheckedChangeListener(checkbox_map_listener);
		checkBox_offline_declare.setOnCheckedChangeListener(checkbox_declare_listener);
		checkBox_online_declare.setOnCheckedChangeListener(checkbox_declare_listener);
		checkBox_offline_satellite.setOnCheckedChangeListener(checkbox_satellite_listener);
		checkBox_online_satellite.setOnCheckedChangeListener(checkbox_satellite_listener);
	}


	//抓取 spinnerYear 的選項
	private void spinner_year_init() {
		Log.w(TAG, "spinner_year_init");
		ArrayList<String> spinner_mapyear_arraylist = new ArrayList<>();
		spinner_mapyear_arraylist.add("農田坵塊圖");
		// Index 0 is a fixed label; the rest are the values of every non-empty key in MapYearData
		// in the map's iteration order, and the year listener maps each label back to the first
		// key with that value.
		for (String key : MainData.MapYearData.keySet()) {
			if (!key.equals(""))
				spinner_mapyear_arraylist.add(MainData.MapYearData.get(key));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinner_mapyear_arraylist);
		spinner_year.setAdapter(adapter);
		spinner_year.setOnItemSelectedListener(onYearItemSelectedListener);
	}

	//抓取 spinnerArea 的選項
	private void spinner_area_init() {
		// Rebuilt from the download records each time, so towns downloaded since the last build
		// appear.
		downloadInfo_List = DownloadInfo.getAllDownloadInfo(getActivity());
		int default_position = 0;
		// With no downloaded towns the spinner keeps its old adapter and selected_town_key is left
		// as it was.
		if(downloadInfo_List.size() > 0){
			String spinner_list_area[] = new String[downloadInfo_List.size()];
			for (int i = 0; i < downloadInfo_List.size(); i++) {
				spinner_list_area[i] = downloadInfo_List.get(i).CITY_NAME + downloadInfo_List.get(i).TOWN_NAME;
				// The default is the entry whose TOWN_KEY matches the current town, so a rebuild
				// keeps the town shown; otherwise it is entry 0.
				if(selected_town_key != null && selected_town_key.equals(downloadInfo_List.get(i).TOWN_KEY)){
					default_position = i;
				}
			}

			ArrayAdapter<String> adpSpi_Area = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinner_list_area);
			this.spinner_area.setAdapter(adpSpi_Area);
			spinner_area.setOnItemSelectedListener(onItemSelectedListener);
			// The selection is reported to onItemSelectedListener, which sets up the chosen town.
			spinner_area.setSelection(default_position);
		}
	}

	OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {

		@Override
		public void onMapReady(GoogleMap googleMap) {

			Log.w(TAG, "onMapReadyCallback");
			mGoogleMap = googleMap;
			// Enables or disables the toolbar buttons to match whether the map arrived.
			checkGoogleMapNull();
			// A map that is ready only after the last layout change still gets its set-up.
			if (MapHeight > 0 && MapWidth > 0)
				mapInit();
		}
	};

	/**
	 * Returns whether the map is ready and enables all five toolbar buttons if it is; otherwise it
	 * disables them and shows a toast, which is why the button handlers use mGoogleMap without a
	 * null check.
	 */
	private boolean checkGoogleMapNull(){
		if(mGoogleMap == null) {
			Toast.makeText(getActivity(), "暫時無法操作, Google map not ready.", Toast.LENGTH_LONG).show();
			Log.e(TAG, "mapInit Google map not ready. return");
			button_area.setEnabled(false);
			button_clear.setEnabled(false);
			button_layer.setEnabled(false);
			button_line.setEnabled(false);
			button_point.setEnabled(false);
			return false;
		}else{
			button_area.setEnabled(true);
			button_clear.setEnabled(true);
			button_layer.setEnabled(true);
			button_line.setEnabled(true);
			button_point.setEnabled(true);
			return true;
		}
	}

	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			// i indexes downloadInfo_List, which has the same order as the spinner labels built in
			// spinner_area_init.
			Log.w(TAG, "onItemSelected, area change to " + downloadInfo_List.get(i).TOWN_NAME);
			DownloadInfo selectedItem = downloadInfo_List.get(i);

			// Keys are lower-cased into folder names; for example CITY_KEY "X" and TOWN_KEY "X05"
			// give the base folder plus "x/x05/".
			AppDataPath = MainData.DATABASE_FOLDER
					+ selectedItem.CITY_KEY.toLowerCase() + "/"
					+ selectedItem.TOWN_KEY.toLowerCase() + "/" ;

			// EzMapSetting gets the new folder before the checkbox toggles below reopen files from
			// it.
			EzMapSetting.setup(AppDataPath, MapHeight, MapWidth, mlibEzMap);

			//重新選擇行政區，需刷新地籍
			boolean isDifferentTown = true;
			// Choosing the same town again, which happens when the drawer rebuilds the spinner,
			// leaves isDifferentTown false so no layer is reloaded.
			if(selected_town_key != null && selected_town_key.equals(selectedItem.TOWN_KEY))
				isDifferentTown = false;

			// The keys change before the checkboxes so the listeners build file names for the new
			// town; town key "X05" opens "x05m.mbtiles" for the map and "x05.mbtiles" for
			// satellite.
			selected_city_code = selectedItem.CITY_KEY;
			selected_town_key = selectedItem.TOWN_KEY;

			checkBox_offline_map.setEnabled(selectedItem.isExistMap);
			// A town without an offline map falls back to the online map, whose listener unchecks
			// the offline boxes.
			if(!selectedItem.isExistMap){
				checkBox_online_map.setChecked(true);
			}else if(checkBox_offline_map.isChecked() && isDifferentTown){
				// Unchecking drops the old town's tiles; checking again opens the new town's file.
				checkBox_offline_map.setChecked(false);
				checkBox_offline_map.setChecked(true);
			}
			checkBox_offline_satellite.setEnabled(selectedItem.isExistSatellite);
			// A town without offline satellite tiles has that box unchecked, which removes any old
			// overlay; otherwise the same uncheck and recheck reopens the file.
			if(!selectedItem.isExistSatellite){
				checkBox_offline_satellite.setChecked(false);
			}else if(checkBox_offline_satellite.isChecked() && isDifferentTown){
				checkBox_offline_satellite.setChecked(false);
				checkBox_offline_satellite.setChecked(true);
			}
			checkBox_offline_declare.setEnabled(selectedItem.isExistLand);
			// reloadDeclareMap drops the parcel layer and rebuilds it for the new town after a
			// delay.
			if(!selectedItem.isExistLand){
				checkBox_offline_declare.setChecked(false);
			}else if(checkBox_offline_declare.isChecked() && isDifferentTown)
				reloadDeclareMap();

			Log.w(TAG, "onItemSelected end");
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};

	AdapterView.OnItemSelectedListener onYearItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			Log.w(TAG, "onYearItemSelectedListener");
			if(selected_town_key != null){
				// The fixed first label matches no value in MapYearData, so it leaves the key at
				// "0000".
				String yyyspp_temp = (String) spinner_year.getSelectedItem();
				// key of the selected year, "0000" when the item has no matching key
				String yyyspp_key = "0000";
				for(String key : MainData.MapYearData.keySet()){
					if(MainData.MapYearData.get(key).equals(yyyspp_temp)){
						yyyspp_key = key;
						break;
					}
				}
				// The key is split after its third character: "1121" gives "112" and "1", and the
				// default "0000" gives "000" and "0"; a key shorter than three characters would
				// make substring throw.
				DeclaresSqliteHelper.reloadLandMapColorMap(getActivity(), selected_town_key, yyyspp_key.substring(0, 3) , yyyspp_key.substring(3));
			}
			// Runs even with no town chosen; the declare listener then returns early.
			reloadDeclareMap();

		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	};



	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Log.d(TAG, "onLocationChanged" );
			if (isNeedPersonalLocation) {
				Log.w(TAG, "Go to personal location");
				// Only the first fix after the flag is set moves the camera, so later fixes leave
				// the user's panning alone.
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18.0F));
				isNeedPersonalLocation = false;
			}
			// The fix's longitude and latitude go through CoordTrans and the result is shown as
			// rounded x and y.
			LatLngTM2 moi_97tm2 = CoordTrans.LAL97_TO_TM297(location.getLongitude(), location.getLatitude());
			textView_currentLocation.setText("x: " + Math.round(moi_97tm2.longitude) + ", y: " + Math.round(moi_97tm2.latitude));
			// While recording, every fix redraws the whole recorded path; otherwise the recording
			// label is hidden.
			if(LocationRecorder.isRecording()){
				textView_PathRecording.setVisibility(View.VISIBLE);
				drawPolyline();
			}else{
				textView_PathRecording.setVisibility(View.INVISIBLE);
			}
		}
	};



	private void mapInit() {
		Log.w(TAG, "mapInit start");

		// Runs on every sized layout change, so the folder and size given to the library follow
		// the latest values.
		EzMapSetting.setup(AppDataPath, MapHeight, MapWidth, mlibEzMap);
		// Creates the folder for Log.txt when it does not exist yet.
		new File(AppDataPath).mkdirs();
		libEzMap.SetLogFile(AppDataPath + "/Log.txt");

		// Stops before touching the map when it is not ready; onMapReadyCallback runs mapInit
		// again once it is.
		if(!checkGoogleMapNull())
			return;

		// The my-location layer needs the location permission, which is asked for at the end; the
		// request answers later, and a later mapInit (each layout change runs one) enables it then.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			mGoogleMap.setMyLocationEnabled(true);
		mGoogleMap.getUiSettings().setMapToolbarEnabled(false);

		// Registered again on each mapInit; these setters replace the earlier listener.
		mGoogleMap.setOnCameraChangeListener(this);
		mGoogleMap.setOnMapClickListener(this);
		mGoogleMap.setOnMarkerClickListener(this);
		mGoogleMap.setOnInfoWindowClickListener(this);

		mGoogleMap.setInfoWindowAdapter(infoWindowAdapter);

		// Location fixes go to locationListener, which moves the camera, shows the coordinates and
		// draws the recorded path.
		MyLocation.addLocationListener(locationListener);

		mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
		mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);



		//下面註解地圖圖台初始化的設定
		mGoogleMap.getUiSettings().setCompassEnabled(true);
		mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
		mGoogleMap.getUiSettings().setCompassEnabled(true);
		mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
		mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
		mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
		mGoogleMap.getUiSettings().setTiltGesturesEnabled(false);
		mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
		mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
		mGoogleMap.getUiSettings().setZoomControlsEnabled(true);

		//以下是要求新定位權限
		if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSION_ACCESS_COARSE_LOCATION);
		}
		if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_ACCESS_FINE_LOCATION);
		}

		Log.w(TAG, "mapInit end");
	}
	/**
	 * Builds a fresh blue, 10-pixel line from the full recorded path, then removes the previous
	 * line so only one is on the map; an error while removing it is ignored.
	 */
	private void drawPolyline(){

		List<LatLng> record_list = LocationRecorder.getPath();
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.addAll(record_list);
		polylineOptions.width(10);
		polylineOptions.color(Color.BLUE);
		if(mGoogleMap != null){
			if(currentPolyline != null)
				try{
					currentPolyline.remove();
				}catch (Exception ex){}
			currentPolyline = mGoogleMap.addPolyline(polylineOptions);
		}
	}

	/**
	 * Setting the flag before switching pages makes the next location fix move the camera to the
	 * user.
	 */
	public void  switchToCurrentLocation(){
		isNeedPersonalLocation = true;
		MainActivity.tabToPage(1);
	}

	/**
	 * syyspp starts with the city key and its first three characters are the town key; the method
	 * acts only when that town's land data has been downloaded.
	 */
	public void switchWithData(String syyspp, String lndno, String yyyspp){
		Log.w(TAG, "switchWithData start");
		temp_yyyspp = yyyspp;
		String temp_town_key = syyspp.substring(0,3);
		if(new DownloadInfo(getActivity(), syyspp.substring(0,1), temp_town_key).isExistLand){
			isNeedPersonalLocation = false;
			try {
				LandMapSqliteHelper landMapSqliteHelper = LandMapSqliteHelper.getInstance(getActivity(), temp_town_key);
				// A null centre means the number was not found locally, so the old-number lookup
				// runs instead.
				LatLng latlng = landMapSqliteHelper.getCenterByLandNumber(syyspp, lndno);

				if(latlng != null){
					MainActivity.tabToPage(1);
					mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom( latlng, 18.0F));

					// SectionData is keyed by town and then by section code; a missing name falls
					// back to the code itself.
					String syyspp_name = MainData.SectionData.get(syyspp.substring(0,3)).get(syyspp);
					if(syyspp_name == null)
						syyspp_name = syyspp;

					// lndno holds four digits of main number and the rest as sub-number;
					// "01230004" becomes "123-4", and "01230000" becomes "123-0" and then "123".
					lndno = Integer.parseInt(lndno.substring(0,4)) + "-" + Integer.parseInt(lndno.substring(4)) ;
					lndno = lndno.replace("-0", "");
					// The title is what onMarkerClick checks before offering removal, and the
					// snippet's two lines, each split at the full-width colon, are what
					// onInfoWindowClick parses.
					Marker m = mGoogleMap.addMarker(new MarkerOptions().position(latlng).title("定位")
							.snippet("地段：" + syyspp_name + "\r\n" + "地號：" + lndno));
					markerList.add(m);
					// Setting the town before rebuilding the area spinner makes that town its
					// default entry.
					selected_town_key = syyspp.substring(0, 3);

					spinner_area_init();

					// Selecting the year label runs the year listener, which reloads colours and
					// the parcel layer; with no year given the layer is reloaded directly, and an
					// unknown label (position -1) reloads nothing.
					if(yyyspp != null && !yyyspp.equals("")) {
						ArrayAdapter myAdap = (ArrayAdapter) spinner_year.getAdapter();
						int postition = myAdap.getPosition(MainData.MapYearData.get(yyyspp));

						//set the default according to value
						if(postition >= 0){
							spinner_year.setSelection(postition);
						}
					}
					else
						reloadDeclareMap();
				}
				else{
					Toast.makeText(getActivity(),"查詢舊地號......",Toast.LENGTH_SHORT).show();
					// The lookup answers later through its callback, so this call returns without
					// reaching the end log.
					checkOldNumber(syyspp, lndno);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			Toast.makeText(getActivity(), "請先下載地籍圖", Toast.LENGTH_SHORT).show();
			return;
		}
		Log.w(TAG, "switchWithData end");
	}


	/**
	 * With data, the user is asked whether to retry with the old number; without it, a toast
	 * reports that the parcel cannot be located.
	 */
	private void checkOldNumber(String syyspp, String lndno) {
		ExternalAPI.checkOldNumber(syyspp, lndno, new ExternalAPI.DataCallback(){
			@Override
			public void onGetData(String sectionCode, String orgLandNo, String oldLandNo) {

				askRedirectToOldNumber(sectionCode, orgLandNo, oldLandNo);
			}

			@Override
			public void onNoData() {
				Toast.makeText(getActivity(),"無法定位地段地號",Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * On yes, switchWithData reruns with the section code and the second value from the lookup,
	 * keeping the saved year; the third value only appears in the message.
	 */
	private void askRedirectToOldNumber(final String syyspp, final String lndno, final String oldNumber) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage("該查詢地號因有異動，是否以\"異動前地號" + oldNumber + "地號\"查詢？");
		builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				switchWithData(syyspp, lndno, temp_yyyspp);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Toast.makeText(getActivity(),"無法定位地段地號",Toast.LENGTH_SHORT).show();
			}
		}).create().show();
	}

	/**
	 * Unchecking makes the declare listener drop the layer; checking again 700 ms later, from the
	 * checkbox's message queue, builds a new PolygonLayer for the current town.
	 */
	private void reloadDeclareMap(){
		Log.w(TAG,"reloadDeclareMap");
		checkBox_offline_declare.setChecked(false);
		checkBox_offline_declare.postDelayed(new Runnable() {
			@Override
			public void run() {
				checkBox_offline_declare.setChecked(true);
			}
		}, 700);
	}
	
	//=====================================================
	@Override
	public void onCameraChange(CameraPosition position) {
		Log.w(TAG, "onCameraChange");
		// The parcel layer is shown only at zoom 17 or closer with its checkbox checked; at zoom
		// 16.5, for example, it is hidden.
		if(position.zoom >= 17.0F && mLandmapLayer != null){
			if(true == checkBox_offline_declare.isChecked()){
				mLandmapLayer.show();
				Log.w(TAG, "onCameraChange show");
			}
			else{
				mLandmapLayer.hide();
				Log.w(TAG, "onCameraChange hide");
			}
		}
		else if(position.zoom < 17.0F){
			if(mLandmapLayer != null)
				mLandmapLayer.hide();
		}
	}

	//===========================================================================
	//以下是按下的坵塊查詢圖時會用到的 function
	@Override
	public void onMapClick(LatLng point) {
		// A tap's meaning depends on the active tool; with NONE it is ignored.
		switch (mapToolbarStatus) {
			case POINT:
				if (mLandmapLayer != null) {
					LatLng Google_WGS84_NE = mGoogleMap.getProjection().getVisibleRegion().latLngBounds.northeast;
					LatLng Google_WGS84_SW = mGoogleMap.getProjection().getVisibleRegion().latLngBounds.southwest;

					// The identify tolerance is four pixels of longitude: a view 0.01 degrees wide
					// at 1000 pixels gives 0.00001 per pixel and 0.00004 in all.
					double getResolution = (Google_WGS84_NE.longitude-Google_WGS84_SW.longitude)/MapWidth;
					double dimension = 4.0;
					double identify_distance = getResolution*dimension;
					mLandmapLayer.Identify(point, identify_distance);
				}
				break;
			case LINE:
				if (mCalPolylineLength != null) {
					mCalPolylineLength.AddPoint(point);
				}
				break;
			case AREA:
				if (mCalPolygonArea != null) {
					mCalPolygonArea.AddPoint(point);
				}
				break;
		}
	}

	@Override
	public boolean onMarkerClick(final Marker m) {
		// cases fall through to the next tool when its layer is missing
		switch (mapToolbarStatus){
			case POINT:
				if(mLandmapLayer!=null) {
					onMapClick(m.getPosition());
					return false;
				}
			case LINE:
				if(mCalPolylineLength!=null) {
					onMapClick(m.getPosition());
					return true;
				}
			case AREA:
				if(mCalPolygonArea!=null) {
					onMapClick(m.getPosition());
					return true;
				}
				break;
		}

		// Markers titled as in switchWithData offer removal, which drops the marker from
		// markerList as well as from the map.
		if( m.getTitle()!=null && m.getTitle().contains("定位")) {
			AlertDialog.Builder dailog = new AlertDialog.Builder(getActivity());
			dailog.setTitle("移除定位點？").setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					markerList.remove(m);
					m.remove();
				}
			}).setNegativeButton("否", null).create().show();
		}
		return true;
	}
	@Override
	public boolean onMyLocationButtonClick() {
		// Returning false keeps the map's default move to the user's location.
		return false;
	}

	/**
	 * Opens the drawer from the end edge and rebuilds the area spinner so towns downloaded since
	 * the last build appear.
	 */
	private View.OnClickListener button_layer_onclick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			drawerLayout.openDrawer(GravityCompat.END);
			spinner_area_init();
		}
	};
	private View.OnClickListener button_point_onclick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Turning the tool on clears any other tool's drawing, locks zoom and scroll so taps
			// identify parcels, and checks the declare box so a parcel layer exists; pressing it
			// again turns it off and unlocks gestures.
			if(mapToolbarStatus != MapToolbarStatus.POINT){
				mapToolbarStatus = MapToolbarStatus.POINT;
				if(mLandmapLayer != null)
					mLandmapLayer.ClearIdentify();
				if(mCalPolylineLength != null)
					mCalPolylineLength.Clear();
				if(mCalPolygonArea != null)
					mCalPolygonArea.Clear();
				mGoogleMap.getUiSettings().setZoomGesturesEnabled(false);
				mGoogleMap.getUiSettings().setScrollGesturesEnabled(false);

				Toast.makeText(getActivity(), "開啟選取功能", Toast.LENGTH_SHORT).show();
				clearnToolbarButtonBackground();
				v.setBackgroundColor(getResources().getColor(R.color.mapToolbarSelected));
				checkBox_offline_declare.setChecked(true);
			}
			else{
				mapToolbarStatus = MapToolbarStatus.NONE;
				if(mLandmapLayer != null)
					mLandmapLayer.ClearIdentify();
				if(mCalPolylineLength != null)
					mCalPolylineLength.Clear();
				if(mCalPolygonArea != null)
					mCalPolygonArea.Clear();
				mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
				mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
				Toast.makeText(getActivity(), "關閉選取功能", Toast.LENGTH_SHORT).show();
				clearnToolbarButtonBackground();
			}

		}
	};
	private View.OnClickListener button_line_onclick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			if(mapToolbarStatus != MapToolbarStatus.LINE){
				// The length calculator is created on first use and reused afterwards.
				if(mCalPolylineLength == null)
					mCalPolylineLength = new CalPolylineLength(getActivity(), mGoogleMap);
				if(mLandmapLayer != null)
					mLandmapLayer.ClearIdentify();
				if(mCalPolylineLength != null)
					mCalPolylineLength.Clear();
				if(mCalPolygonArea != null)
					mCalPolygonArea.Clear();
				mapToolbarStatus = MapToolbarStatus.LINE;
				checkBox_offline_declare.setChecked(true);
				mGoogleMap.getUiSettings().setZoomGesturesEnabled(false);
				mGoogleMap.getUiSettings().setScrollGesturesEnabled(false);
				Toast.makeText(getActivity(), "計算長度", Toast.LENGTH_SHORT).show();
				clearnToolbarButtonBackground();
				v.setBackgroundColor(getResources().getColor(R.color.mapToolbarSelected));
			}
			else{
				mapToolbarStatus = MapToolbarStatus.NONE;
				mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
				mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
				if(mLandmapLayer != null)
					mLandmapLayer.ClearIdentify();
				if(mCalPolylineLength != null)
					mCalPolylineLength.Clear();
				if(mCalPolygonArea != null)
					mCalPolygonArea.Clear();
				Toast.makeText(getActivity(), "關閉計算長度功能", Toast.LENGTH_SHORT).show();
				clearnToolbarButtonBackground();
			}
		}
	};

	private View.OnClickListener button_clear_onclick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Only markers kept in markerList are removed; drawings from the tools stay.
			for (Marker m: markerList){
				try {
					m.remove();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			markerList.clear();
		}
	};


	private View.OnClickListener button_area_onclick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			if(mapToolbarStatus != MapToolbarStatus.AREA){
				mapToolbarStatus = MapToolbarStatus.AREA;
				// The area calculator is created on first use and reused afterwards.
				if(mCalPolygonArea == null)
					mCalPolygonArea = new CalPolygonArea(getActivity(), mGoogleMap);
				if(mLandmapLayer != null)
					mLandmapLayer.ClearIdentify();
				if(mCalPolylineLength != null)
					mCalPolylineLength.Clear();
				if(mCalPolygonArea != null)
					mCalPolygonArea.Clear();

				mGoogleMap.getUiSettings().setZoomGesturesEnabled(false);
				mGoogleMap.getUiSettings().setScrollGesturesEnabled(false);
				checkBox_offline_declare.setChecked(true);
				Toast.makeText(getActivity(), "計算面積", Toast.LENGTH_SHORT).show();
				clearnToolbarButtonBackground();
				v.setBackgroundColor(getResources().getColor(R.color.mapToolbarSelected));
			}
			else{
				mapToolbarStatus = MapToolbarStatus.NONE;
				mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
				mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
				if(mLandmapLayer != null)
					mLandmapLayer.ClearIdentify();
				if(mCalPolylineLength != null)
					mCalPolylineLength.Clear();
				if(mCalPolygonArea != null)
					mCalPolygonArea.Clear();
				Toast.makeText(getActivity(), "關閉計算面積功能", Toast.LENGTH_SHORT).show();
				clearnToolbarButtonBackground();
			}

		}
	};

	@Override
	public void onInfoWindowClick(final Marker m) {
		Log.w(TAG, "onInfoWindowClick");
		String snippet = m.getSnippet();
		final String sectionName = snippet.split("\r\n")[0].split("：")[1];
		String sectionNumber = snippet.split("\r\n")[1].split("：")[1];
		// The displayed number goes through MyUtility.fullLandNumber before it is used for
		// lookups.
		sectionNumber = MyUtility.fullLandNumber(sectionNumber);
		final String sectionNumber_mod = sectionNumber;
		// Maps the section name back to its code, null when the name is unknown.
		final String sectionName_mod = MainData.InverseSectionData.get(sectionName);


		Log.w(TAG, "Info window with sectionName =  " + sectionName_mod + ", section Number = " + sectionNumber_mod);
		// Both search actions refuse unknown names or numbers by throwing into their own catch,
		// which shows a toast.
		DialogInterface.OnClickListener onSectionSearch = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				try {
					Log.w(TAG, "onSectionSearchClick sectionName =  " + sectionName_mod + ", section Number = " + sectionNumber_mod);
					if(sectionName_mod==null ||sectionNumber_mod == null) {
						throw new Exception();
					} else {
						SearchMainFragment.getInstance().switchToSectionSearchWith(sectionName_mod, sectionNumber_mod);
					}
				}catch(Exception ex){
					ex.printStackTrace();
					Toast.makeText(getActivity(), "無法識別的地段地號", Toast.LENGTH_SHORT).show();
				}
			}
		};

		DialogInterface.OnClickListener onAddBasicInspect = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				try {
					Log.w(TAG, "onAddBasicInspectClick sectionName =  " + sectionName_mod + ", section Number = " + sectionNumber_mod);
					if(sectionName_mod==null ||sectionNumber_mod == null) {
						throw new Exception();
					} else {
						SearchMainFragment.getInstance().switchToAddBasicInspect(sectionName_mod, sectionNumber_mod);
					}
				}catch(Exception ex){
					ex.printStackTrace();
					Toast.makeText(getActivity(), "無法識別的地段地號", Toast.LENGTH_SHORT).show();
				}
			}
		};
		DialogInterface.OnClickListener onAreaQuery = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				// The answer arrives through the callback; an area above zero is shown with its
				// unit, anything else shows the not-found text.
				ExternalAPI.getArea(sectionName_mod, sectionNumber_mod, new ExternalAPI.AreaCallback() {
					@Override
					public void onGetArea(double area) {
						String sectionText = sectionName + " " + sectionNumber_mod + "\n";
						String showMsg = "";
						if(area>0)
							showMsg = sectionText + area + " 公頃";
						else
							showMsg = sectionText + "查無本筆面積";

						AlertDialog.Builder dailog = new AlertDialog.Builder(getActivity());
						dailog.setTitle("查詢土地面積").setMessage(showMsg).setPositiveButton("確定", null).create().show();
					}
				});
			}
		};


		// Basic accounts get no section search button, only the inspection and area actions.
		if(AccountPermission.isBasicAccount()){

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("請選擇動作")
					.setNegativeButton("新增簡易勘查", onAddBasicInspect)
					.setNeutralButton("查詢土地面積", onAreaQuery);
			builder.create().show();

		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("請選擇動作")
					.setPositiveButton("地段地號查詢", onSectionSearch)
					.setNegativeButton("新增簡易勘查", onAddBasicInspect)
					.setNeutralButton("查詢土地面積", onAreaQuery);
			builder.create().show();
		}
	}

	//一般的就很簡單的小視窗
	GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
		@Override
		public View getInfoWindow(Marker marker) {
			// Returning null keeps the default window frame and fills it from getInfoContents.
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {

			Log.w(TAG, "getInfoContents");

			View view = getActivity().getLayoutInflater().inflate(R.layout.view_marker_infowindow, null);
			TextView tviewTitle = (TextView) view.findViewById(R.id.tviewTitle);

			// An empty title or snippet hides its text view instead of leaving a blank row.
			if (marker.getTitle() != null && marker.getTitle().trim().length() > 0) {
				tviewTitle.setText(marker.getTitle());
			} else
				tviewTitle.setVisibility(View.GONE);
			TextView tviewSnippet = (TextView) view.findViewById(R.id.tviewSnippet);
			if(marker.getSnippet()!=null && marker.getSnippet().trim().length()>0)
				tviewSnippet.setText(marker.getSnippet());
			else
				tviewSnippet.setVisibility(View.GONE);

			return view;
		}
	};

	/**
	 * The four base-layer boxes act as one choice: checking one unchecks the others, and
	 * setChecked runs a listener only on a real change, so an already unchecked box is left alone.
	 */
	private CompoundButton.OnCheckedChangeListener checkbox_map_listener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton button, boolean ischecked) {
			if (mGoogleMap == null) {
				Toast.makeText(getActivity(), "GoogleMap not ready.", Toast.LENGTH_LONG);
			} else {
				if(button.equals(checkBox_online_map)) {
					if (ischecked) {
						checkBox_offline_map.setChecked(false);
						checkBox_offline_satellite.setChecked(false);
						checkBox_online_satellite.setChecked(false);
						mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						Log.w(TAG, "setMapType(GoogleMap.MAP_TYPE_NORMAL)");
					} else {
						// Unchecking the online map leaves no Google base map showing.
						mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
						Log.w(TAG, "setMapType(GoogleMap.MAP_TYPE_NONE)");
					}
				}
				else{
					if (ischecked) {
						checkBox_online_map.setChecked(false);
						checkBox_offline_satellite.setChecked(false);
						checkBox_online_satellite.setChecked(false);

						// The town's map tile file is opened on the first check after a removal;
						// this needs selected_town_key to be set.
						if (mOfflineMapTileProvider == null) {
							mOfflineMapTileProvider = new OfflineTileProvider(getActivity(), AppDataPath, selected_town_key.toLowerCase() + "m.mbtiles");
							mOfflineMapTileProvider.SetUrlType(0, "png");
							mOfflineMapTileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(mOfflineMapTileProvider));
						}

						mOfflineMapTileOverlay.setVisible(true);

					} else {
						// Removing the overlay and dropping both references makes the next check
						// reopen the file, which is how a town change reloads tiles.
						mOfflineMapTileOverlay.setVisible(false);
						mOfflineMapTileOverlay.remove();
						mOfflineMapTileOverlay = null;
						mOfflineMapTileProvider = null;
						System.gc();
					}
				}
			}
		}
	};
	/**
	 * Does nothing until a town is chosen; unchecking drops the layer so the next check builds a
	 * new one for the current town.
	 */
	private CompoundButton.OnCheckedChangeListener checkbox_declare_listener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton button, boolean ischecked) {
			if(button.equals(checkBox_offline_declare)){
				if(selected_town_key==null)
					return;
				if (mLandmapLayer == null) {
					mLandmapLayer = new PolygonLayer(getActivity(), mGoogleMap);
				}
				if (ischecked) {
					mLandmapLayer.show();
				} else {
					mLandmapLayer.hide();
					mLandmapLayer.ClearIdentify();
					mLandmapLayer = null;
				}
			}
		}
	};
	/**
	 * Same exclusive choice as checkbox_map_listener, with satellite map type online and the
	 * town's satellite tile file offline.
	 */
	private CompoundButton.OnCheckedChangeListener checkbox_satellite_listener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton button, boolean ischecked) {
			if (mGoogleMap == null) {
				Toast.makeText(getActivity(), "GoogleMap not ready.", Toast.LENGTH_LONG);
			} else {
				if(button.equals(checkBox_online_satellite)){
					if (ischecked) {
						checkBox_offline_satellite.setChecked(false);
						checkBox_offline_map.setChecked(false);
						checkBox_online_map.setChecked(false);
						mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						Log.w(TAG, "setMapType(GoogleMap.MAP_TYPE_SATELLITE)");
					} else {
						mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
						Log.w(TAG, "setMapType(GoogleMap.MAP_TYPE_NONE)");
					}
				}
				else{
					if (ischecked) {

						checkBox_online_satellite.setChecked(false);
						checkBox_offline_map.setChecked(false);
						checkBox_online_map.setChecked(false);

						if (mOfflineSatelliteTileProvider == null) {
							// Opened on the first check after a removal; this needs
							// selected_town_key to be set.
							mOfflineSatelliteTileProvider = new OfflineTileProvider(getActivity(), AppDataPath, selected_town_key.toLowerCase() + ".mbtiles");
							mOfflineSatelliteTileProvider.SetUrlType(1, "jpg");
							mOfflineSatelliteTileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(mOfflineSatelliteTileProvider));
						}
						mOfflineSatelliteTileOverlay.setVisible(true);

					} else {
						// Dropping both references makes the next check reopen the file for the
						// current town.
						mOfflineSatelliteTileOverlay.setVisible(false);
						mOfflineSatelliteTileOverlay.remove();
						mOfflineSatelliteTileOverlay = null;
						mOfflineSatelliteTileProvider = null;
						System.gc();
					}
				}
			}
		}
	};

	/**
	 * Resets the three tool buttons before the caller highlights the chosen one; the clear button
	 * is not touched.
	 */
	private void clearnToolbarButtonBackground(){
		// Fully transparent, clearing the selected highlight.
		button_area.setBackgroundColor(Color.TRANSPARENT);
		button_line.setBackgroundColor(Color.TRANSPARENT);
		button_point.setBackgroundColor(Color.TRANSPARENT);
	}


}
