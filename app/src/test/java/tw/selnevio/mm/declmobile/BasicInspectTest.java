/*
 * Drives the basic-inspection pages end to end under Robolectric: each test starts with a fresh
 * server, the logged-in account and its town's downloaded land map, then works the list page, the
 * form, the map and sync through real views. It checks what the views show, the account's local
 * SIM database and the server's tables. Helpers find the pages and rows, write records and photos
 * into the database as the forms do, feed GPS fixes and play the camera app. SN prefixes carry the
 * sync state: * new, $ edited, and DEL for a photo to delete on the server.
 */
package tw.selnevio.mm.declmobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;


import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.server.StandInServer;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.data.MyLocation;
import tw.selnevio.mm.declmobile.database.SIM;
import tw.selnevio.mm.declmobile.database.SIMSqliteHelper;
import tw.selnevio.mm.declmobile.database.SIM_PHOTO;
import tw.selnevio.mm.declmobile.download.DownloadInfo;
import tw.selnevio.mm.declmobile.download.DownloadTask;
import tw.selnevio.mm.declmobile.search.SearchMainFragment;
import tw.selnevio.mm.declmobile.search.basic.BasicTypeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.selnevio.mm.declmobile.Host.click;
import static tw.selnevio.mm.declmobile.Host.idle;
import static tw.selnevio.mm.declmobile.Host.located;
import static tw.selnevio.mm.declmobile.Host.map;
import static tw.selnevio.mm.declmobile.Host.mapFragment;
import static tw.selnevio.mm.declmobile.Host.pick;
import static tw.selnevio.mm.declmobile.Host.text;
import static tw.selnevio.mm.declmobile.Host.toast;
import static tw.selnevio.mm.declmobile.Host.type;

/** Basic inspections (簡易勘查) of the seed account sim01 (S0200001, 潭子區 B02), its town's land map downloaded. */
@RunWith(RobolectricTestRunner.class)
public class BasicInspectTest {
    /**
     * The account's create ID; each of its SNs ends with _ plus this value.
     */
    private static final String ME = "S0200001";
    /** The seed records of sim01: 潭子段 7 (休耕, with a server photo) and 頭家厝段 201 (違規使用); a new one's SN. */
    private static final String SYNCED = "20261201100000_S0200001", SERVER_PHOTO = "20261201100000_B020001_00070000.jpg",
            OTHER = "20261202140000_S0200001", NEW = "20261212090000_S0200001";
    /**
     * Replaced when a test logs in again, so later helpers act on the new activity.
     */
    private MainActivity activity;
    /**
     * Counts the simulated fixes, so that each fix gets a later elapsed time than the one before.
     */
    private int fixes;

    @Before
    public void loginWithTheLandMap() throws Exception {
        // Each test starts from a fresh server, so writes from one test never reach another.
        Host.freshServer();
        // Granted before login so that showMain registers the GPS feed and position() fixes reach
        // MyLocation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Host.loginAs("sim01", "sim01pw");
        DownloadInfo town = new DownloadInfo(activity, "B", "B02");
        new DownloadTask(activity, town.getLandmapDownloadLink(), activity.getCacheDir() + "/landmap.zip", town.townFolder.getAbsolutePath(), "地籍圖").start();
        // Waits up to 20 s until the land file exists and the download's progress dialog has
        // closed.
        assertTrue(Host.waitUntil(() -> town.landFile.exists() && !ShadowDialog.getLatestDialog().isShowing(), 20000));
    }

    // ----- the pages -----

    private View list() {
        // The list page is looked up by its fragment tag each time, so the helper always finds the
        // fragment the activity currently holds.
        return activity.getFragmentManager().findFragmentByTag(SearchMainFragment.FRAG_BASIC_INSPECT_MAIN).getView();
    }

    private Fragment formFragment() {
        return activity.getFragmentManager().findFragmentByTag(SearchMainFragment.FRAG_ADD_BASIC_INSPECT);
    }

    /** The record's form, when shown. */
    private View form() {
        // Null when the form fragment is absent or hidden, so assertNull(form()) proves that no
        // form was opened.
        return formFragment() != null && formFragment().isVisible() ? formFragment().getView() : null;
    }

