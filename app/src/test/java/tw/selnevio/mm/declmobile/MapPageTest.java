/*
 * Robolectric tests of the map page, driven as a user would drive it. The setup logs in as town01,
 * downloads every file for 豐原區 (B01) from the download page, switches to the map tab and takes
 * that page's GoogleMap. Helpers open the layer drawer, pick spinner items by label, move the
 * camera, tap map pixels, read back fill colours, marker snippets and dialogs, and feed GPS fixes
 * through the LocationManager shadow. The jobs group covers what a user does. The last group
 * checks the rules those jobs rest on, partly through static state such as DeclareColorMap's maps
 * and MyLocation.
 */
package tw.selnevio.mm.declmobile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.PolyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import tw.selnevio.fcu.lib.libEzMap;
import tw.selnevio.mm.declmobile.data.DeclareColorMap;
import tw.selnevio.mm.declmobile.data.MyLocation;
import tw.selnevio.mm.declmobile.database.DeclaresSqliteHelper;
import tw.selnevio.mm.declmobile.download.DownloadInfo;
import tw.selnevio.mm.declmobile.map.MapMainFragment;
import tw.selnevio.mm.declmobile.search.MapButtonAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.selnevio.mm.declmobile.Host.idle;
import static tw.selnevio.mm.declmobile.Host.mapFragment;

