/*
 * UI tests of the search page for the town01 account, driven through Robolectric against a stub
 * server. Before each test, setup downloads the town's four data files from the download page and
 * then returns to page 0. The helpers then drive the page: they open drawer entries, fill the
 * section and number fields, read list rows and detail rows, and settle dialogs. The tests use
 * these helpers to check searches, pickers, map actions, barcode scanning and the version check at
 * login. The version check depends on the static StoreService.version and on the files'
 * modification times, and both are reset after each test.
 */
package tw.selnevio.mm.declmobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.Code128Writer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubs.server.StoreService;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.database.DeclareUpload;
import tw.selnevio.mm.declmobile.database.DeclareUploadSqliteHelper;
import tw.selnevio.mm.declmobile.download.DownloadInfo;
import tw.selnevio.mm.declmobile.map.LocationRecorder;
import tw.selnevio.mm.declmobile.search.SearchMainFragment;
import tw.selnevio.mm.declmobile.search.declare.DeclareFragment;
import tw.selnevio.mm.declmobile.search.land.BarcodeScanActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.selnevio.mm.declmobile.Host.click;
import static tw.selnevio.mm.declmobile.Host.idle;
import static tw.selnevio.mm.declmobile.Host.items;
import static tw.selnevio.mm.declmobile.Host.located;
import static tw.selnevio.mm.declmobile.Host.map;
import static tw.selnevio.mm.declmobile.Host.mapFragment;
import static tw.selnevio.mm.declmobile.Host.pick;
import static tw.selnevio.mm.declmobile.Host.text;
import static tw.selnevio.mm.declmobile.Host.toast;
import static tw.selnevio.mm.declmobile.Host.type;