    /** Chooses the section (its name, or 不拘) and types the number on the list page. */
    private void parcel(String section, String number) {
        click(list(), R.id.button_select_section);
        pick(section);
        // The number is typed as the user would, for example 7 rather than the padded 00070000.
        type(list(), R.id.editText_location_number, number);
    }

    private ListView results() {
        return (ListView) list().findViewById(R.id.listview_search_results);
    }

    private View row(int position) {
        // Builds the row view from the adapter on each call, so it always reflects the current
        // results.
        return results().getAdapter().getView(position, null, results());
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Newlines become spaces, so a row reads for example "潭子段 00070000".
        for (int i = 0; i < results().getCount(); i++) rows.add(text(row(i), R.id.textView_section_number).replace('\n', ' '));
        return rows;
    }

    private static int icon(View row) {
        // The resource ID the sync icon was created from: dot_green for a synced record, dot_red
        // for an edited one, plus_red for a new one.
        return shadowOf(((ImageView) row.findViewById(R.id.imageView_sync)).getDrawable()).getCreatedFromResId();
    }

    private void search() {
        click(list(), R.id.button_search);
    }

    private void open(int position) {
        results().performItemClick(row(position), position, position);
        // idle lets the fragment transaction that shows the form finish before the form is read.
        idle();
    }

