/*
 * Robolectric tests that use the map library directly, without the map page. The setup logs in as
 * town01, downloads B01's land map and electronic map with two DownloadTasks, attaches a
 * MapFragment to the main container, and passes its GoogleMap and view size to EzMapSetting. The
 * tests then drive PolygonLayer, the Spatialite land map helper, GeoJSON MultiPolygons, the length
 * and area tools, OfflineTileProvider and the coordinate transforms. They compare the results with
 * the seed parcels' known places, with the stored tiles, or with figures worked out independently.
 */
package tw.selnevio.mm.declmobile;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.selnevio.fcu.lib.EzMapSetting;
import tw.selnevio.fcu.lib.database.SpatialiteDatabaseHelper;
import tw.selnevio.fcu.lib.entity.ShapefileLandmap;
import tw.selnevio.fcu.lib.geometry.MultiPolygon;
import tw.selnevio.fcu.lib.layer.CalPolygonArea;
import tw.selnevio.fcu.lib.layer.CalPolylineLength;
import tw.selnevio.fcu.lib.layer.PolygonLayer;
import tw.selnevio.fcu.lib.libEzMap;
import tw.selnevio.fcu.lib.provider.OfflineTileProvider;
import tw.selnevio.mm.declmobile.data.CoordTrans;
import tw.selnevio.mm.declmobile.data.DeclareColorMap;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.data.LatLngTM2;
import tw.selnevio.mm.declmobile.database.LandMapSqliteHelper;
import tw.selnevio.mm.declmobile.download.DownloadInfo;
import tw.selnevio.mm.declmobile.download.DownloadTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The map library on the files the stand-in server makes for 豐原區 (B01). */
@RunWith(RobolectricTestRunner.class)
public class MapLibraryTest {
    /** The centre of 豐原段 1 (B010001 00010000), the first seed parcel. */
    private static final LatLng PARCEL = new LatLng(24.249790, 120.719533);
    /**
     * Set afresh by the setup before every test; town gives the file paths and map is the
     * fragment's GoogleMap.
     */
    private MainActivity activity;
    private DownloadInfo town;
    private GoogleMap map;

    @Before
    public void downloadTownAndOpenMap() throws Exception {
        Host.freshServer();
        activity = Host.loginAs("town01", "town01pw");
        town = new DownloadInfo(activity, "B", "B01");
        // The land map is downloaded to landmap.zip in the cache, with the town folder as the
        // extra path. The electronic map is written to mapFile with null in that place.
        new DownloadTask(activity, town.getLandmapDownloadLink(), activity.getCacheDir() + "/landmap.zip", town.townFolder.getAbsolutePath(), "地籍圖").start();
        new DownloadTask(activity, town.getMapDownloadLink(), town.mapFile.getAbsolutePath(), null, "電子地圖").start();
        // Both files existing is not enough on its own; the latest dialog must also have stopped
        // showing before the map is built. The limit is 20000 ms.
        assertTrue(Host.waitUntil(() -> town.landFile.exists() && town.mapFile.exists() && !ShadowDialog.getLatestDialog().isShowing(), 20000));

        MapFragment fragment = new MapFragment();
        activity.getFragmentManager().beginTransaction().add(R.id.main_container, fragment).commit();
        GoogleMap[] ready = new GoogleMap[1];
        // getMapAsync is called only once the fragment has a view, because the view's height and
        // width are passed to EzMapSetting below.
        Host.waitUntil(() -> fragment.getView() != null, 2000);
        // The map is caught in a one-element array because the lambda can only capture effectively
        // final locals.
        fragment.getMapAsync(googleMap -> ready[0] = googleMap);
        assertTrue(Host.waitUntil(() -> ready[0] != null, 2000));
        map = ready[0];
        // Points the library at the town folder, with a trailing slash as OfflineTileProvider gets
        // below, and gives it the map view's height and width in pixels.
        EzMapSetting.setup(town.townFolder.getAbsolutePath() + "/", fragment.getView().getHeight(), fragment.getView().getWidth(), new libEzMap());
    }

    /**
     * Only visible polygons with exactly this ARGB fill are counted, so polygons that hide()
     * leaves on the map are not found.
     */
    private List<Polygon> polygons(int fillColor) {
        List<Polygon> found = new ArrayList<>();
        for (Polygon polygon : map.getPolygons()) if (polygon.isVisible() && polygon.getFillColor() == fillColor) found.add(polygon);
        return found;
    }