/** The map page of town01, 豐原區 (B01) downloaded through the download page. */
@RunWith(RobolectricTestRunner.class)
public class MapPageTest {
    /**
     * The current year in the Minguo reckoning, the Gregorian year minus 1911. Period labels and
     * keys therefore follow the test machine's clock.
     */
    private static final String SYY = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1911);
    /**
     * The labels the period spinner shows for the first and second periods of that year, for
     * example SYY followed by "年/第1期".
     */
    private static final String PERIOD_1 = SYY + "年/第1期", PERIOD_2 = SYY + "年/第2期";
    /** Centres of the seed parcels 豐原段 1, 2, 3, 3-1 and 翁社段 123, 124 (TWD67 TM2, 40 m x 50 m each). */
    private static final LatLng P1 = tm2(221520, 2682725), P2 = tm2(221560, 2682725), P3 = tm2(221600, 2682725),
            P3_1 = tm2(221640, 2682725), P123 = tm2(221520, 2682775), P124 = tm2(221560, 2682775);
    /**
     * Set afresh by the setup for every test. map is the map page's GoogleMap, and fixes counts
     * the GPS fixes sent so far.
     */
    private MainActivity activity;
    private DownloadInfo town;
    private GoogleMap map;
    private int fixes;

    @Before
    public void downloadTheTownAndShowTheMap() throws Exception {
        Host.freshServer();
        // Grants both location permissions before login, so that the page's location feed can take
        // the fixes that fix() sends.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Host.loginAs("town01", "town01pw");
        town = new DownloadInfo(activity, "B", "B01");
        // The download-all button on row 0 fetches five B01 files: declarations, inspections, land
        // map, map and satellite. The setup waits until all five exist.
        download(0, R.id.row_download_all, () -> town.declareFile.exists() && town.inspectFile.exists() && town.landFile.exists()
                && town.mapFile.exists() && town.satelliteFile.exists());
        // The map page is tab 1; Host.map then returns that page's GoogleMap.
        MainActivity.tabToPage(1);
        map = Host.map(activity);
    }

    // ----- the page -----

    private void download(int row, int button, java.util.function.BooleanSupplier done) {
        // The download page is tab 2. Its list adapter is set later, so the test waits for it
        // before asking for a row.
        MainActivity.tabToPage(2);
        ListView list = (ListView) Host.page(activity, 2).findViewById(R.id.listView);
        Host.waitUntil(() -> list.getAdapter() != null, 2000);
        // Builds the row's view from the adapter, presses the given button on it, and then
        // Host.confirm() answers the dialog that follows.
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
        Host.confirm();
        // A download counts as finished when the caller's check holds and the latest dialog no
        // longer shows, within 30000 ms.
        assertTrue(Host.waitUntil(() -> done.getAsBoolean() && !ShadowDialog.getLatestDialog().isShowing(), 30000));
    }

    private View page() {
        return Host.page(activity, 1);
    }

    private CheckBox box(int id) {
        return (CheckBox) page().findViewById(id);
    }

    /**
     * A fixed pause: the condition never holds, so the wait always runs its full length.
     */
    private static void settle(long millis) {
        Host.waitUntil(() -> false, millis);
    }

    private void click(int id) {
        page().findViewById(id).performClick();
        // Each click is followed by idle(), so the next check sees the work the click posted.
        idle();
    }

    /** Opens the layer drawer, whose area spinner then lists the downloaded towns. */
    private void layers() {
        click(R.id.toolbar_btn_layer);
        // The 200 ms pause lets the drawer fill its spinners before they are read.
        settle(200);
    }

    private void select(int spinner, String item) {
        Spinner view = (Spinner) page().findViewById(spinner);
        // Picks the item by label rather than by position. The assert fails the test when the
        // label is missing, and the 300 ms pause lets the change take effect.
        for (int i = 0; i < view.getCount(); i++) if (view.getItemAtPosition(i).equals(item)) view.setSelection(i);
        assertEquals(item, view.getSelectedItem());
        settle(300);
    }

    private List<String> items(int spinner) {
        Spinner view = (Spinner) page().findViewById(spinner);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) items.add((String) view.getItemAtPosition(i));
        return items;
    }

    /** Moves the camera as a gesture would, and waits for the parcel layer's loads. */
    private void camera(LatLng target, float zoom) {
        // Moves the camera without a touch. The 1500 ms pause is the time allowed for the parcel
        // layer to load around the new view.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        settle(1500);
    }

    /** A tap on the map view at the position. */
    private void tap(LatLng at) {
        // Projects the position to map-view pixels, so the tap goes through the same touch
        // handling as a finger would.
        Point p = map.getProjection().toScreenLocation(at);
        tapPixel(p.x, p.y);
    }

    private void tapPixel(float x, float y) {
        View view = mapFragment().getView();
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same pixel, 20 ms apart, sent straight to the fragment's view,
        // read as a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The fill colour of the visible polygon at the position, or null when none is there. */
    private Integer fill(LatLng at) {
        Integer found = null;
        for (Polygon polygon : map.getPolygons())
            if (polygon.isVisible() && PolyUtil.containsLocation(at, polygon.getPoints(), false)) found = polygon.getFillColor();
        return found;
    }

    private List<String> snippets() {
        List<String> found = new ArrayList<>();
        for (Marker marker : map.getMarkers()) if (marker.isVisible()) found.add(marker.getSnippet());
        return found;
    }

    private Marker located() {
        // The locate marker is the first one titled 定位. When there are several, only the first is
        // returned.
        for (Marker marker : map.getMarkers()) if ("定位".equals(marker.getTitle())) return marker;
        return null;
    }

    /** Taps the marker's info window, and returns the dialog of actions it opens. */
    private AlertDialog infoWindow(Marker marker) {
        marker.showInfoWindow();
        idle();
        ViewGroup view = (ViewGroup) mapFragment().getView();
        // After the info window is shown, the map view's last child is clicked as the info window;
        // the click must open the action dialog titled 請選擇動作.
        view.getChildAt(view.getChildCount() - 1).performClick();
        idle();
        AlertDialog actions = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("請選擇動作", shadowOf(actions).getTitle().toString());
        return actions;
    }

    private static AlertDialog pressAndAwaitDialog(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Waits up to 10000 ms for an alert dialog other than the one pressed, so the dialog just
        // pressed is never returned again.
        assertTrue(Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 10000));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    private int colour(int id) {
        // Resolves a colour resource to the ARGB value that polygon fills are compared with.
        return activity.getResources().getColor(id);
    }

    /**
     * Converts TWD67 TM2 metres (3828) to a LatLng, swapping the pair because Sridtransform
     * returns longitude first. For example, P1's 221520, 2682725 is the centre of the 40 m by 50 m
     * parcel whose south-west corner is 221500, 2682700.
     */
    private static LatLng tm2(double x, double y) {
        double[] p = libEzMap.Sridtransform(3828, 4326, x, y);
        return new LatLng(p[1], p[0]);
    }

    private void fix(LatLng at) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at.latitude);
        location.setLongitude(at.longitude);
        location.setTime(System.currentTimeMillis());
        // fixes ten seconds apart: the feed's request drops those that come sooner
        location.setElapsedRealtimeNanos(++fixes * 10_000_000_000L);
        // The first fix has elapsed time 1 × 10^10 ns (10 s), the second 2 × 10^10 ns, and so on,
        // counting across the whole test.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // The fix counts as taken only once MyLocation reports its exact latitude, within 2000 ms.
        // A dropped fix fails here.
        assertTrue(Host.waitUntil(() -> MyLocation.getLocation() != null && MyLocation.getLocation().getLatitude() == at.latitude, 2000));
    }

    // ----- the jobs -----

    @Test
    public void baseLayersSwitchTheMapTypeAndOfflineOnesShowTheTownsTiles() throws Exception {
        layers();
        // The online map is ticked at the start. Online map and online satellite exclude each
        // other and switch the map type directly.
        assertTrue(box(R.id.map_menu_checkbox_map_online).isChecked());
        click(R.id.map_menu_checkbox_satellite_online);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertFalse(box(R.id.map_menu_checkbox_map_online).isChecked());
        click(R.id.map_menu_checkbox_map_online);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertFalse(box(R.id.map_menu_checkbox_satellite_online).isChecked());

        // zoom 19 is not in the downloaded file: its tiles come from the tile host and are kept
        camera(P1, 19);
        // An offline base layer sets the map type to NONE, unticks the online map, and adds a
        // single tile overlay.
        click(R.id.map_menu_checkbox_map_offline);
        assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
        assertFalse(box(R.id.map_menu_checkbox_map_online).isChecked());
        assertEquals(1, map.getTileOverlays().size());
        assertTrue(map.awaitTiles(20000));
        // After the tiles load, the town's map file has tiles at zoom 19, so tiles fetched from
        // the host are written into that file.
        assertTrue(tiles(town.mapFile.getPath(), 19) > 0);

        // The offline satellite layer replaces the offline map rather than joining it: the map
        // still has one overlay, and its tiles land in the satellite file.
        click(R.id.map_menu_checkbox_satellite_offline);
        assertFalse(box(R.id.map_menu_checkbox_map_offline).isChecked());
        assertEquals(1, map.getTileOverlays().size());
        assertTrue(map.awaitTiles(20000));
        assertTrue(tiles(town.satelliteFile.getPath(), 19) > 0);
        // Unticking the offline layer that is checked removes its overlay, leaving none.
        click(R.id.map_menu_checkbox_satellite_offline);
        assertTrue(map.getTileOverlays().isEmpty());
    }

    /**
     * Counts the tiles at one zoom in an MBTiles file, closing the database even when the query
     * fails.
     */
    private static int tiles(String file, int zoom) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY);
        try {
            android.database.Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM tiles WHERE zoom_level = ?", new String[]{"" + zoom});
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        } finally {
            db.close();
        }
    }

    @Test
    public void areaSpinnerPicksTheTownAndPeriodSpinnerColoursItsParcels() {
        // Row 1, 潭子區 (B02), gets only its land map, so the area spinner then offers two towns with
        // different sets of files.
        download(1, R.id.row_download_land, () -> new DownloadInfo(activity, "B", "B02").landFile.exists());
        MainActivity.tabToPage(1);
        layers();
        // Compared as sets, so the spinner's order is not part of the check.
        assertEquals(new HashSet<>(Arrays.asList("臺中市豐原區", "臺中市潭子區")), new HashSet<>(items(R.id.spinner_area)));
        select(R.id.spinner_area, "臺中市豐原區");
        // B01 has all its files, so both offline base layers can be ticked.
        assertTrue(box(R.id.map_menu_checkbox_map_offline).isEnabled() && box(R.id.map_menu_checkbox_satellite_offline).isEnabled());
        camera(P1, 18);
        select(R.id.spinner_year, PERIOD_2);
        // In period 2, P1's parcel turns mapGreen. P3's polygon is drawn with fill 0, which is
        // fully transparent, so it has no colour.
        assertTrue(Host.waitUntil(() -> Integer.valueOf(colour(R.color.mapGreen)).equals(fill(P1)), 5000));
        assertEquals(Integer.valueOf(0), fill(P3));
        select(R.id.spinner_year, PERIOD_1);
        // 豐原段 3's replant, inspected yesterday
        assertTrue(Host.waitUntil(() -> Integer.valueOf(colour(R.color.mapOrange)).equals(fill(P3)), 5000));

        // 潭子區 has its land map only
        select(R.id.spinner_area, "臺中市潭子區");
        // With only B02's land map present, both offline base layers are disabled while the parcel
        // layer stays enabled.
        assertFalse(box(R.id.map_menu_checkbox_map_offline).isEnabled());
        assertFalse(box(R.id.map_menu_checkbox_satellite_offline).isEnabled());
        assertTrue(box(R.id.map_menu_checkbox_declare_offline).isEnabled());
        // Centres on 潭子段 5 at TM2 220020, 2678325 and waits for its label.
        camera(tm2(220020, 2678325), 18);
        assertTrue(Host.waitUntil(() -> snippets().contains("地段：潭子段\r\n地號：5"), 5000));
    }

    @Test
    public void anotherTownKeepsTheOfflineMapFromItsOwnFile() {
        download(1, R.id.row_download_map, () -> new DownloadInfo(activity, "B", "B02").mapFile.exists());
        MainActivity.tabToPage(1);
        layers();
        select(R.id.spinner_area, "臺中市豐原區");
        click(R.id.map_menu_checkbox_map_offline);
        // Keeps B01's tile provider so it can be compared after the town changes.
        Object b01 = map.getTileOverlays().get(0).getTileProvider();
        select(R.id.spinner_area, "臺中市潭子區");
        // Changing town keeps the offline map ticked and the single overlay, but its provider is a
        // different object, for B02's own file.
        assertTrue(box(R.id.map_menu_checkbox_map_offline).isChecked());
        assertEquals(1, map.getTileOverlays().size());
        assertNotSame(b01, map.getTileOverlays().get(0).getTileProvider());
    }

    @Test
    public void parcelLayerDrawsTheColouredParcelsAroundTheCameraFromZoom17() {
        layers();
        select(R.id.spinner_year, PERIOD_1);
        camera(P1, 18);
        // The wait is on P124, on the upper row of parcels, as the sign that the layer has
        // finished loading around P1.
        assertTrue(Host.waitUntil(() -> fill(P124) != null, 5000));
        assertEquals(Integer.valueOf(colour(R.color.mapOrange)), fill(P1));
        // 豐原段 2 has no declaration, so its polygon is drawn with the transparent fill 0.
        assertEquals(Integer.valueOf(0), fill(P2));
        assertEquals(Integer.valueOf(colour(R.color.mapOrange)), fill(P3));
        assertEquals(Integer.valueOf(colour(R.color.mapPurple)), fill(P123));
        assertTrue(snippets().contains("地段：翁社段\r\n地號：124"));

        // Below zoom 17 the layer shows no polygon at P1 and no labels. At 17 the parcels come
        // back with their colours.
        camera(P1, 16);
        assertNull(fill(P1));
        assertTrue(snippets().isEmpty());
        camera(P1, 17);
        assertEquals(Integer.valueOf(colour(R.color.mapOrange)), fill(P1));
        // Unticking the parcel layer hides its polygons and labels at a zoom where they would
        // otherwise show.
        click(R.id.map_menu_checkbox_declare_offline);
        assertNull(fill(P1));
        assertTrue(snippets().isEmpty());
    }

    @Test
    public void pointToolIdentifiesTheTappedParcelWithGesturesLocked() {
        layers();
        camera(P1, 18);
        click(R.id.toolbar_btn_point);
        // While the point tool is active its button shows mapToolbarSelected and both zoom and
        // scroll gestures are off, so a tap can only identify.
        assertEquals(colour(R.color.mapToolbarSelected), ((ColorDrawable) page().findViewById(R.id.toolbar_btn_point).getBackground()).getColor());
        assertFalse(map.getUiSettings().isZoomGesturesEnabled() || map.getUiSettings().isScrollGesturesEnabled());
        // The parcel layer is ticked while the point tool is in use.
        assertTrue(box(R.id.map_menu_checkbox_declare_offline).isChecked());
        int red = android.graphics.Color.parseColor("#FF5555");
        tap(P2);
        // The tapped parcel 豐原段 2 turns #FF5555 and its label shows.
        assertEquals(Integer.valueOf(red), fill(P2));
        assertTrue(snippets().contains("地段：豐原段\r\n地號：2"));

        // another tool, or the point tool again, leaves no identified parcel behind
        click(R.id.toolbar_btn_line);
        // Choosing the line tool returns P2 to the transparent fill and sets the point button's
        // background colour to 0.
        assertEquals(Integer.valueOf(0), fill(P2));
        assertEquals(0, ((ColorDrawable) page().findViewById(R.id.toolbar_btn_point).getBackground()).getColor());
        // Pressing the point tool a second time turns it off. The highlight on P1 goes, and zoom
        // and scroll gestures come back.
        click(R.id.toolbar_btn_point);
        tap(P1);
        click(R.id.toolbar_btn_point);
        assertFalse(Integer.valueOf(red).equals(fill(P1)));
        assertTrue(map.getUiSettings().isZoomGesturesEnabled() && map.getUiSettings().isScrollGesturesEnabled());
    }

    @Test
    public void lineAndAreaToolsMeasureWhatIsTapped() {
        layers();
        camera(P1, 18);
        // the corners of 豐原段 1: 50 m up its west side, 40 m along its north side; 0.2 公頃 in all
        LatLng sw = tm2(221500, 2682700), nw = tm2(221500, 2682750), ne = tm2(221540, 2682750), se = tm2(221540, 2682700);
        // Three taps up the west side (50 m) and along the north side (40 m) give 90 m, within 1
        // m.
        click(R.id.toolbar_btn_line);
        tap(sw);
        tap(nw);
        tap(ne);
        assertEquals(90, measure("公尺"), 1);
        // labels() removes the parcel layer's markers from the count, leaving the line tool's own
        // two markers.
        assertEquals(2, map.getMarkers().size() - labels());

        click(R.id.toolbar_btn_area);
        // Switching to the area tool removes the line tool's markers.
        assertEquals(0, map.getMarkers().size() - labels());
        tap(sw);
        tap(nw);
        // a side is no area yet, and another tool leaves nothing of it
        click(R.id.toolbar_btn_point);
        // Two taps make no area yet. Switching to the point tool removes those markers, and no
        // polyline is left.
        assertEquals(0, map.getMarkers().size() - labels());
        assertTrue(map.getPolylines().isEmpty());
        click(R.id.toolbar_btn_area);
        tap(sw);
        tap(nw);
        tap(ne);
        tap(se);
        // Four corners of the 40 m by 50 m parcel enclose 2000 m², which is 0.2 公頃; the allowed
        // error is 0.004.
        assertEquals(0.2, measure("公頃"), 0.004);
    }

    /** The figure of the tool's result marker. */
    private double measure(String unit) {
        // Takes the last visible marker whose snippet ends in the unit and is longer than three
        // characters, then parses the text before the unit. For example, "90.00公尺" gives 90.0. The
        // assert fails when no marker qualifies.
        String result = null;
        for (Marker marker : map.getMarkers())
            if (marker.isVisible() && marker.getSnippet().endsWith(unit) && marker.getSnippet().length() > 3) result = marker.getSnippet();
        assertNotNull(result);
        return Double.parseDouble(result.replace(unit, ""));
    }

    /** The parcel layer's labels on the map. */
    private int labels() {
        int count = 0;
        // Counts every marker whose snippet starts with the section label, whether visible or not,
        // to subtract them from the marker count.
        for (Marker marker : map.getMarkers()) if (marker.getSnippet() != null && marker.getSnippet().startsWith("地段：")) count++;
        return count;
    }

    @Test
    public void locateGoesToTheParcelOrItsOldNumberAndItsMarkerCanBeRemoved() {
        // a town whose land map is not here
        MapMainFragment.getInstance().switchWithData("B020001", "00050000", null);
        // Locating in B02 before its land map is downloaded only produces a toast asking for the
        // land map.
        assertEquals("請先下載地籍圖", ShadowToast.getTextOfLatestToast());
        // After the download, the drawer is left on 潭子區 and period 1 and the search tab is shown.
        // The locate below therefore has to switch the area and tab back itself.
        download(1, R.id.row_download_land, () -> new DownloadInfo(activity, "B", "B02").landFile.exists());
        MainActivity.tabToPage(1);
        layers();
        select(R.id.spinner_area, "臺中市潭子區");
        select(R.id.spinner_year, PERIOD_1);
        MainActivity.tabToPage(0);
        idle();

        // 豐原段 5 is the new number of 3-1, which the land map still has
        MapMainFragment.getInstance().switchWithData("B010001", "00050000", SYY + "1");
        // 豐原段 5 is not in the land map, so a toast reports a search for the old number, and a
        // dialog, within 10000 ms, offers 3-1 instead. The third argument SYY + "1" selects period
        // 1.
        assertEquals("查詢舊地號......", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.waitUntil(() -> "該查詢地號因有異動，是否以\"異動前地號3-1地號\"查詢？".equals(
                "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000));
        // Confirming locates 3-1. The map page shows, the 定位 marker carries 3-1's label, the
        // camera centres on it, and the area spinner is back on 豐原區.
        Host.confirm();
        assertTrue(page().isShown());
        Marker marker = located();
        assertEquals("地段：豐原段\r\n地號：3-1", marker.getSnippet());
        assertEquals(marker.getPosition(), map.getCameraPosition().target);
        assertEquals("臺中市豐原區", ((Spinner) page().findViewById(R.id.spinner_area)).getSelectedItem());
        assertTrue(Host.waitUntil(() -> Integer.valueOf(colour(R.color.mapYellow)).equals(fill(P3_1)), 5000));
        // A second locate, with SYY + "2", selects PERIOD_2 in the period spinner, where P1 is
        // mapGreen.
        MapMainFragment.getInstance().switchWithData("B010001", "00010000", SYY + "2");
        assertEquals(PERIOD_2, ((Spinner) page().findViewById(R.id.spinner_year)).getSelectedItem());
        assertTrue(Host.waitUntil(() -> Integer.valueOf(colour(R.color.mapGreen)).equals(fill(P1)), 5000));

        // without the parcel layer's labels over it, a tap on the marker offers its removal
        click(R.id.map_menu_checkbox_declare_offline);
        // Each locate adds its own 定位 marker. Removing the one for 3-1 leaves the one for 豐原段 1,
        // and the clear button removes that one as well.
        tap(marker.getPosition());
        AlertDialog remove = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("移除定位點？", shadowOf(remove).getTitle().toString());
        Host.confirm();
        assertEquals("地段：豐原段\r\n地號：1", located().getSnippet());
        click(R.id.toolbar_btn_clear);
        assertNull(located());
        // A number that cannot be placed ends in the cannot-locate toast. The toast can follow a
        // lookup, so the test waits up to 10000 ms for it.
        MapMainFragment.getInstance().switchWithData("B010001", "00090000", null);
        assertTrue(Host.waitUntil(() -> "無法定位地段地號".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void locatedParcelsInfoWindowSearchesAddsABasicInspectionOrTellsTheArea() {
        // Locates 翁社段 123 (section B010002, number 01230000) and then works the three buttons of
        // its info window in turn.
        MapMainFragment.getInstance().switchWithData("B010002", "01230000", null);
        // The neutral button shows the parcel's section name, full number and area; 0.2 公頃 matches
        // its 40 m by 50 m.
        AlertDialog area = pressAndAwaitDialog(infoWindow(located()), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("查詢土地面積", shadowOf(area).getTitle().toString());
        assertEquals("翁社段 01230000\n0.2 公頃", shadowOf(area).getMessage().toString());

        // The positive button switches to the search tab's section page, which counts one rent for
        // the parcel.
        infoWindow(located()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitUntil(() -> Host.page(activity, 0).isShown(), 2000));
        View section = activity.getFragmentManager().findFragmentByTag(tw.selnevio.mm.declmobile.search.SearchMainFragment.FRAG_SECTION_MAIN).getView();
        assertTrue(section.isShown());
        assertTrue(Host.waitUntil(() -> "1".equals(((TextView) section.findViewById(R.id.textView_count_rent)).getText().toString()), 10000));

        MainActivity.tabToPage(1);
        // Back on the map, the negative button opens the basic inspection page filled with 翁社段 and
        // 01230000.
        infoWindow(located()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        View basic = activity.getFragmentManager().findFragmentByTag(tw.selnevio.mm.declmobile.search.SearchMainFragment.FRAG_BASIC_INSPECT_MAIN).getView();
        assertTrue(basic.isShown());
        assertEquals("翁社段", ((TextView) basic.findViewById(R.id.button_select_section)).getText().toString());
        assertEquals("01230000", ((TextView) basic.findViewById(R.id.editText_location_number)).getText().toString());
    }

    @Test
    public void positionFixesMoveTheCameraOnceShowTm2AndDrawTheRecordedRoute() {
        LatLng first = new LatLng(24.25, 120.72), second = new LatLng(24.251, 120.721);
        // The first fix centres the camera on itself at zoom 18.
        fix(first);
        assertEquals(first, map.getCameraPosition().target);
        assertEquals(18, map.getCameraPosition().zoom, 0);
        // The readout shows TWD97 TM2 (3826) as "x: …, y: …". Both figures are parsed and compared
        // within 1 m.
        double[] tm2 = libEzMap.Sridtransform(4326, 3826, first.longitude, first.latitude);
        String[] readout = text(R.id.textView_CurrentLocation).replace("x: ", "").split(", y: ");
        assertEquals(tm2[0], Double.parseDouble(readout[0]), 1);
        assertEquals(tm2[1], Double.parseDouble(readout[1]), 1);
        assertEquals(View.INVISIBLE, page().findViewById(R.id.textView_PathRecording).getVisibility());
        // Once the camera has been moved, a later fix leaves it at P1. With no recording running,
        // no route is drawn.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(P1, 17));
        fix(second);
        assertEquals(P1, map.getCameraPosition().target);
        assertTrue(map.getPolylines().isEmpty());

        // the route button of the search pages
        MainActivity.tabToPage(0);
        // Calls the search pages' route listener with null and 0 as its arguments; it switches to
        // the map page and starts recording.
        new MapButtonAction(activity, null, null, null).onRecordRouteClick.onClick(null, 0);
        idle();
        assertTrue(page().isShown());
        fix(first);
        fix(second);
        // While recording, the fixes recentre the camera on the first one, the recording notice
        // becomes visible, and a single polyline runs through both fixes in order.
        assertEquals(first, map.getCameraPosition().target);
        assertEquals(View.VISIBLE, page().findViewById(R.id.textView_PathRecording).getVisibility());
        List<Polyline> path = map.getPolylines();
        assertEquals(1, path.size());
        assertEquals(Arrays.asList(first, second), path.get(0).getPoints());
    }

    @Test
    public void layerButtonOpensTheDrawerWithTheTownsDownloadedSince() {
        DrawerLayout drawer = (DrawerLayout) page().findViewById(R.id.map_drawer_layout);
        // The area spinner is empty until the drawer is opened for the first time; after that it
        // lists the one town downloaded so far.
        assertEquals(0, items(R.id.spinner_area).size());
        layers();
        // Robolectric draws no frames: each frame's draw would settle the drawer's slide a step further
        assertTrue(Host.waitUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.END);
        }, 3000));
        assertEquals(Arrays.asList("臺中市豐原區"), items(R.id.spinner_area));
    }

    // ----- the rules they rest on -----

    @Test
    public void periodSpinnerMapsEachLabelBackToItsKey() {
        layers();
        List<String> periods = items(R.id.spinner_year);
        // The base map comes first, followed by three periods, four entries in all.
        assertEquals("農田坵塊圖", periods.get(0));
        assertEquals(4, periods.size());
        select(R.id.spinner_year, PERIOD_2);
        // Period 2 colours only one key, 豐原段 1, while period 1 colours seven parcels.
        assertEquals(Arrays.asList("B01000100010000"), new ArrayList<>(DeclareColorMap.mLandMap1Color.keySet()));
        select(R.id.spinner_year, PERIOD_1);
        assertEquals(7, DeclareColorMap.mLandMap1Color.size());
        // the base map has no key: "0000", a period with no declarations
        select(R.id.spinner_year, "農田坵塊圖");
        // Choosing the base map empties the colour map.
        assertTrue(DeclareColorMap.mLandMap1Color.isEmpty());
    }

    @Test
    public void colourRulesOfEachKindOfDeclaration() {
        SQLiteDatabase inspections = SQLiteDatabase.openDatabase(town.inspectFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Deletes the inspection rows for 翁社段 124 and 豐原段 3, so the rows below show those parcels
        // uninspected. Compare P3's orange in the period test.
        inspections.delete("declares_upload", "DCL_LNDNO4 IN (?, ?)", new String[]{"01240000", "00030000"});
        inspections.close();
        // Rebuilds the shared colour, name and symbol maps for B01 in period 1 of the current
        // year.
        DeclaresSqliteHelper.reloadLandMapColorMap(activity, "B01", SYY, "1");
        // Each row holds a key, an ARGB colour as text, a crop or kind name, and a symbol; null
        // means the parcel shows no symbol.
        String[][] expected = {
                // key, colour, name, symbol: rice, inspected and as often as declared
                {"B01000100010000", "" + colour(R.color.mapOrange), "稻作", "\u2705"},
                // transfer (AH), round check
                {"B01000201240000", "" + colour(R.color.mapRed), "大豆", "\uD83C\uDFAF"},
                // replant (AX)
                {"B01000100030000", "" + colour(R.color.mapBlue), "自行復耕", null},
                // corn, round check
                {"B01000100030001", "" + colour(R.color.mapYellow), "玉米", "\uD83C\uDFAF"},
                {"B01000201250000", "" + colour(R.color.mapBlue), "自行復耕", null},
                // rent
                {"B01000201230000", "" + colour(R.color.mapPurple), "租賃", null},
                // rice on 大甲段, declared at this town's office
                {"L01000100080000", "" + colour(R.color.mapGreen), "稻作", null}};
        for (String[] parcel : expected) {
            // The key is the assertion message, so a failure names the parcel.
            assertEquals(parcel[0], Integer.valueOf(parcel[1]), DeclareColorMap.mLandMap1Color.get(parcel[0]));
            assertEquals(parcel[0], parcel[2], DeclareColorMap.mLandMap1Name.get(parcel[0]));
            assertEquals(parcel[0], parcel[3], DeclareColorMap.mLandMapEmoji.get(parcel[0]));
        }
        // The size check shows that no parcel outside the table is coloured.
        assertEquals(expected.length, DeclareColorMap.mLandMap1Color.size());

        // a transfer with no crop name, and corn on the same parcel, give the corn's name (changed in
        // the file the app's helper holds, which it keeps for the process, and changed back)
        SQLiteDatabase declares = DeclaresSqliteHelper.getInstance(activity, "B01").getWritableDatabase();
        declares.execSQL("UPDATE declare4 SET CROP_N = '' WHERE DCL_LNDNO4 = '01240000'");
        declares.execSQL("INSERT INTO declare2 SELECT * FROM declare2 WHERE DCL_LNDNO4 = '00030001'");
        // Moves the copy, which is the newest rowid, from 豐原段 3-1 to 翁社段 124, so that 124 carries
        // both a nameless transfer and corn.
        declares.execSQL("UPDATE declare2 SET DCL_LNDNO123 = 'B010002', DCL_LNDNO4 = '01240000' WHERE rowid = (SELECT MAX(rowid) FROM declare2)");
        DeclaresSqliteHelper.reloadLandMapColorMap(activity, "B01", SYY, "1");
        // The results are read before the file is restored, and the asserts come only after the
        // restore, so a failing check still leaves the file as it was.
        List<String> found = Arrays.asList(DeclareColorMap.mLandMap1Name.get("B01000201240000"), DeclareColorMap.mLandMap1Name.get("B01000201230000"), DeclaresSqliteHelper.LoadTown);
        declares = DeclaresSqliteHelper.getInstance(activity, "B01").getWritableDatabase();
        declares.execSQL("UPDATE declare4 SET CROP_N = '大豆' WHERE DCL_LNDNO4 = '01240000'");
        declares.execSQL("DELETE FROM declare2 WHERE rowid = (SELECT MAX(rowid) FROM declare2)");
        // 124 takes the corn's name, 123 keeps 租賃, and the helper reports B01 as the loaded town.
        assertEquals(Arrays.asList("玉米", "租賃", "B01"), found);
    }

    @Test
    public void identifyReachesFourPixelsAroundTheTap() {
        layers();
        camera(P1, 18);
        click(R.id.toolbar_btn_point);
        int red = android.graphics.Color.parseColor("#FF5555");
        // 豐原段 1's west side, with no parcel beyond it
        Point west = map.getProjection().toScreenLocation(tm2(221500, 2682725));
        // Three pixels west of 豐原段 1's side is within identify's four-pixel reach and finds the
        // parcel; six pixels is beyond it.
        tapPixel(west.x - 3, west.y);
        assertEquals(Integer.valueOf(red), fill(P1));
        tapPixel(west.x - 6, west.y);
        assertFalse(Integer.valueOf(red).equals(fill(P1)));
    }

    @Test
    public void infoWindowSnippetGoesBackToTheSectionCodeAndFullNumber() {
        layers();
        camera(P3_1, 18);
        Host.waitUntil(() -> snippets().contains("地段：豐原段\r\n地號：3-1"), 5000);
        Marker label = null;
        // Keeps the last marker with 3-1's label. The wait above is not asserted, so a missing
        // label fails at infoWindow.
        for (Marker marker : map.getMarkers()) if ("地段：豐原段\r\n地號：3-1".equals(marker.getSnippet())) label = marker;
        AlertDialog area = pressAndAwaitDialog(infoWindow(label), AlertDialog.BUTTON_NEUTRAL);
        // The area dialog turns the shown name back into 豐原段 and 3-1 into its full number
        // 00030001.
        assertEquals("豐原段 00030001\n0.2 公頃", shadowOf(area).getMessage().toString());

        // a section the app has no name for is shown by its code, which is no name to go back from
        Marker unknown = map.addMarker(new MarkerOptions().position(P1).title("定位").snippet("地段：B019999\r\n地號：5"));
        infoWindow(unknown).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Search refuses it with a toast and the map page stays shown. The area dialog still pads
        // 5 to 00050000 but reports that no area was found.
        assertEquals("無法識別的地段地號", ShadowToast.getTextOfLatestToast());
        assertTrue(page().isShown());
        area = pressAndAwaitDialog(infoWindow(unknown), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("B019999 00050000\n查無本筆面積", shadowOf(area).getMessage().toString());
    }
}