    private List<String> spinnerItems() {
        Spinner spinner = form().findViewById(R.id.spinner_CATEGORY);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) items.add((String) spinner.getItemAtPosition(i));
        return items;
    }

    private void category(String item) {
        ((Spinner) form().findViewById(R.id.spinner_CATEGORY)).setSelection(spinnerItems().indexOf(item));
        idle();
    }

    // ----- data and devices -----

    private SIMSqliteHelper db() {
        // The database is per account, so it is opened for ME.
        return SIMSqliteHelper.getInstance(activity, ME);
    }

    /** The account's SIM.sqlite from the server, fetched as the page fetches it. */
    private void downloadOwn() {
        File file = new File(SIMSqliteHelper.MakePath());
        // No unzip folder is passed, so the file is saved as it is at SIMSqliteHelper's path.
        new DownloadTask(activity, DownloadInfo.getBasicInspectDownloadLink(ME), file.getPath(), null, "簡易勘查資料").start();
        // Up to 20 s for the file to appear and the progress dialog to close.
        assertTrue(Host.waitUntil(() -> file.exists() && !ShadowDialog.getLatestDialog().isShowing(), 20000));
    }

    /** A record as the form saves it. */
    private void record(String sn, String section, String landno8, String category) {
        // Written straight to the database without the form, so the caller chooses the SN prefix,
        // for example * for new.
        SIM sim = new SIM();
        sim.SIM_SN = sn;
        sim.SECTION = section;
        sim.LANDNO8 = landno8;
        sim.NOTE = "測試";
        sim.CREATEID = ME;
        sim.GATEGORY = category;
        sim.ADATE = new Date();
        sim.LON = 120.705;
        sim.LAT = 24.2103;
        assertTrue(db().addSimData(sim));
    }

    /** A new photo of the record (bare SN) with its file on the device. */
    private SIM_PHOTO photo(String sn, String file) throws Exception {
        SIM_PHOTO photo = new SIM_PHOTO();
        photo.SIM_SN = sn;
        photo.PICPATH = file;
        photo.NOTE = "";
        photo.PHOTO_DATE = new Date();
        Files.write(new File(MainData.PHOTO_FOLDER, file).toPath(), jpeg());
        // addSimPhoto stores the photo marked new, with * before the SN, as the later asserts on
        // getSimPhoto show.
        assertTrue(db().addSimPhoto(photo));
        return photo;
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A black 640 by 480 image is enough for a valid JPEG file.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private void position(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // fixes ten seconds apart: the feed's request drops those that come sooner
        location.setElapsedRealtimeNanos(++fixes * 10_000_000_000L);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Waits up to 2 s until MyLocation holds this fix, so the next step sees the new position.
        assertTrue(Host.waitUntil(() -> MyLocation.getLocation() != null && MyLocation.getLocation().getLatitude() == latitude, 2000));
    }

    /** Plays the camera app: writes a JPEG to the file the form named, then returns RESULT_OK; the photo's file. */
    private File takePhoto() throws Exception {
        click(form(), R.id.button_cam);
        // No camera app runs in the test, so the started intent is caught and answered by hand.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The form chooses the file name through the EXTRA_OUTPUT URI; the JPEG is written under
        // that name in PHOTO_FOLDER.
        File file = new File(MainData.PHOTO_FOLDER, output.getLastPathSegment());
        Files.write(file.toPath(), jpeg());
        // onActivityResult is called directly with RESULT_OK, as the camera app would answer.
        formFragment().onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        idle();
        return file;
    }

    /** Unsent changes as the forms leave them: a new record with a photo, an edit, a photo's deletion; the new photo. */
    private SIM_PHOTO unsentChanges() throws Exception {
        // The new record for parcel 6 carries a custom category.
        record("*" + NEW, "B020001", "00060000", "積水");
        SIM edited = db().getSIMDataBySN(OTHER);
        // The $ prefix marks a synced record as edited, as the form does on save.
        edited.SIM_SN = "$" + OTHER;
        edited.NOTE = "已清除";
        assertTrue(db().editSimData(edited));
        // The synced photo on the server is marked for deletion, and is later listed with SN DEL.
        db().markDeletePhotoByName(SERVER_PHOTO);
        // The photo's name takes the NEW SN with the account suffix replaced by the section and
        // padded number plus .jpg.
        return photo(NEW, NEW.replace("_S0200001", "_B020001_00060000.jpg"));
    }

    private static List<Object[]> server(String sql, Object... args) throws Exception {
        // Queries the server's tables directly, so tests can check what the sync wrote.
        return StandInServer.start().query(sql, args);
    }

    // ----- the jobs -----

    @Test
    public void syncButtonFetchesTheAccountsOwnRecordsIntoTheList() {
        click(list(), R.id.toolbar_btn_sync);
        // Up to 30 s for both synced records to be listed.
        assertTrue(Host.waitUntil(() -> results().getCount() == 2, 30000));
        assertEquals("下載完成", toast());
        // another account's record (S0100009) stays on the server
        assertEquals(Arrays.asList("潭子段 00070000", "頭家厝段 02010000"), rows());
        assertEquals("休耕", text(row(0), R.id.textView_category));
        assertEquals("115\n12/01", text(row(0), R.id.textView_time));
        // A record just fetched from the server shows as synced.
        assertEquals(R.drawable.dot_green, icon(row(0)));
    }

    @Test
    public void searchBySectionNumberAndCategoryOpensARow() {
        downloadOwn();
        // An unsent record in the same section, to show that search lists it next to synced ones.
        record("*" + NEW, "B020001", "00060000", "休耕");
        parcel("潭子段", "");
        search();
        assertEquals(Arrays.asList("潭子段 00070000", "潭子段 00060000"), rows());
        // The unsent record shows the new-record icon.
        assertEquals(R.drawable.plus_red, icon(row(1)));
        type(list(), R.id.editText_location_number, "7");
        // The typed number is matched against the eight-digit LANDNO8: 7 finds 00070000 but not
        // 00060000.
        search();
        assertEquals(Arrays.asList("潭子段 00070000"), rows());
        // any section of the town, by number, then by category
        parcel("不拘", "201");
        search();
        // With any section, 201 finds 02010000.
        assertEquals(Arrays.asList("頭家厝段 02010000"), rows());
        type(list(), R.id.editText_location_number, "");
        click(list(), R.id.button_select_category);
        pick("休耕");
        search();
        // The category filter lists the synced and the new record of that category, whatever their
        // section.
        assertEquals(Arrays.asList("潭子段 00070000", "潭子段 00060000"), rows());

        open(0);
        assertEquals("00070000", text(form(), R.id.textView_LANDNO8));
        assertEquals("現地休耕", text(form(), R.id.editText_NOTE));
        assertEquals("休耕", ((Spinner) form().findViewById(R.id.spinner_CATEGORY)).getSelectedItem());
        // A synced record cannot be deleted from the form, so the delete button is hidden.
        assertEquals(View.GONE, form().findViewById(R.id.button_delete).getVisibility());
        // its photo is on the server only
        assertEquals("https://photos.example/decl_photo/sim_photo/B02/B020001/" + SERVER_PHOTO,
                ((ViewGroup) form().findViewById(R.id.layout_cam_image)).getChildAt(0).findViewById(R.id.imageView_cam).getTag());
    }

    @Test
    public void locateShowsTheParcelOnTheMapAndARowNavigates() {
        // The map is set up before locating, so the marker can be read back from it.
        GoogleMap map = map(activity);
        MainActivity.tabToPage(0);
        idle();
        // 潭子段 9 is not in the land map (nor renumbered)
        parcel("潭子段", "9");
        // Parcel 9 is missing from the land map, so the old-number service is asked first; the
        // failure toast must appear within 10 s and no marker is placed.
        click(list(), R.id.button_locate);
        assertEquals("查詢舊地號......", toast());
        assertTrue(Host.waitUntil(() -> "無法定位地段地號".equals(toast()), 10000));
        assertNull(located(map));
        // 不拘 is no section to locate
        parcel("不拘", "7");
        click(list(), R.id.button_locate);
        // Locating needs a real section, so any section is refused with the input check toast.
        assertEquals("請檢查輸入資料", toast());

        parcel("潭子段", "7");
        click(list(), R.id.button_locate);
        // A found parcel switches to the map page; the marker's snippet shows the section and the
        // number as typed, and the camera is centred on it.
        assertTrue(activity.findViewById(R.id.map_drawer_layout).isShown());
        Marker marker = located(map);
        assertEquals("地段：潭子段\r\n地號：7", marker.getSnippet());
        assertEquals(marker.getPosition(), map.getCameraPosition().target);

        downloadOwn();
        MainActivity.tabToPage(0);
        parcel("不拘", "");
        search();
        // The row's map button asks for an action; the positive button starts navigation to the
        // parcel in the maps app.
        row(1).findViewById(R.id.imageButton_map).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("請選擇動作", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
        // The navigation query starts with the parcel centre's latitude.
        assertTrue(navigation.getData().toString().startsWith("google.navigation:q=24.21"));
        row(1).findViewById(R.id.imageButton_map).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("地段：頭家厝段\r\n地號：201", located(map).getSnippet());
    }

    @Test
    public void addSavesANewUnsentRecordWithPositionCategoryAndPhoto() throws Exception {
        downloadOwn();
        // A fix before the form opens: the form takes its latitude and longitude from it.
        position(24.210034, 120.705247);
        parcel("潭子段", "6");
        click(list(), R.id.button_add);
        assertEquals("B020001 潭子段", text(form(), R.id.textView_SECTION));
        assertEquals("00060000", text(form(), R.id.textView_LANDNO8));
        assertEquals(ME, text(form(), R.id.textView_CREATEID));
        assertEquals("24.210034", text(form(), R.id.textView_lat));
        assertEquals("120.705247", text(form(), R.id.textView_lon));
        assertEquals(View.GONE, form().findViewById(R.id.button_delete).getVisibility());
        // Both preset categories are offered plus the custom entry.
        assertEquals(Arrays.asList("休耕", "違規使用", "自訂"), spinnerItems());
        category("自訂");
        // Choosing the custom entry shows the text field for the category.
        assertEquals(View.VISIBLE, form().findViewById(R.id.editText_CATEGORY).getVisibility());
        type(form(), R.id.editText_CATEGORY, "積水");
        // The apostrophe is typed on purpose: the saved note comes back without it.
        type(form(), R.id.editText_NOTE, "低窪'積水");
        // A second fix before the photo, so the photo gets a different position from the record.
        position(24.210040, 120.705250);
        File photo = takePhoto();
        assertEquals(1, ((ViewGroup) form().findViewById(R.id.layout_cam_image)).getChildCount());
        // The file's time is cleared, so the last assert shows that the save stamps it again.
        photo.setLastModified(0);

        click(form(), R.id.button_send);
        assertEquals("編輯勘查成功", toast());
        assertTrue(list().isShown());
        assertEquals(Arrays.asList("潭子段 00060000"), rows());
        assertEquals(R.drawable.plus_red, icon(row(0)));
        SIM saved = db().getUnsyncSIMData().get(0);
        // A new record's SN is * followed by fourteen digits, an underscore and the account.
        assertTrue(saved.SIM_SN.matches("\\*\\d{14}_" + ME));
        assertEquals("積水", saved.GATEGORY);
        assertEquals("低窪積水", saved.NOTE);
        // The record keeps the first fix.
        assertEquals(24.210034, saved.LAT, 1e-9);
        SIM_PHOTO taken = db().getSimPhoto(saved.SIM_SN.substring(1)).get(0);
        // The photo is filed under the bare SN and marked new with *.
        assertEquals("*" + saved.SIM_SN.substring(1), taken.SIM_SN);
        assertEquals(photo.getName(), taken.PICPATH);
        assertTrue(photo.getName().endsWith("_B020001_00060000.jpg"));
        // The photo keeps the fix taken before it.
        assertEquals(24.210040, taken.LAT, 1e-9);
        // stamped at the save
        assertTrue(photo.lastModified() > 0);
    }

    @Test
    public void mapInfoWindowLeadsToAddForItsParcel() {
        downloadOwn();
        GoogleMap map = map(activity);
        MainActivity.tabToPage(0);
        parcel("潭子段", "7");
        click(list(), R.id.button_locate);
        // Locate the parcel, then open the marker's info window.
        located(map).showInfoWindow();
        idle();
        ViewGroup mapView = (ViewGroup) mapFragment().getView();
        // The last child of the map view is clicked as the info window.
        mapView.getChildAt(mapView.getChildCount() - 1).performClick();
        idle();
        AlertDialog actions = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新增簡易勘查", actions.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative button hands the parcel to the list page for adding.
        actions.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(list().isShown());
        assertEquals("潭子段", text(list(), R.id.button_select_section));
        // The section and padded number are filled in, so the add button can open the form at
        // once.
        assertEquals("00070000", text(list(), R.id.editText_location_number));
        click(list(), R.id.button_add);
        assertEquals("B020001 潭子段", text(form(), R.id.textView_SECTION));
        assertEquals("00070000", text(form(), R.id.textView_LANDNO8));
    }

    @Test
    public void editMarksASyncedRecordEditedAndDeleteRemovesAnUnsentOne() throws Exception {
        downloadOwn();
        // With no filters set, the search lists every record of the account.
        search();
        open(0);
        type(form(), R.id.editText_NOTE, "已復耕");
        category("違規使用");
        ((ViewGroup) form().findViewById(R.id.layout_cam_image)).getChildAt(0).findViewById(R.id.button_cam_img_delete).performClick();
        idle();
        File photo = takePhoto();
        click(form(), R.id.button_send);
        // The edited synced record now shows the edited icon.
        assertEquals(R.drawable.dot_red, icon(row(0)));
        SIM edited = db().getSIMDataBySN(SYNCED);
        assertEquals("$" + SYNCED, edited.SIM_SN);
        assertEquals("已復耕", edited.NOTE);
        assertEquals("違規使用", edited.GATEGORY);
        List<String> photos = new ArrayList<>();
        for (SIM_PHOTO p : db().getUnsyncSimPhoto()) photos.add(p.SIM_SN + " " + p.PICPATH);
        Collections.sort(photos);
        // Sorted, the unsent photos are the new one, marked * with the record's SN, and the
        // removed server photo, marked DEL.
        assertEquals(Arrays.asList("*" + SYNCED + " " + photo.getName(), "DEL " + SERVER_PHOTO), photos);

        record("*" + NEW, "B020001", "00060000", "休耕");
        photo(NEW, "20261212090000_B020001_00060000.jpg");
        open(0);
        // The first row is the synced record, whose delete button stays hidden.
        assertEquals(View.GONE, form().findViewById(R.id.button_delete).getVisibility());
        click(form(), R.id.button_back);
        search();
        open(2);
        // The third row is the new unsent record, which may be deleted.
        assertEquals(View.VISIBLE, form().findViewById(R.id.button_delete).getVisibility());
        click(form(), R.id.button_delete);
        Host.confirm();
        assertEquals("刪除成功", toast());
        assertEquals(2, results().getCount());
        // Deleting removes the unsent record and its photos from the database.
        assertNull(db().getSIMDataBySN(NEW));
        assertTrue(db().getSimPhoto(NEW).isEmpty());
    }

    @Test
    public void aPhotoDeletionLeftWithBackIsNotApplied() {
        downloadOwn();
        search();
        open(0);
        ((ViewGroup) form().findViewById(R.id.layout_cam_image)).getChildAt(0).findViewById(R.id.button_cam_img_delete).performClick();
        // Back leaves the form without saving, so the photo removal must not be recorded.
        click(form(), R.id.button_back);
        open(1);
        // Saving a different record must not carry the discarded removal along.
        click(form(), R.id.button_send);
        assertTrue(db().getUnsyncSimPhoto().isEmpty());
        open(0);
        // The first record still shows its one photo.
        assertEquals(1, ((ViewGroup) form().findViewById(R.id.layout_cam_image)).getChildCount());
    }

    @Test
    public void serialsEndingAlikeStayApart() throws Exception {
        downloadOwn();
        // SNs 12, 2 and 112 end alike, so any lookup matching only the end of an SN would mix them
        // up.
        record("12", "B020001", "00010000", "休耕");
        record("2", "B020001", "00020000", "休耕");
        record("112", "B020001", "00030000", "休耕");
        photo("12", "12.jpg");
        photo("112", "112.jpg");
        photo("2", "2.jpg");
        assertEquals("00020000", db().getSIMDataBySN("2").LANDNO8);
        assertEquals(1, db().getSimPhoto("2").size());

        SIM edited = db().getSIMDataBySN("12");
        edited.SIM_SN = "$12";
        edited.NOTE = "已復耕";
        assertTrue(db().editSimData(edited));
        // Editing 12 leaves 112's note as it was.
        assertEquals("測試", db().getSIMDataBySN("112").NOTE);
        // after a sync the markers go, of this record only
        assertTrue(db().updateSimSN("$12"));
        assertTrue(db().updateSimPhotoSN("*12"));
        assertEquals("112", db().getSIMDataBySN("112").SIM_SN);
        assertEquals("*112", db().getSimPhoto("112").get(0).SIM_SN);

        db().deleteSimPhotoBySN("2");
        // Deleting 2 and its photos leaves 12's photo and its edit in place.
        assertTrue(db().deleteSimData("2"));
        assertEquals(1, db().getSimPhoto("12").size());
        assertEquals("已復耕", db().getSIMDataBySN("12").NOTE);
    }

    @Test
    public void blockedCategoriesAreNotOfferedAndAreKeptPerAccount() {
        downloadOwn();
        search();
        open(0);
        click(form(), R.id.button_basic_type_edit);
        AlertDialog types = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView items = types.getListView();
        assertTrue(items.isItemChecked(0) && items.isItemChecked(1));
        // Unchecking the second type, 違規使用, blocks it.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        types.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The blocked type is no longer offered in the spinner.
        assertEquals(Arrays.asList("休耕", "自訂"), spinnerItems());
        click(form(), R.id.button_back);
        // a record of a blocked category keeps it
        open(1);
        assertEquals(Arrays.asList("休耕", "自訂"), spinnerItems());
        // A record of a blocked category shows it in the custom text field.
        assertEquals("違規使用", text(form(), R.id.editText_CATEGORY));
        type(form(), R.id.editText_NOTE, "已清除");
        click(form(), R.id.button_send);
        // Saving such a record keeps its category.
        assertEquals("違規使用", db().getSIMDataBySN(OTHER).GATEGORY);
        open(1);
        click(form(), R.id.button_basic_type_edit);
        // The block is remembered when the dialog opens again.
        assertFalse(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().isItemChecked(1));

        activity = Host.loginAs("town01", "town01pw");
        // Each account keeps its own block list: the other account has none, and logging back in
        // restores this one.
        assertNull(BasicTypeManager.getManager(activity).getBlockedList());
        activity = Host.loginAs("sim01", "sim01pw");
        assertEquals(Collections.singleton("違規使用"), BasicTypeManager.getManager(activity).getBlockedList());
    }

    @Test
    public void syncSendsNewEditedAndDeletedThenFetchesTheSyncedList() throws Exception {
        downloadOwn();
        // A new record with a photo, an edited record and a photo marked for deletion, all unsent.
        SIM_PHOTO added = unsentChanges();
        click(list(), R.id.toolbar_btn_sync);
        // Up to 30 s until all three records are listed and the download has finished.
        assertTrue(Host.waitUntil(() -> results().getCount() == 3 && "下載完成".equals(toast()), 30000));
        // After the sync every record shows as synced.
        for (int i = 0; i < 3; i++) assertEquals(R.drawable.dot_green, icon(row(i)));
        assertTrue(db().getUnsyncSIMData().isEmpty());
        assertTrue(db().getUnsyncSimPhoto().isEmpty());
        // The server now holds the new record's category and the edited record's note.
        assertEquals("積水", server("SELECT gategory FROM gis_sim WHERE sim_sn = ?", NEW).get(0)[0]);
        assertEquals("已清除", server("SELECT note FROM gis_sim WHERE sim_sn = ?", OTHER).get(0)[0]);
        // On the server only the new photo is left for this account; the photo marked for deletion
        // is gone.
        assertEquals(Collections.singletonList(added.PICPATH), picpaths());
    }

    private static List<Object> picpaths() throws Exception {
        List<Object> found = new ArrayList<>();
        // Photo file names on the server whose SN ends with the account suffix, sorted by name.
        for (Object[] row : server("SELECT picpath FROM gis_sim_photo WHERE sim_sn LIKE ? ORDER BY picpath", "%_S0200001")) found.add(row[0]);
        return found;
    }

    // ----- the rules -----

    @Test
    public void snPrefixesMarkWhatIsUnsentAndHideOtherKinds() throws Exception {
        downloadOwn();
        unsentChanges();
        // A record with a - prefix is neither unsent nor listed.
        record("-20261212100000_S0200001", "B020001", "00050000", "其他");
        List<String> unsent = new ArrayList<>();
        for (SIM sim : db().getUnsyncSIMData()) unsent.add(sim.SIM_SN);
        for (SIM_PHOTO photo : db().getUnsyncSimPhoto()) unsent.add(photo.SIM_SN);
        Collections.sort(unsent);
        // The unsent rows are the edited record, the new record and its photo, both with *, and
        // the deleted photo's DEL.
        assertEquals(Arrays.asList("$" + OTHER, "*" + NEW, "*" + NEW, "DEL"), unsent);
        search();
        assertEquals(Arrays.asList("潭子段 00070000", "頭家厝段 02010000", "潭子段 00060000"), rows());
        // The synced, the edited and the new record each show their icon, and the - record is not
        // listed.
        assertEquals(Arrays.asList(R.drawable.dot_green, R.drawable.dot_red, R.drawable.plus_red),
                Arrays.asList(icon(row(0)), icon(row(1)), icon(row(2))));
    }

    @Test
    public void addIsRefusedWithoutDataOrForAParcelNotInTheLandMap() {
        parcel("潭子段", "6");
        click(list(), R.id.button_add);
        // Before the account's data is downloaded, adding is refused and the user is asked to sync
        // first.
        assertEquals("請先同步資料", toast());
        downloadOwn();
        parcel("潭子段", "9");
        click(list(), R.id.button_add);
        // A number that is not in the land map is refused.
        assertEquals("地號不存在", toast());
        parcel("不拘", "6");
        click(list(), R.id.button_add);
        // Adding needs a real section and a number.
        assertEquals("新增勘查請先輸入地段地號", toast());
        // 豐原段 1 of 豐原區, whose land map is not here, as the map's info window hands it over
        SearchMainFragment.getInstance().switchToAddBasicInspect("B010001", "00010000");
        idle();
        click(list(), R.id.button_add);
        assertEquals("請先下載地籍圖", toast());
        // No form opens for a parcel whose town land map has not been downloaded.
        assertNull(form());
    }
}