/** The search page (page 0) of town01 (豐原區 B01), its town downloaded through the download page. */
@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {
    /**
     * A Gregorian year Y gives Y - 1911, the Republic of China era year, which is the form the
     * year pickers and result rows show.
     */
    private static final String SYY = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1911);
    /**
     * The refresh offer, written as title, a space, then message, which is the form alertMessage
     * returns.
     */
    private static final String REFRESH = "提示 有新的申報及勘查資料，是否要更新？";
    /**
     * Reassigned by each new login in the tests, so the helpers always look at the latest
     * activity.
     */
    private MainActivity activity;
    /**
     * The local files for county B, town B01; the version tests age declareFile to make the town
     * look stale.
     */
    private DownloadInfo town;

    @Before
    public void loginWithTheTownDownloaded() throws Exception {
        // Tab 2 is the download page; its town list is filled asynchronously, hence the wait for
        // an adapter.
        Host.freshServer();
        activity = Host.loginAs("town01", "town01pw");
        MainActivity.tabToPage(2);
        ListView towns = (ListView) Host.page(activity, 2).findViewById(R.id.listView);
        assertTrue(Host.waitUntil(() -> towns.getAdapter() != null, 2000));
        // A row built by getView with no convertView is detached from the list, yet its
        // download-all button still runs the click handler for position 0.
        towns.getAdapter().getView(0, null, towns).findViewById(R.id.row_download_all).performClick();
        // Answers the confirmation that download-all raises.
        Host.confirm();
        town = new DownloadInfo(activity, "B", "B01");
        // The download ends when all four files exist and the latest dialog, its progress dialog,
        // has closed; this is allowed up to 30 seconds.
        assertTrue(Host.waitUntil(() -> town.declareFile.exists() && town.inspectFile.exists() && town.landFile.exists()
                && town.satelliteFile.exists() && !ShadowDialog.getLatestDialog().isShowing(), 30000));
        MainActivity.tabToPage(0);
        idle();
    }

    @After
    public void publishTheAppsOwnVersion() {
        // Both the store version and the camera image are JVM-wide static state, so they are
        // cleared here or the next test would inherit them.
        StoreService.version = null;
        System.clearProperty("stubs.camera.image");
    }

    // ----- the page -----

    private Fragment fragment(String tag) {
        // The search screens are framework fragments found by tag, so null means that screen has
        // never been added.
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private View screen(String tag) {
        return fragment(tag).getView();
    }

    private boolean shown(String tag) {
        // isVisible needs the fragment to be added, not hidden and attached to a view, which is
        // how a screen replaced by another reads as false.
        return fragment(tag) != null && fragment(tag).isVisible();
    }

    private static AlertDialog alert() {
        // Idles the main looper first so that a dialog posted by the last click exists before the
        // latest one is read.
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Chooses the section by name and types the number on a screen. */
    private static void parcel(View screen, String section, String number) {
        // The section must be picked before the number is typed, as on the real screen.
        click(screen, R.id.button_select_section);
        pick(section);
        type(screen, R.id.editText_location_number, number);
    }

    /** Whether the drawer is open once it has settled: Robolectric draws nothing, so its animation steps here. */
    private boolean drawerOpen() {
        DrawerLayout drawer = activity.findViewById(R.id.search_drawer_layout);
        // Forty steps of 20 ms give 800 ms of simulated time, with computeScroll driving the
        // settle after each step, which is enough for the drawer to finish opening or closing.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(Gravity.START);
    }

    private void drawer(int item) {
        // Clicks the entry inside the drawer layout directly, so the drawer does not have to be
        // opened first.
        click(activity.findViewById(R.id.search_drawer_layout), item);
    }

    private static ListView results(View screen) {
        return (ListView) screen.findViewById(R.id.listview_search_results);
    }

    private static View row(View screen, int position) {
        // A null convertView makes the adapter inflate a fresh row for the position, so rows can
        // be read even though nothing is laid out.
        return results(screen).getAdapter().getView(position, null, results(screen));
    }

    /** The rows of a declaration list: name, year, land and count of inspections, one line each. */
    private static List<String> rows(View screen) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < results(screen).getCount(); i++) {
            View row = row(screen, i);
            // Multi-line fields such as the year and period are folded onto one line, giving the
            // form name, year, land, count that the tests compare.
            rows.add((text(row, R.id.textView_name) + " " + text(row, R.id.textView_year) + " " + text(row, R.id.textView_land)
                    + " " + text(row, R.id.textView_number)).replace('\n', ' '));
        }
        return rows;
    }

    private static void open(View screen, int position) {
        // Item clicks on a list with stable ids pass the position as the id too; idling lets the
        // detail screen appear before returning.
        results(screen).performItemClick(row(screen, position), position, position);
        idle();
    }

    /** The detail page's rows, label and value. */
    private List<String> details() {
        ListView list = (ListView) screen(SearchMainFragment.FRAG_DECLARE_DETAIL).findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each detail row is read as label=value, the strings that the detail test matches
            // with contains.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.textView_name) + "=" + text(row, R.id.textView_value));
        }
        return rows;
    }

    /** The crop search of a section in the current year's first period. */
    private View cropSearch(String section) {
        drawer(R.id.search_menu_btn_crop_declare);
        // The crop screen has no county of its own: parcel picks the section, the number is left
        // empty and the year is set to SYY, first period.
        View crop = screen(SearchMainFragment.FRAG_CROP_DECLARE_MAIN);
        parcel(crop, section, "");
        click(crop, R.id.button_select_year);
        pick(SYY + "年/第1期");
        click(crop, R.id.button_search);
        return crop;
    }

    private boolean mapShown() {
        // Reads the map page's drawer, which is visible only when the activity has switched to the
        // map.
        return activity.findViewById(R.id.map_drawer_layout).isShown();
    }

    private static void anyYear(View screen) {
        click(screen, R.id.button_select_year);
        // The entry that removes the year filter from a search.
        pick("不拘");
    }

    /** Sets the date picker on screen and confirms it (month 1-12). */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so pickDate(2026, 3, 5) sets month 2, which is March.
        picker.updateDate(year, month - 1, day);
        // The positive button confirms the date; idling lets the screen open the next picker or
        // update its text.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String zone(View land, int position) {
        View row = row(land, position);
        // Land text and zoning text, joined by a space, as the land-zone test compares them.
        return text(row, R.id.textView_land) + " " + text(row, R.id.textView_zone);
    }

    /** A picture of a CODE 128 barcode of the text, as the camera would see it. */
    private static File barcode(String text) throws Exception {
        // The width and height are only hints; Code128Writer may return a wider matrix, so the
        // image takes the matrix's own size.
        com.google.zxing.common.BitMatrix bars = new Code128Writer().encode(text, BarcodeFormat.CODE_128, 400, 120);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(bars.getWidth(), bars.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < bars.getWidth(); x++)
            for (int y = 0; y < bars.getHeight(); y++) image.setRGB(x, y, bars.get(x, y) ? 0 : 0xFFFFFF);
        File file = File.createTempFile("barcode", ".png");
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }

    /** Logs in again with the store publishing this version (null: the app's own, 1.05). */
    private void startWithTheStoreAt(String version, String account) {
        // The stub store reads this static version at login, and the @After method puts it back to
        // null.
        StoreService.version = version;
        // Resets both shadows so the wait below can only be satisfied by a dialog or toast from
        // this login.
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        activity = Host.loginAs(account, account + "pw");
        // The version check ends in either a dialog or a toast; the wait returns after 5 seconds
        // in any case, and the result is not checked.
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.getLatestToast() != null, 5000);
    }

    private String alertMessage() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown since the last reset, which is what the tests expect
        // when nothing is offered.
        return dialog == null ? null : shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage();
    }

    // ----- the jobs -----

    @Test
    public void drawerItemsOpenTheirScreensAndBackReturnsToTheLastList() {
        // Each pass opens the drawer from the current screen's toolbar button, picks the next
        // entry, and checks that the new screen shows, the old one hides and the drawer closes.
        // The section screen is the one shown after login.
        DrawerLayout drawer = activity.findViewById(R.id.search_drawer_layout);
        int[] items = {R.id.search_menu_btn_crop_declare, R.id.search_menu_btn_corn_declare, R.id.search_menu_btn_inspect,
                R.id.search_menu_btn_basic_inspect, R.id.search_menu_btn_rent_declare, R.id.search_menu_btn_land_declare,
                R.id.search_menu_btn_transfer_replant_declare, R.id.search_menu_btn_location};
        String[] tags = {SearchMainFragment.FRAG_CROP_DECLARE_MAIN, SearchMainFragment.FRAG_CORN_DECLARE_MAIN,
                SearchMainFragment.FRAG_INSPECT_MAIN, SearchMainFragment.FRAG_BASIC_INSPECT_MAIN, SearchMainFragment.FRAG_RENT_DECLARE_MAIN,
                SearchMainFragment.FRAG_LAND_DECLARE_MAIN, SearchMainFragment.FRAG_TRANSFER_REPLANT_DECLARE_MAIN, SearchMainFragment.FRAG_SECTION_MAIN};
        String current = SearchMainFragment.FRAG_SECTION_MAIN;
        for (int i = 0; i < items.length; i++) {
            click(screen(current), R.id.toolbar_imgbtn_drawer);
            assertTrue(current, drawerOpen());
            drawer(items[i]);
            assertTrue(tags[i], shown(tags[i]));
            assertFalse(shown(current));
            assertFalse(drawerOpen());
            current = tags[i];
        }
        // the entries hidden whatever the permissions
        assertEquals(View.GONE, drawer.findViewById(R.id.search_menu_btn_transfer_declare).getVisibility());
        assertEquals(View.GONE, drawer.findViewById(R.id.search_menu_btn_replant_declare).getVisibility());

        // The opened chain goes crop list, detail, add inspection; one back step from the form
        // lands on the crop list, not on the detail.
        View crop = cropSearch("豐原段");
        open(crop, 0);
        assertTrue(shown(SearchMainFragment.FRAG_DECLARE_DETAIL));
        click(screen(SearchMainFragment.FRAG_DECLARE_DETAIL), R.id.toolbar_btn_add);
        assertTrue(shown(SearchMainFragment.FRAG_ADD_INSPECT));
        SearchMainFragment.getInstance().showBackFragment();
        idle();
        assertTrue(shown(SearchMainFragment.FRAG_CROP_DECLARE_MAIN));
        assertFalse(shown(SearchMainFragment.FRAG_ADD_INSPECT));
    }

    @Test
    public void pickersListTheDownloadedDataOfTheAccount() {
        View section = screen(SearchMainFragment.FRAG_SECTION_MAIN);
        // a town account keeps its city and town
        assertFalse(section.findViewById(R.id.button_select_city).isEnabled());
        assertFalse(section.findViewById(R.id.button_select_town).isEnabled());
        assertEquals("豐原區", text(section, R.id.button_select_town));
        click(section, R.id.button_select_section);
        // its own town's sections first, then the other county's parcel its office took
        assertEquals(Arrays.asList("豐原段", "翁社段", "大甲段"), items());
        drawer(R.id.search_menu_btn_rent_declare);
        click(screen(SearchMainFragment.FRAG_RENT_DECLARE_MAIN), R.id.button_select_section);
        // Only 翁社段 appears on the rent screen, so that section picker lists fewer sections than
        // the section screen does.
        assertEquals(Arrays.asList("翁社段"), items());

        activity = Host.loginAs("city01", "city01pw");
        section = screen(SearchMainFragment.FRAG_SECTION_MAIN);
        assertFalse(section.findViewById(R.id.button_select_city).isEnabled());
        assertEquals("臺中市", text(section, R.id.button_select_city));
        click(section, R.id.button_select_section);
        // With no town chosen yet, a city account gets a toast instead of a section list.
        assertEquals("請先選擇縣市鄉鎮", toast());
        // of the city's towns, the one downloaded
        click(section, R.id.button_select_town);
        assertEquals(Arrays.asList("豐原區"), items());
        pick("豐原區");
        click(section, R.id.button_select_section);
        assertEquals(Arrays.asList("豐原段", "翁社段", "大甲段"), items());

        // a basic account picks among the towns whose land map is here
        activity = Host.loginAs("sim01", "sim01pw");
        View basic = screen(SearchMainFragment.FRAG_BASIC_INSPECT_MAIN);
        // Unlike the town account, a basic account can pick its town, and the list holds only the
        // towns downloaded here.
        assertTrue(basic.findViewById(R.id.button_select_town).isEnabled());
        click(basic, R.id.button_select_town);
        assertEquals(Arrays.asList("豐原區"), items());
    }

    @Test
    public void sectionSearchCountsEachKindAndARowRunsItsSearch() {
        View section = screen(SearchMainFragment.FRAG_SECTION_MAIN);
        parcel(section, "豐原段", "3");
        click(section, R.id.button_search);
        // Section search shows a progress dialog; its closing marks the end of the search.
        assertTrue(Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        List<String> texts = new ArrayList<>();
        // Collects the texts in layout order, so each kind's label is followed by its count.
        Host.texts(section.findViewById(R.id.layout_section_results), texts);
        // 豐原段 3 (replant) and 3-1 (corn); transfer and replant rows are hidden
        assertEquals(Arrays.asList("作物申報", "0", "玉米申報", "1", "移轉補植申報", "1", "租賃申報", "0"), texts);
        click(section, R.id.view_row_crop);
        // A count of 0 gives a toast instead of opening the crop screen.
        assertEquals("查無資料，請重新設定查詢條件", toast());
        click(section, R.id.view_row_corn);
        View corn = screen(SearchMainFragment.FRAG_CORN_DECLARE_MAIN);
        assertTrue(shown(SearchMainFragment.FRAG_CORN_DECLARE_MAIN));
        assertEquals("豐原段", text(corn, R.id.button_select_section));
        // Opening the corn row carries the section over and pads the number: "3" becomes "0003".
        assertEquals("0003", text(corn, R.id.editText_location_number));
        assertTrue(Host.waitUntil(() -> results(corn).getCount() == 1, 2000));
        assertEquals("黃俊傑 (黃俊傑) " + SYY + " / 1 豐原段 00030001 0", rows(corn).get(0));

        // the map's info window of a located parcel runs the search at once
        GoogleMap map = map(activity);
        MainActivity.tabToPage(0);
        drawer(R.id.search_menu_btn_location);
        parcel(section, "翁社段", "124");
        click(section, R.id.button_locate);
        assertTrue(mapShown());
        located(map).showInfoWindow();
        idle();
        android.view.ViewGroup mapView = (android.view.ViewGroup) mapFragment().getView();
        // The last child of the map fragment's view is taken to be the info window, and clicking
        // it raises an alert whose positive button runs the search.
        mapView.getChildAt(mapView.getChildCount() - 1).performClick();
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown(SearchMainFragment.FRAG_SECTION_MAIN) && !mapShown());
        // The located parcel's number comes back padded: "124" becomes "01240000", and the counts
        // refresh asynchronously.
        assertEquals("01240000", text(section, R.id.editText_location_number));
        assertTrue(Host.waitUntil(() -> "0".equals(text(section, R.id.textView_count_corn)), 5000));
        assertEquals("1", text(section, R.id.textView_count_transfer_replant));
    }

    @Test
    public void cropSearchListsTheDeclarationsWithTheirInspectionCounts() {
        drawer(R.id.search_menu_btn_crop_declare);
        View crop = screen(SearchMainFragment.FRAG_CROP_DECLARE_MAIN);
        click(crop, R.id.button_search);
        // A search with no section is refused by a toast and leaves the list empty.
        assertEquals("請檢查輸入資料", toast());
        assertEquals(0, results(crop).getCount());

        crop = cropSearch("豐原段");
        // the seed's inspection of 豐原段 1 in period 1 is counted
        assertEquals(Arrays.asList("王小明 (陳大華) " + SYY + " / 1 豐原段 00010000 1"), rows(crop));
        click(crop, R.id.button_select_year);
        pick("不拘");
        // With the year removed, the partial name matches both periods of the same declaration,
        // and a name matching no one gives an empty list.
        type(crop, R.id.editText_name, "陳大");
        click(crop, R.id.button_search);
        assertEquals(Arrays.asList("王小明 (陳大華) " + SYY + " / 1 豐原段 00010000 1", "王小明 (陳大華) " + SYY + " / 2 豐原段 00010000 0"), rows(crop));
        type(crop, R.id.editText_name, "林");
        click(crop, R.id.button_search);
        assertEquals(0, results(crop).getCount());

        type(crop, R.id.editText_name, "");
        click(crop, R.id.button_search);
        // The map button of a row opens an action dialog; its positive action starts navigation to
        // the parcel, whose latitude begins 24.2.
        row(crop, 0).findViewById(R.id.imageButton_map).performClick();
        AlertDialog actions = alert();
        assertEquals("請選擇動作", shadowOf(actions).getTitle().toString());
        actions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertTrue(navigation.getData().toString().startsWith("google.navigation:q=24.2"));
    }

    @Test
    public void eachDeclarationSearchAppliesItsFilters() throws Exception {
        // On transfer-replant the declaration type, the section and the spot-check flag each
        // narrow the list; spot-checked alone leaves nothing here.
        drawer(R.id.search_menu_btn_transfer_replant_declare);
        View tr = screen(SearchMainFragment.FRAG_TRANSFER_REPLANT_DECLARE_MAIN);
        parcel(tr, "翁社段", "");
        anyYear(tr);
        click(tr, R.id.button_search);
        // the seed's inspection of the AH declaration is counted
        assertEquals(Arrays.asList("蔡明德 (蔡明德) " + SYY + " 大豆 翁社段 01240000 1"), rows(tr));
        click(tr, R.id.button_select_declare_type);
        pick("復耕");
        click(tr, R.id.button_search);
        assertEquals(Arrays.asList("陳建宏 (陳建宏) " + SYY + " 落花生 翁社段 01250000 0"), rows(tr));
        parcel(tr, "豐原段", "");
        click(tr, R.id.button_search);
        assertEquals(Arrays.asList("張志強 (張志強) " + SYY + " 甘藷 豐原段 00030000 0"), rows(tr));
        // spot-checked only
        click(tr, R.id.radioButton_rndchk);
        click(tr, R.id.button_search);
        assertEquals(0, results(tr).getCount());

        drawer(R.id.search_menu_btn_rent_declare);
        View rent = screen(SearchMainFragment.FRAG_RENT_DECLARE_MAIN);
        parcel(rent, "翁社段", "123");
        anyYear(rent);
        type(rent, R.id.editText_name, "周");
        click(rent, R.id.button_search);
        assertEquals(Arrays.asList("許志明 (周文雄) " + SYY + " / 1 翁社段 01230000 0"), rows(rent));
        // a growth-period range before the declaration's
        click(rent, R.id.radioButton_cgp_range);
        pickDate(2000, 1, 1);
        pickDate(2000, 12, 31);
        click(rent, R.id.button_search);
        assertEquals(0, results(rent).getCount());

        // transfer and replant have no drawer entry; their screens search as the others
        SearchMainFragment.getInstance().showFragment(SearchMainFragment.FRAG_TRANSFER_DECLARE_MAIN);
        idle();
        View transfer = screen(SearchMainFragment.FRAG_TRANSFER_DECLARE_MAIN);
        parcel(transfer, "豐原段", "");
        anyYear(transfer);
        click(transfer, R.id.button_search);
        assertEquals(Arrays.asList("林美玲 (林美玲) " + SYY + " / 1 豐原段 00020000 0"), rows(transfer));
        SearchMainFragment.getInstance().showFragment(SearchMainFragment.FRAG_REPLANT_DECLARE_MAIN);
        idle();
        View replant = screen(SearchMainFragment.FRAG_REPLANT_DECLARE_MAIN);
        parcel(replant, "豐原段", "");
        anyYear(replant);
        click(replant, R.id.button_search);
        assertEquals(Arrays.asList("張志強 (張志強) " + SYY + " / 1 豐原段 00030000 1"), rows(replant));
    }

    @Test
    public void detailLabelsTheRecordAndAddOpensItsInspection() throws Exception {
        View crop = cropSearch("豐原段");
        open(crop, 0);
        View detail = screen(SearchMainFragment.FRAG_DECLARE_DETAIL);
        List<String> rows = details();
        assertEquals("年度=" + SYY, rows.get(0));
        // Codes are shown with their names, so the town and section rows read as code, space,
        // name.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("鄉鎮市區=B01 豐原區", "申報人=王小明", "地段=B010001 豐原段", "地號=00010000")));
        // The remarks row is always last, whatever its value.
        assertTrue(rows.get(rows.size() - 1).startsWith("備註="));
        click(detail, R.id.toolbar_btn_add);
        View form = screen(SearchMainFragment.FRAG_ADD_INSPECT);
        assertTrue(shown(SearchMainFragment.FRAG_ADD_INSPECT));
        assertEquals("王小明", text(form, R.id.textView_DCL_DCLNAM));
        assertEquals("00010000", text(form, R.id.textView_DCL_LNDNO4));

        // inspected today already: the form opens that inspection
        DeclareUpload today = new DeclareUpload();
        today.SYY = SYY;
        today.SPP = "1";
        today.PT_ID = "01";
        today.EID = "B0100";
        today.DCL_PSTID = "B120000001";
        today.DCL_OPID = "B220000002";
        today.DCL_LNDNO = "B01000100010000";
        today.DCL_LNDNO123 = "B010001";
        today.DCL_LNDNO4 = "00010000";
        today.DCL_LNDNO7 = "0000001";
        today.DCL_TYPE = "1";
        today.DCL_RCEARA = "0.15";
        today.RICE_RES = "6";
        today.SAFETY_CHECK = "1";
        today.is_punish = "N";
        today.CREATEID = "T0100001";
        today.CREATETIME = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        // The other fields mirror the searched declaration; addDeclareData returns true when the
        // row is stored.
        assertTrue(DeclareUploadSqliteHelper.getInstance(activity, "B01", null).addDeclareData(today));
        click(form, R.id.button_back);
        open(crop, 0);
        click(detail, R.id.toolbar_btn_add);
        assertEquals("今日已有勘查資料，將進行編輯", toast());
        assertTrue(shown(SearchMainFragment.FRAG_ADD_INSPECT));

        // a parcel of another county: its rows, and no inspection
        cropSearch("大甲段");
        open(screen(SearchMainFragment.FRAG_CROP_DECLARE_MAIN), 0);
        assertEquals("跨縣市資料不支援新增勘查", toast());
        assertFalse(detail.findViewById(R.id.toolbar_btn_add).isEnabled());
        assertTrue(details().contains("地段=L010001 大甲段"));
    }

    @Test
    public void mapActionsLocateRecordAndNavigateToTheParcel() {
        GoogleMap map = map(activity);
        MainActivity.tabToPage(0);
        View section = screen(SearchMainFragment.FRAG_SECTION_MAIN);
        parcel(section, "豐原段", "3");
        // Locate moves the map to the parcel's marker, whose snippet shows section and number on
        // separate lines joined by CRLF.
        click(section, R.id.button_locate);
        assertTrue(mapShown());
        Marker marker = located(map);
        assertEquals("地段：豐原段\r\n地號：3", marker.getSnippet());
        assertEquals(marker.getPosition(), map.getCameraPosition().target);

        MainActivity.tabToPage(0);
        click(section, R.id.button_navi);
        // Navigation targets the Google Maps package with a google.navigation URI of the marker's
        // latitude and longitude.
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
        assertEquals("google.navigation:q=" + marker.getPosition().latitude + "," + marker.getPosition().longitude, navigation.getData().toString());
        // 豐原段 9 is not in the land map
        type(section, R.id.editText_location_number, "9");
        click(section, R.id.button_navi);
        // A number absent from the downloaded land map gives a toast instead of navigation.
        assertEquals("查無地段地號位置，請先下載地籍圖", toast());

        MainActivity.tabToPage(0);
        // GPS record starts the location recorder and switches to the map.
        click(section, R.id.button_gps_record);
        assertTrue(LocationRecorder.isRecording());
        assertTrue(mapShown());
    }

    @Test
    public void cropLandZonesBySectionAndNumberOrByAScannedId() throws Exception {
        drawer(R.id.search_menu_btn_land_declare);
        View land = screen(SearchMainFragment.FRAG_LAND_DECLARE_MAIN);
        // The land search needs a city, a town and a section; without them it only shows this
        // toast.
        click(land, R.id.button_search);
        assertEquals("請選擇縣市、鄉鎮市區與地段", toast());
        parcel(land, "豐原段", "1");
        click(land, R.id.button_search);
        assertTrue(Host.waitUntil(() -> results(land).getCount() == 1 && !ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertEquals("臺中市豐原區豐原段00010000 特定農業區", zone(land, 0));

        // the ID from a barcode: the camera permission first
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        click(land, R.id.button_scan_id);
        Intent ask = shadowOf(activity).getNextStartedActivity();
        // Without the camera permission the first press only starts a permission request, and no
        // other activity follows.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(land, R.id.button_scan_id);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BarcodeScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The property points the stub camera at the generated picture before the scanner activity
        // starts.
        System.setProperty("stubs.camera.image", barcode("A123456789").getPath());
        Activity scanner = Robolectric.buildActivity(BarcodeScanActivity.class, scan.intent).setup().get();
        assertTrue(Host.waitUntil(scanner::isFinishing, 10000));
        // The scanner is built apart from the main activity, so its result code and intent are
        // passed to the land fragment by hand.
        fragment(SearchMainFragment.FRAG_LAND_DECLARE_MAIN).onActivityResult(scan.requestCode, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("A123456789", text(land, R.id.editText_id));
        type(land, R.id.editText_location_number, "");
        click(land, R.id.button_search);
        // With an ID and no number the search lists all three parcels of that owner; a parcel with
        // no zoning shows UNKNOWN.
        assertTrue(Host.waitUntil(() -> results(land).getCount() == 3 && !ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertEquals(Arrays.asList("臺中市豐原區豐原段00010000 特定農業區", "臺中市豐原區豐原段00020000 一般農業區", "臺中市豐原區豐原段00030001 UNKNOWN"),
                Arrays.asList(zone(land, 0), zone(land, 1), zone(land, 2)));

        // none of the owner's parcels has that number
        type(land, R.id.editText_location_number, "3");
        click(land, R.id.button_search);
        // Adding number 3 filters the owner's parcels down to none.
        assertTrue(Host.waitUntil(() -> results(land).getCount() == 0 && !ShadowDialog.getLatestDialog().isShowing(), 10000));
    }

    @Test
    public void anEqualVersionOffersToRefreshAStaleTownWhichDownloadsItAgain() {
        // Setting the declaration file back one day makes the town stale, which is what the
        // refresh offer looks for.
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
        assertTrue(town.declareFile.setLastModified(yesterday));
        // A null version means the store publishes the app's own version, so no update is offered
        // and only the refresh remains.
        startWithTheStoreAt(null, "town01");
        assertEquals(REFRESH, alertMessage());
        Host.confirm();
        assertTrue(Host.waitUntil(() -> "同步成功，即將開始下載申報/勘查資料".equals(toast()), 20000));
        // A successful refresh rewrites the file, so its modification time moves to more than an
        // hour after the aged time.
        assertTrue(Host.waitUntil(() -> town.declareFile.lastModified() > yesterday + 3600 * 1000L
                && !ShadowDialog.getLatestDialog().isShowing(), 30000));
        assertTrue(town.declareFile.exists() && town.inspectFile.exists());
    }

    @Test
    public void theStoresVersionDecidesBetweenForcedUpdateUpdateOfferAndRefreshOffer() {
        // The store page for the app's package, which both update paths open.
        String store = "market://details?id=tw.selnevio.mm.declmobile";
        // a major version ahead: to the store, and the app closes
        startWithTheStoreAt("2.00", "town01");
        // A newer major version closes the app and opens the store without any dialog.
        assertTrue(Host.waitUntil(activity::isFinishing, 3000));
        assertEquals("請先更新應用程式", toast());
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getData().toString());
        assertNull(alertMessage());

        // a minor version ahead: sync, then the store
        startWithTheStoreAt("1.06", "town01");
        assertEquals("App已有新版本 1.06 是否前往更新?", alertMessage());
        Host.confirm();
        // Each poll takes one intent off the queue, so any intents started by the sync before the
        // store's are consumed along the way.
        assertTrue(Host.waitUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && store.equals(String.valueOf(next.getData()));
        }, 30000));
        assertFalse(activity.isFinishing());

        // older or equal with every town from today: nothing to offer; stale: the refresh, not for a basic account
        startWithTheStoreAt("1.04", "town01");
        // The files were downloaded today in setup, so an older version offers nothing.
        assertNull(alertMessage());
        assertTrue(town.declareFile.setLastModified(System.currentTimeMillis() - 24 * 3600 * 1000L));
        startWithTheStoreAt("1.04", "town01");
        assertEquals(REFRESH, alertMessage());
        // A basic account gets no refresh offer even though the file is still stale.
        startWithTheStoreAt(null, "sim01");
        assertNull(alertMessage());
    }

    // ----- the rules -----

    @Test
    public void numberPaddingYearKeysAndGrowthPeriodFragments() throws Exception {
        drawer(R.id.search_menu_btn_rent_declare);
        DeclareFragment rent = (DeclareFragment) fragment(SearchMainFragment.FRAG_RENT_DECLARE_MAIN);
        // Input and expected number pairs. A main and sub number with a dash are each padded to
        // four digits and joined; a lone number is padded to four digits; longer parts are joined
        // unpadded; other text is kept as typed.
        String[][] numbers = {{"12-3", "00120003"}, {"12", "0012"}, {"1234-12345", "123412345"}, {"12345", "12345"},
                {"1-2-3", "1-2-3"}, {"a-1", "a-1"}, {"abc", "abc"}, {"", ""}};
        for (String[] number : numbers) {
            type(rent.getView(), R.id.editText_location_number, number[0]);
            assertEquals(number[0], number[1], rent.ctsn.getNumber());
        }

        // growth period: the halves of this year, or the range picked
        java.lang.reflect.Method cgpRule = DeclareFragment.class.getDeclaredMethod("cgpRule");
        cgpRule.setAccessible(true);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // No growth-period choice yields null, meaning no filter.
        assertNull(cgpRule.invoke(rent));
        click(rent.getView(), R.id.radioButton_cgp_h1);
        assertEquals("BETWEEN '" + year + "-01-01' AND '" + year + "-06-30'", cgpRule.invoke(rent));
        click(rent.getView(), R.id.radioButton_cgp_h2);
        assertEquals("BETWEEN '" + year + "-07-01' AND '" + year + "-12-31'", cgpRule.invoke(rent));
        click(rent.getView(), R.id.radioButton_cgp_range);
        pickDate(2026, 3, 5);
        pickDate(2026, 4, 1);
        assertEquals("BETWEEN '2026-03-05' AND '2026-04-01'", cgpRule.invoke(rent));
        // The chosen range is shown as the start date, a tilde and a line break, then the end
        // date.
        assertEquals("2026-03-05~\n2026-04-01", text(rent.getView(), R.id.textView_cgp_range));

        // the year dialog: periods (4-character keys) on rent; whole years (3) or, spot-checked, periods on transfer-replant
        click(rent.getView(), R.id.button_select_year);
        assertEquals(new ArrayList<>(MainData.YearData.values()), items());
        drawer(R.id.search_menu_btn_transfer_replant_declare);
        View tr = screen(SearchMainFragment.FRAG_TRANSFER_REPLANT_DECLARE_MAIN);
        parcel(tr, "翁社段", "");
        click(tr, R.id.radioButton_rndchk);
        // Spot-check switches the label and resets the year button to no year, offering
        // TransferYearData.
        assertEquals("年次", text(tr, R.id.textView_year));
        assertEquals("不拘", text(tr, R.id.button_select_year));
        click(tr, R.id.button_select_year);
        assertEquals(new ArrayList<>(MainData.TransferYearData.values()), items());
        click(tr, R.id.radioButton_all);
        assertEquals("年度", text(tr, R.id.textView_year));
        click(tr, R.id.button_select_year);
        // With all records the label changes back and whole years from WholeYearData are offered.
        assertEquals(new ArrayList<>(MainData.WholeYearData.values()), items());
        pick(SYY + "年");
        click(tr, R.id.button_search);
        assertEquals(1, results(tr).getCount());
        click(tr, R.id.button_select_year);
        // The prior year finds nothing, so the whole-year filter is applied in the search.
        pick((Integer.parseInt(SYY) - 1) + "年");
        click(tr, R.id.button_search);
        assertEquals(0, results(tr).getCount());
    }
}