    /**
     * Snippets of visible markers only. The parcel layer writes its section and number labels
     * here, for example "地段：豐原段\r\n地號：1".
     */
    private List<String> snippets() {
        List<String> found = new ArrayList<>();
        for (Marker marker : map.getMarkers()) if (marker.isVisible()) found.add(marker.getSnippet());
        return found;
    }

    @Test
    public void parcelLayerDrawsTheParcelsAroundTheCameraInTheirColours() {
        // Key B01000100010000 is section code B010001 followed by land number 00010000, which is
        // 豐原段 1. Putting its colour and name into the shared maps directly means no declaration
        // file is needed.
        DeclareColorMap.mLandMap1Color.put("B01000100010000", 0x5500C000);
        DeclareColorMap.mLandMap1Name.put("B01000100010000", "稻作");
        PolygonLayer layer = new PolygonLayer(activity, map);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(PARCEL, 16));
        layer.show();
        // At zoom 16 the layer draws no polygons. The fixed 500 ms wait gives a load the chance to
        // happen before the map is checked for emptiness.
        Host.waitUntil(() -> false, 500);
        assertTrue(map.getPolygons().isEmpty());

        map.animateCamera(CameraUpdateFactory.newLatLngZoom(PARCEL, 18));
        layer.show();
        // At zoom 18 exactly one visible polygon carries the preset 0x5500C000. More than one
        // polygon on the map means the neighbouring parcels around the camera are drawn too,
        // presumably in other colours.
        assertTrue(Host.waitUntil(() -> polygons(0x5500C000).size() == 1, 10000));
        assertTrue(snippets().contains("地段：豐原段\r\n地號：1"));
        assertTrue(map.getPolygons().size() > 1);

