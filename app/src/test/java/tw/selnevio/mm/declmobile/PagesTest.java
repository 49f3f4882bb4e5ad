/*
 * Robolectric tests of the three pages that follow a login, each run against a fresh stub server.
 * The search page is checked for the drawer entries each account type gets. The map page is
 * checked for showing only once its map is ready. A simulated GPS fix is followed through to the
 * stored location and to the on-screen TM2 readout.
 */
package tw.selnevio.mm.declmobile;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.selnevio.mm.declmobile.data.CoordTrans;
import tw.selnevio.mm.declmobile.data.LatLngTM2;
import tw.selnevio.mm.declmobile.data.MyLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three pages after login. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Before
    public void startServer() throws Exception {
        // Runs before every test, so no test sees accounts, downloads or data left by another.
        Host.freshServer();
    }

    private static boolean shown(MainActivity activity, int id) {
        // Null-safe: an id missing from the current layout counts as not shown, and isShown also
        // needs every ancestor to be visible.
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    @Test
    public void searchPageShowsTheDrawerItemsOfTheAccount() {
        // A town account gets the search page with all five of these entries visible, and the map
        // drawer stays hidden.
        MainActivity town = Host.loginAs("town01", "town01pw");
        assertTrue(shown(town, R.id.search_drawer_layout));
        assertFalse(shown(town, R.id.map_drawer_layout));
        assertEquals("豐原區公所", ((TextView) town.findViewById(R.id.textView_name)).getText().toString());
        for (int id : new int[]{R.id.search_menu_btn_crop_declare, R.id.search_menu_btn_corn_declare, R.id.search_menu_btn_inspect,
                R.id.search_menu_btn_location, R.id.search_menu_btn_basic_inspect})
            assertEquals(View.VISIBLE, town.findViewById(id).getVisibility());

        // A basic account keeps only the basic-inspection entry; the other five, land declaration
        // included, are GONE rather than INVISIBLE.
        MainActivity basic = Host.loginAs("sim01", "sim01pw");
        assertEquals(View.VISIBLE, basic.findViewById(R.id.search_menu_btn_basic_inspect).getVisibility());
        for (int id : new int[]{R.id.search_menu_btn_crop_declare, R.id.search_menu_btn_corn_declare, R.id.search_menu_btn_inspect,
                R.id.search_menu_btn_location, R.id.search_menu_btn_land_declare})
            assertEquals(View.GONE, basic.findViewById(id).getVisibility());
    }

    @Test
    public void mapPageShowsWithItsToolbarOnceTheMapIsReady() {
        MainActivity activity = Host.loginAs("town01", "town01pw");
        // Tab 1 is the map page; the enabled point button in the toolbar is the sign that the map
        // has finished loading, hence the wait of up to 5 seconds.
        MainActivity.tabToPage(1);
        assertTrue(Host.waitUntil(() -> shown(activity, R.id.map_drawer_layout) && activity.findViewById(R.id.toolbar_btn_point).isEnabled(), 5000));
        assertFalse(shown(activity, R.id.search_drawer_layout));
        assertTrue(activity.findViewById(R.id.button_page_map).isSelected());
    }

    @Test
    public void aPositionReachesMyLocationAndTheTm2Readout() {
        // Location permissions are granted before login so the activity may listen for fixes once
        // the map is up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Host.loginAs("town01", "town01pw");
        MainActivity.tabToPage(1);
        // Simulating a fix only makes sense once the map page is ready, so the test waits for the
        // same signal as above.
        Host.waitUntil(() -> activity.findViewById(R.id.toolbar_btn_point).isEnabled(), 5000);

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(24.249790);
        location.setLongitude(120.719533);
        location.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands the fix to every registered listener; the fix carries a
        // current time, which is set just above.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // The fix arrives asynchronously, so the test polls for up to 2 seconds until MyLocation
        // holds it.
        Host.waitUntil(() -> MyLocation.getLocation() != null, 2000);
        assertEquals(24.249790, MyLocation.getLocation().getLatitude(), 1e-9);
        // The expected readout is computed with the same conversion, which takes longitude first;
        // x is the rounded TM2 longitude and y the rounded TM2 latitude.
        LatLngTM2 tm2 = CoordTrans.LAL97_TO_TM297(120.719533, 24.249790);
        assertEquals("x: " + Math.round(tm2.longitude) + ", y: " + Math.round(tm2.latitude),
                ((TextView) activity.findViewById(R.id.textView_CurrentLocation)).getText().toString());
    }
}