        // After hide() the polygons stay on the map but none is visible, and no label marker is
        // visible either.
        layer.hide();
        for (Polygon polygon : map.getPolygons()) assertFalse(polygon.isVisible());
        assertTrue(snippets().isEmpty());
    }

    @Test
    public void identifyFindsTheParcelUnderThePointOnly() {
        PolygonLayer layer = new PolygonLayer(activity, map);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(PARCEL, 18));
        layer.show();
        Host.waitUntil(() -> !map.getPolygons().isEmpty(), 10000);
        // The colour that Identify gives the parcel it finds.
        int red = Color.parseColor("#FF5555");

        // four pixels at zoom 18, in degrees, as the map page passes it
        layer.Identify(PARCEL, 4 * 360.0 / (256 << 18));
        // The reach is 1440 / (256 << 18) = 1440 / 67,108,864 ≈ 2.15e-5 degrees, roughly 2 m,
        // which is far smaller than a parcel. So only the parcel holding PARCEL is painted red.
        assertEquals(1, polygons(red).size());
        assertTrue(snippets().contains("地段：豐原段\r\n地號：1"));

        // A point about 0.01° north-east of PARCEL finds no parcel. The earlier red parcel is not
        // red any more and no other parcel is.
        layer.Identify(new LatLng(24.2600, 120.7300), 4 * 360.0 / (256 << 18));
        assertTrue(polygons(red).isEmpty());
    }

    @Test
    public void landMapQueriesCoverTheBoxAndCityPolygonsStayApart() throws Exception {
        SpatialiteDatabaseHelper helper = new SpatialiteDatabaseHelper(town.landFile.getPath(), "Landmap");
        // a box (TWD67 TM2) over 豐原段 1 to 3-1 and 翁社段 123 and 124, taller than any one parcel
        double[] sw = libEzMap.Sridtransform(3828, 4326, 221490, 2682690), ne = libEzMap.Sridtransform(3828, 4326, 221670, 2682810);
        // Sridtransform takes x then y and returns longitude first, latitude second. That is why
        // sw[0] and ne[0] serve as the west and east bounds.
        Map<String, String> mapNumbers = new HashMap<>();
        // Bounds are given as west, east, south, north in degrees. Each result maps its land
        // number to its map sheet number, so 豐原段 1 is on sheet 0001 and 翁社段 124 on sheet 0002.
        for (ShapefileLandmap parcel : helper.listDBLandmap(sw[0], ne[0], sw[1], ne[1], new HashMap<>(), new HashMap<>()))
            mapNumbers.put(parcel.LANDNO, parcel.MAPNO);
        assertEquals("0001", mapNumbers.get("1"));
        assertEquals("0002", mapNumbers.get("124"));
        // The two listLandmap forms take the same 180 m by 120 m box in different orders: west,
        // east, north, south in degrees, or minX, maxX, maxY, minY in TWD67 TM2 metres. Both find
        // the same six parcels.
        assertEquals(6, helper.listLandmap(sw[0], ne[0], ne[1], sw[1]).size());
        assertEquals(6, helper.listLandmap(new ArrayList<>(), 221490, 221670, 2682810, 2682690).size());

        // two separate squares, each its own polygon where its corners are
        MultiPolygon city = MultiPolygon.createByGeoJSon("{\"type\":\"MultiPolygon\",\"coordinates\":["
                + "[[[221500,2682700],[221540,2682700],[221540,2682750],[221500,2682700]]],"
                + "[[[220000,2678300],[220040,2678300],[220040,2678350],[220000,2678300]]]]}");
        // The two squares are about 1.5 km apart and stay as two polygons rather than being merged
        // into one.
        assertEquals(2, city.getMultiPolygons().size());
        double[] corner = libEzMap.Sridtransform(3828, 4326, 220000, 2678300);
        // The second polygon's first ring's first vertex must match the corner 220000, 2678300
        // converted from 3828 to 4326 to within 1e-9 degrees, latitude against corner[1] and
        // longitude against corner[0].
        LatLng second = city.getMultiPolygons().get(1).get(0).get(0);
        assertEquals(corner[1], second.latitude, 1e-9);
        assertEquals(corner[0], second.longitude, 1e-9);

        // a parcel of a town the section names lack is labelled with its code
        Map<String, String> names = MainData.SectionData.remove("B01");
        try {
            PolygonLayer layer = new PolygonLayer(activity, map);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(PARCEL, 18));
            layer.show();
            assertTrue(Host.waitUntil(() -> snippets().contains("地段：B010001\r\n地號：1"), 10000));
        } finally {
            MainData.SectionData.put("B01", names);
        }
    }

    @Test
    public void lengthAndAreaToolsShowTheirFigures() {
        // 0.001° of arc on a sphere of radius 6371009 m is 111.19 m; the square is 111.19 m by 111.19 m at the equator
        CalPolylineLength length = new CalPolylineLength(activity, map);
        length.AddPoint(new LatLng(0, 0));
        length.AddPoint(new LatLng(0.001, 0));
        length.AddPoint(new LatLng(0.002, 0));
        // Three points 0.001° apart along the equator's meridian make two segments of 111.195 m
        // each, which shows as 222.39 m with two decimals.
        assertEquals("222.39公尺", length.mEMarker.getSnippet());

        CalPolygonArea area = new CalPolygonArea(activity, map);
        area.AddPoint(new LatLng(0, 0));
        area.AddPoint(new LatLng(0, 0.001));
        area.AddPoint(new LatLng(0.001, 0.001));
        area.AddPoint(new LatLng(0.001, 0));
        // Four corners give a square of about 111.195 × 111.195 ≈ 12,364 m², which is 1.2364
        // hectares to four decimals.
        assertEquals("1.2364公頃", area.mEMarker.getSnippet());
    }

    @Test
    public void offlineTilesComeFromTheFileAndMissingOnesFromTheTileHost() {
        // Reads b01m.mbtiles from the town folder, passed with a trailing slash as in the setup.
        OfflineTileProvider provider = new OfflineTileProvider(activity, town.townFolder.getAbsolutePath() + "/", "b01m.mbtiles");
        provider.SetUrlType(0, "png");
        int zoom = 17;
        // Web Mercator tile indices at zoom 17 (131,072 tiles a side). For PARCEL, x =
        // floor(300.719533 / 360 × 131072) = 109488, and y counts rows down from the top.
        int x = (int) Math.floor((PARCEL.longitude + 180) / 360 * (1 << zoom));
        double sinLat = Math.sin(Math.toRadians(PARCEL.latitude));
        int y = (int) Math.floor((0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * (1 << zoom));
        SQLiteDatabase file = SQLiteDatabase.openDatabase(town.mapFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // MBTiles rows count up from the bottom, so the file is read at row 2^17 − 1 − y. The
        // provider is asked with the top-based y and must return the same bytes.
        byte[] stored = tile(file, zoom, x, (1 << zoom) - 1 - y);
        assertArrayEquals(stored, provider.getTile(x, y, zoom).data);

        // The tile at 1,1 on zoom 3 is expected from the tile host rather than the file; the
        // provider must return real data, not NO_TILE.
        Tile fetched = provider.getTile(1, 1, 3);
        assertNotSame(TileProvider.NO_TILE, fetched);
        // After the fetch the same bytes are in the file at row 2^3 − 1 − 1 = 6, so a tile fetched
        // from the host is written into the file.
        assertArrayEquals(fetched.data, tile(file, 3, 1, 6));
        file.close();
    }

    /**
     * Returns one tile's blob by zoom, column and bottom-based row, or null when no row matches.
     */
    private static byte[] tile(SQLiteDatabase file, int zoom, int column, int row) {
        Cursor cursor = file.rawQuery("SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
                new String[]{"" + zoom, "" + column, "" + row});
        byte[] data = cursor.moveToFirst() ? cursor.getBlob(0) : null;
        cursor.close();
        return data;
    }

    @Test
    public void landMapHelperFindsAParcelCentre() throws Exception {
        // Looks up the centre of section B010001, number 00010000, through B01's land map helper.
        // A tolerance of 1e-5 degrees is about a metre.
        LatLng centre = LandMapSqliteHelper.getInstance(activity, "B01").getCenterByLandNumber("B010001", "00010000");
        assertEquals(PARCEL.latitude, centre.latitude, 1e-5);
        assertEquals(PARCEL.longitude, centre.longitude, 1e-5);
    }

    /**
     * On a transverse Mercator's central meridian the easting is the false easting and the northing
     * k0 times the meridian arc; the arc here is integrated numerically from the ellipsoid's radius
     * of curvature, independently of the series the code uses (TM2: 121°E, k0 0.9999, 250000 m;
     * GRS80 for TWD97, GRS 1967 Modified, a 6378160 m and 1/f 298.25, for TWD67).
     */
    private static double meridianArc(double a, double f, double latitude) {
        // The first eccentricity squared comes from the flattening as f(2 − f); for GRS80,
        // 1/298.257222101 gives about 0.0066944.
        double e2 = f * (2 - f), sum = 0, phi1 = Math.toRadians(latitude);
        int steps = 100000;
        for (int i = 0; i < steps; i++) {
            // Midpoint rule: step i takes latitude (i + 0.5) × phi1 / steps, evaluates the
            // meridian radius of curvature there, and adds it times the step width.
            double phi = (i + 0.5) * phi1 / steps, s = Math.sin(phi);
            sum += a * (1 - e2) / Math.pow(1 - e2 * s * s, 1.5) * phi1 / steps;
        }
        return sum;
    }

    @Test
    public void transformsAgreeWithTheMeridianArc() {
        // 121°E, 24°N lies on the TM2 central meridian, so the expected northing is 0.9999 times
        // the arc to 24°. LatLngTM2 carries the easting in longitude and the northing in latitude,
        // and both are checked to within 1 cm.
        double north97 = 0.9999 * meridianArc(6378137, 1 / 298.257222101, 24);
        LatLngTM2 tm2 = CoordTrans.LAL97_TO_TM297(121, 24);
        assertEquals(250000, tm2.longitude, 0.01);
        assertEquals(north97, tm2.latitude, 0.01);
        // The inverse from 3826 to 4326 must return 121° and 24° to within 1e-7 degrees.
        double[] back = libEzMap.Sridtransform(3826, 4326, 250000, north97);
        assertEquals(121, back[0], 1e-7);
        assertEquals(24, back[1], 1e-7);

        double north67 = 0.9999 * meridianArc(6378160, 1 / 298.25, 24);
        // The TWD67 checks run both ways with the GRS 1967 Modified arc, using a looser 1e-6
        // degrees on the inverse and 1 cm on the forward result.
        double[] wgs = libEzMap.Sridtransform(3828, 4326, 250000, north67);
        assertEquals(121, wgs[0], 1e-6);
        assertEquals(24, wgs[1], 1e-6);
        double[] tm67 = libEzMap.Sridtransform(4326, 3828, 121, 24);
        assertEquals(250000, tm67[0], 0.01);
        assertEquals(north67, tm67[1], 0.01);
    }
}
