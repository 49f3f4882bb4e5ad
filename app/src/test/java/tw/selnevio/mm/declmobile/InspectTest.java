/*
 * Drives the app's inspection screens through Robolectric the way a user would. Before each test
 * the server is restarted with its seeded data, the user logs in, and one town's files are
 * downloaded through the download page before the app returns to the search tab. Tests reach a
 * declaration through a search page, or an existing record through the records list, and open the
 * inspection form. They fill it with Host's click, pick and type helpers, then check toasts, form
 * fields, list rows and the unsent rows of the upload database. The form, list and detail pages
 * are looked up by fragment tag on every use, because the search tab swaps them as the user moves.
 * Some tests change the downloaded SQLite files directly, to force a failed insert, an unusual
 * stored time, or another crop or kind; the trigger and table changes are undone within the same
 * test.
 */
package tw.selnevio.mm.declmobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
import java.util.List;

import javax.imageio.ImageIO;

import stubs.server.StandInServer;
import tw.selnevio.mm.declmobile.component.SingleImageActivity;
import tw.selnevio.mm.declmobile.data.DeclareColorMap;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.data.MyLocation;
import tw.selnevio.mm.declmobile.database.DECL_PHOTO;
import tw.selnevio.mm.declmobile.database.DeclareUpload;
import tw.selnevio.mm.declmobile.database.DeclaresSqliteHelper;
import tw.selnevio.mm.declmobile.database.DeclareUploadSqliteHelper;
import tw.selnevio.mm.declmobile.download.DownloadInfo;
import tw.selnevio.mm.declmobile.search.SearchMainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.selnevio.mm.declmobile.Host.click;
import static tw.selnevio.mm.declmobile.Host.idle;
import static tw.selnevio.mm.declmobile.Host.items;
import static tw.selnevio.mm.declmobile.Host.pick;
import static tw.selnevio.mm.declmobile.Host.text;
import static tw.selnevio.mm.declmobile.Host.toast;
import static tw.selnevio.mm.declmobile.Host.type;

/** Inspections (勘查) by town01 in 豐原區 (B01), the town's data downloaded through the download page. */
@RunWith(RobolectricTestRunner.class)
public class InspectTest {
    /**
     * Year label shared with SyncTest. It picks period 1 of this year in records() and builds the
     * expected photo URL and the query string of the online page.
     */
    private static final String SYY = SyncTest.SYY;
    private MainActivity activity;

    /**
     * Runs before each test in this order: restart the server so no earlier sync carries over,
     * grant fine location (which position() relies on for simulated fixes), log in, download B01
     * and return to the search tab.
     */
    @Before
    public void loginAndDownload() throws Exception {
        Host.freshServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Host.loginAs("town01", "town01pw");
        // The download page is page 2 in the order Host.page uses.
        MainActivity.tabToPage(2);
        ListView towns = (ListView) Host.page(activity, 2).findViewById(R.id.listView);
        // The town list gets its adapter only after the page has loaded. The wait's result is not
        // checked here, because the next line needs the adapter anyway.
        Host.waitUntil(() -> towns.getAdapter() != null, 2000);
        // Builds row 0 through the adapter and presses its download-all button. The download then
        // asks for confirmation, which Host.confirm accepts.
        towns.getAdapter().getView(0, null, towns).findViewById(R.id.row_download_all).performClick();
        Host.confirm();
        // DownloadInfo for county B and town B01 names the five files the download writes. The
        // wait ends only when all five exist and the latest dialog has closed, or after 30
        // seconds.
        DownloadInfo info = new DownloadInfo(activity, "B", "B01");
        assertTrue(Host.waitUntil(() -> info.declareFile.exists() && info.inspectFile.exists() && info.landFile.exists()
                && info.mapFile.exists() && info.satelliteFile.exists() && !ShadowDialog.getLatestDialog().isShowing(), 30000));
        // Tests begin on the search tab; idle lets the tab switch finish.
        MainActivity.tabToPage(0);
        idle();
    }

    // ----- the pages -----

    /** The search tab's page with this tag, when shown. */
    private View page(String tag) {
        // Returns null for a fragment that exists but is hidden, so callers only get the page the
        // user is looking at. Callers that dereference the result assume it is shown.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible() ? fragment.getView() : null;
    }

    /**
     * Unlike form(), this returns the fragment even when it is hidden. takePhoto needs the
     * fragment itself to deliver onActivityResult.
     */
    private Fragment formFragment() {
        return activity.getFragmentManager().findFragmentByTag(SearchMainFragment.FRAG_ADD_INSPECT);
    }

    private View form() {
        return page(SearchMainFragment.FRAG_ADD_INSPECT);
    }

    private View list() {
        return page(SearchMainFragment.FRAG_INSPECT_MAIN);
    }

    /**
     * isShown is true only when the view and all its ancestors are visible, so a section inside a
     * hidden container counts as not shown.
     */
    private static boolean shown(View root, int id) {
        return root.findViewById(id).isShown();
    }

    /** Opens a button's list and picks an item. */
    private void choose(int button, String item) {
        // The button opens a list dialog. pick clicks the matching item, and fails with the list
        // of offered items when the text is absent.
        click(form(), button);
        pick(item);
    }

    /** Searches one kind's declarations (its drawer item and page) of any year for a parcel; opens a row's detail page. */
    private void declaration(int drawerItem, String tag, String section, String number, int row) {
        // Opens the kind's search page through its drawer item on the search tab. It then sets the
        // section, the parcel number and the any-year choice 不拘 before searching.
        click(Host.page(activity, 0), drawerItem);
        View search = page(tag);
        click(search, R.id.button_select_section);
        pick(section);
        type(search, R.id.editText_location_number, number);
        click(search, R.id.button_select_year);
        pick("不拘");
        click(search, R.id.button_search);
        ListView rows = search.findViewById(R.id.listview_search_results);
        // The row index chooses among the results. The click opens the detail page
        // FRAG_DECLARE_DETAIL, which addInspection relies on.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        idle();
    }

    /** The detail page's add-inspection button: the new inspection's form. */
    private void addInspection() {
        // When the parcel already has an inspection saved today, this opens that record for
        // editing instead and shows a toast saying so.
        click(page(SearchMainFragment.FRAG_DECLARE_DETAIL), R.id.toolbar_btn_add);
    }

    /** Searches the inspection records of a section (period 1 of this year, a kind or all). */
    private ListView records(String section, String kind) {
        // The period is fixed to period 1 of SYY. A null kind skips the kind filter, so records of
        // every kind in the section are listed.
        click(Host.page(activity, 0), R.id.search_menu_btn_inspect);
        click(list(), R.id.button_select_section);
        pick(section);
        click(list(), R.id.button_select_year);
        pick(SYY + "年/第1期");
        if (kind != null) {
            click(list(), R.id.button_select_DCL_TYPE);
            pick(kind);
        }
        click(list(), R.id.button_search);
        // Returns the result ListView itself. Tests hold on to it and read its count after later
        // actions, once the list page has refreshed it.
        return list().findViewById(R.id.listview_search_results);
    }

    /**
     * Builds a new row view through the adapter on each call, so the row reflects the adapter's
     * data at that moment rather than a view made earlier.
     */
    private static View row(ListView rows, int position) {
        return rows.getAdapter().getView(position, null, rows);
    }

    /**
     * Collects text through Host.texts: visible text views in layout order, with an empty field
     * replaced by its hint in brackets.
     */
    private static List<String> rowTexts(ListView rows, int position) {
        List<String> texts = new ArrayList<>();
        Host.texts(row(rows, position), texts);
        return texts;
    }

    /**
     * The same position is passed as both the position and the id.
     */
    private static void open(ListView rows, int position) {
        rows.performItemClick(row(rows, position), position, position);
        idle();
    }

    /**
     * Reads which drawable resource set the row's sync icon, so tests can compare it with
     * R.drawable ids. The tests expect dot_green for a synced record, plus_red for a new unsent
     * one and dot_red for an edited one.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imageView_sync)).getDrawable()).getCreatedFromResId();
    }

    /**
     * button_send runs the form's checks and saves. Its toast gives either the success text or the
     * first rule that failed.
     */
    private void save() {
        click(form(), R.id.button_send);
    }

    // ----- data and devices -----

    private DeclareUploadSqliteHelper db() {
        // Helper instances are cached in instanceMap, which Host.resetStatics clears between
        // tests, so each test gets the helper for its own downloaded file.
        return DeclareUploadSqliteHelper.getInstance(activity, "B01", null);
    }

    /** The one record saved or edited here and not yet synced. */
    private DeclareUpload unsent() {
        // Fails unless exactly one unsent record exists. The edit cases rely on this: an edit must
        // replace the unsent row, not add a second one.
        List<DeclareUpload> unsent = db().getUnSyncData();
        assertEquals(1, unsent.size());
        return unsent.get(0);
    }

    /**
     * A blank 2400 by 1800 JPEG, larger than the form keeps. The photo test checks that the stored
     * width ends up below 2400.
     */
    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2400, 1800, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Plays the camera app: writes a JPEG to the file the form named (by the second), then returns RESULT_OK; the photo's file. */
    private File takePhoto() throws Exception {
        // The form starts the camera for a result. The shadow only records that intent, and
        // nothing is launched.
        click(form(), R.id.button_cam);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The output Uri must use the app's FileProvider authority. Its last segment is the file
        // name inside PHOTO_FOLDER, which Host.resetStatics placed under the provider's root.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(activity.getPackageName() + ".fileprovider", output.getAuthority());
        File file = new File(MainData.PHOTO_FOLDER, output.getLastPathSegment());
        // Writes the image that a camera app would have written to the named file.
        Files.write(file.toPath(), jpeg());
        // Delivers the result straight to the form fragment, because no camera activity runs. The
        // data intent is null; the form finds the photo through the file it named itself.
        formFragment().onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        idle();
        return file;
    }

    /**
     * Simulates a GPS fix at these coordinates. It then waits up to two seconds until MyLocation
     * reports this latitude, and asserts that it did, so the save that follows sees the fix.
     */
    private void position(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(10_000_000_000L);
        shadowOf((LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
        assertTrue(Host.waitUntil(() -> MyLocation.getLocation() != null && MyLocation.getLocation().getLatitude() == latitude, 2000));
    }

    /**
     * Holds one child per photo on the form. Each child contains the thumbnail (imageView_cam) and
     * its delete button.
     */
    private ViewGroup photos() {
        return form().findViewById(R.id.layout_cam_image);
    }

    /**
     * Queries the server's own database, to check what a sync actually sent.
     */
    private static List<Object[]> server(String sql, Object... args) throws Exception {
        return StandInServer.start().query(sql, args);
    }

    // ----- new inspections of each kind -----

    private void newCrop() {
        // Parcel 1 of 豐原段, first result row: the crop declaration that the crop tests inspect.
        declaration(R.id.search_menu_btn_crop_declare, SearchMainFragment.FRAG_CROP_DECLARE_MAIN, "豐原段", "1", 0);
        addInspection();
    }

    @Test
    public void newCropInspectionIsSavedAndColoursTheParcel() {
        newCrop();
        assertEquals("王小明", text(form(), R.id.textView_DCL_DCLNAM));
        assertEquals("稻作", text(form(), R.id.textView_DCL_TYPE));
        // The declared area of 0.15. Choosing 合格 copies it into the approved-area field and locks
        // that field.
        assertEquals("0.15", text(form(), R.id.textView_RCEARA));
        assertTrue(shown(form(), R.id.search_add_inspect_crop));
        assertFalse(shown(form(), R.id.search_add_inspect_transfer) || shown(form(), R.id.search_add_inspect_corn)
                || shown(form(), R.id.search_add_inspect_replant) || shown(form(), R.id.search_add_inspect_rent));
        assertEquals(View.GONE, form().findViewById(R.id.button_delete).getVisibility());
        choose(R.id.button_RICE_RES, "合格");
        assertEquals("0.15", text(form(), R.id.editText_DCL_RCEARA));
        assertFalse(form().findViewById(R.id.editText_DCL_RCEARA).isEnabled());
        // the review (委外審查) found another result: a remark is needed
        save();
        assertEquals("核定結果與委外審查資料不同，請填寫備註", toast());
        type(form(), R.id.editText_RICE_RES_OTHER, "複查合格");
        // a save the database refuses (as on a full disk) leaves the parcel as it was
        SQLiteDatabase inspections = SQLiteDatabase.openDatabase(new DownloadInfo(activity, "B", "B01").inspectFile.getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // A trigger that aborts every insert into declares_upload makes the next save fail inside
        // SQLite. The trigger is set through a separate connection to the same file the app's
        // helper uses.
        inspections.execSQL("CREATE TRIGGER full BEFORE INSERT ON declares_upload BEGIN SELECT RAISE(ABORT, 'full'); END");
        save();
        assertEquals("新增失敗", toast());
        // A refused save must not colour the parcel, so its key has no colour entry yet.
        assertNull(DeclareColorMap.mLandMap1Color.get("B01000100010000"));
        inspections.execSQL("DROP TRIGGER full");
        inspections.close();

        save();
        assertEquals("新增修改成功", toast());
        // After a successful save the form closes and the search page that led to it is shown
        // again.
        assertTrue(page(SearchMainFragment.FRAG_CROP_DECLARE_MAIN).isShown());
        DeclareUpload saved = unsent();
        // The saved codes: DCL_TYPE 1 for a crop inspection, RICE_RES 6 for the chosen 合格,
        // is_punish N. CREATEID holds the logged-in account's stored id.
        assertEquals(Arrays.asList("1", "6", "0.15", "N", "1", "T0100001"),
                Arrays.asList(saved.DCL_TYPE, saved.RICE_RES, saved.DCL_RCEARA, saved.is_punish, saved.SPP, saved.CREATEID));
        // The colour entry for the parcel appears only after the successful save.
        assertEquals(Integer.valueOf(0x55FF8800), DeclareColorMap.mLandMap1Color.get("B01000100010000"));
        // a second inspection of the parcel today edits the first
        ListView rows = page(SearchMainFragment.FRAG_CROP_DECLARE_MAIN).findViewById(R.id.listview_search_results);
        // The crop search page still holds its results. Opening row 0 again and adding an
        // inspection now opens today's saved record in edit mode, with delete offered.
        open(rows, 0);
        addInspection();
        assertEquals("今日已有勘查資料，將進行編輯", toast());
        assertEquals("複查合格", text(form(), R.id.editText_RICE_RES_OTHER));
        assertEquals(View.VISIBLE, form().findViewById(R.id.button_delete).getVisibility());
    }

    /**
     * The transfer-replant page needs its declaration type (measure) chosen first. declaration()
     * then presses the same drawer item again and runs the search under that choice.
     */
    private void newTransferReplant(String measure, String section, String number) {
        click(Host.page(activity, 0), R.id.search_menu_btn_transfer_replant_declare);
        click(page(SearchMainFragment.FRAG_TRANSFER_REPLANT_DECLARE_MAIN), R.id.button_select_declare_type);
        pick(measure);
        declaration(R.id.search_menu_btn_transfer_replant_declare, SearchMainFragment.FRAG_TRANSFER_REPLANT_DECLARE_MAIN, section, number, 0);
        addInspection();
    }

    @Test
    public void newTransferInspectionOfAnAHDeclaration() {
        newTransferReplant("轉契作休耕", "翁社段", "124");
        assertEquals("移轉轉作", text(form(), R.id.textView_DCL_TYPE));
        assertEquals("轉作", text(form(), R.id.textView_chgcd1_type));
        assertTrue(shown(form(), R.id.search_add_inspect_transfer) && shown(form(), R.id.button_crop_group));
        assertFalse(shown(form(), R.id.search_add_inspect_crop) || shown(form(), R.id.button_crop_group_r));
        // The declared crop 102 is preset as the chosen crop.
        assertEquals("102 大豆", text(form(), R.id.button_DCL_CHGCD1));
        // Pressing check before any status is picked is refused.
        click(form(), R.id.button_check);
        assertEquals("請選擇現地勘查情形", toast());
        choose(R.id.button_res_status_transfer, "依申報作物種植");
        // 依申報作物種植 fills the approved area with the declared 0.2, and check then derives the rule
        // 全部合格.
        assertEquals("0.2", text(form(), R.id.editText_DCL_CHGA1));
        click(form(), R.id.button_check);
        assertEquals("全部合格", text(form(), R.id.textView_res_rule_transfer));

        save();
        assertEquals("新增修改成功", toast());
        DeclareUpload saved = unsent();
        // Saved values: DCL_TYPE 2, declared and chosen crop both 102, status and rule A, no
        // punished area, RES 1. is_punish stays null for this kind.
        assertEquals(Arrays.asList("2", "102", "102", "0.2", "A", "A", "0", "1"), Arrays.asList(saved.DCL_TYPE, saved.chgcd,
                saved.DCL_CHGCD1, saved.DCL_CHGA1, saved.res_status, saved.res_rule, saved.punish_area, saved.RES));
        assertNull(saved.is_punish);
    }

    @Test
    public void transferEditOpensWithARestoreCropLeftUnset() {
        newTransferReplant("轉契作休耕", "翁社段", "124");
        choose(R.id.button_res_status_transfer, "其他");
        type(form(), R.id.editText_DCL_CHGA1, "0.1");
        type(form(), R.id.editText_RES_DCP, "部分休耕");
        // the second restore crop's group is picked, its crop left unset
        choose(R.id.button_crop_group2, "雜糧類");
        save();
        assertEquals("新增修改成功", toast());
        // Reopening the saved record must restore every field. The second restore crop, left
        // unset, shows its unset label 請選擇.
        open(page(SearchMainFragment.FRAG_TRANSFER_REPLANT_DECLARE_MAIN).findViewById(R.id.listview_search_results), 0);
        addInspection();
        assertEquals(Arrays.asList("其他", "0.1", "部分休耕", "請選擇"), Arrays.asList(text(form(), R.id.button_res_status_transfer),
                text(form(), R.id.editText_DCL_CHGA1), text(form(), R.id.editText_RES_DCP), text(form(), R.id.button_dcl_chgcrf2)));
    }

    @Test
    public void newTransferInspectionOfAnAXDeclaration() {
        // A 復耕 declaration opens as 自行復耕. It shows the restore-crop group but not view_crf, and
        // its status list offers 自行復耕.
        newTransferReplant("復耕", "翁社段", "125");
        assertEquals("自行復耕", text(form(), R.id.textView_DCL_TYPE));
        assertTrue(shown(form(), R.id.button_crop_group_r));
        assertFalse(shown(form(), R.id.view_crf));
        click(form(), R.id.button_res_status_transfer);
        assertTrue(items().contains("自行復耕"));
        pick("依申報作物種植");
        save();
        assertEquals("新增修改成功", toast());
        DeclareUpload saved = unsent();
        // Saved with DCL_TYPE 4 and crop 302, both for the declared and the chosen crop.
        assertEquals(Arrays.asList("4", "302", "302", "0.2", "A"),
                Arrays.asList(saved.DCL_TYPE, saved.chgcd, saved.DCL_CHGCD1, saved.DCL_CHGA1, saved.res_rule));
    }

    @Test
    public void newCornInspectionNeedsARemarkWhereItDiffersFromTheReview() {
        // Corn declarations are searched by a dashed parcel number, 3-1.
        declaration(R.id.search_menu_btn_corn_declare, SearchMainFragment.FRAG_CORN_DECLARE_MAIN, "豐原段", "3-1", 0);
        addInspection();
        assertEquals("黃俊傑", text(form(), R.id.textView_DCL_DCLNAM));
        assertTrue(shown(form(), R.id.search_add_inspect_corn));
        assertEquals("101 硬質玉米", text(form(), R.id.button_DCL_CHGCD1_002));
        // 全部合格 locks the approved area. This parcel's review result differs, so the save below
        // demands a remark.
        choose(R.id.button_RES_002, "全部合格");
        assertFalse(form().findViewById(R.id.editText_DCL_CHGA1_002).isEnabled());
        save();
        assertEquals("請填寫備註", toast());
        type(form(), R.id.editText_RES_OTHER_002, "現地全數種植");
        save();
        assertEquals("新增修改成功", toast());
        DeclareUpload saved = unsent();
        // RES_002 1 for 全部合格, with the area and crop copied from the declaration.
        assertEquals(Arrays.asList("3", "1", "0.2", "101", "N", "現地全數種植"),
                Arrays.asList(saved.DCL_TYPE, saved.RES_002, saved.DCL_CHGA1_002, saved.DCL_CHGCD1_002, saved.is_punish, saved.RES_OTHER_002));
    }

    @Test
    public void replantInspectionOpensFromTheRecordsAndIsMarkedForSyncAgain() {
        // Period 1 records of 豐原段 of every kind: two rows, the second of them a replant record.
        ListView rows = records("豐原段", null);
        assertEquals(2, rows.getCount());
        // A record row opens the form on the stored record directly, without going through the
        // detail page.
        open(rows, 1);
        assertEquals("張志強", text(form(), R.id.textView_DCL_DCLNAM));
        assertTrue(shown(form(), R.id.search_add_inspect_replant));
        assertEquals("甘藷", text(form(), R.id.button_dcl_crf));
        assertEquals("0.2", text(form(), R.id.editText_dcl_crfa));
        assertEquals("全部合格", text(form(), R.id.textView_res_rule_replant));
        // 復耕不足應懲處 with 0.15 of the declared 0.2 restored: check derives the punished area 0.2 −
        // 0.15 = 0.05.
        choose(R.id.button_res_status_replant, "復耕不足應懲處");
        type(form(), R.id.editText_dcl_crfa, "0.15");
        click(form(), R.id.button_check);
        assertEquals("0.05", text(form(), R.id.editText_punish_area_replant));
        save();
        assertEquals("新增修改成功", toast());
        assertTrue(list().isShown());
        DeclareUpload saved = unsent();
        // An edit of a downloaded record is saved unsent with SERIAL_NO -1, together with status Q
        // and is_punish Y.
        assertEquals(Arrays.asList("-1", "4", "Q", "0.15", "0.05", "Y", "1"),
                Arrays.asList(saved.SERIAL_NO, saved.DCL_TYPE, saved.res_status, saved.dcl_crfa, saved.punish_area, saved.is_punish, saved.crf_res));
        // The held row at position 1 now shows dot_red: the edited record is waiting to sync
        // again.
        assertEquals(R.drawable.dot_red, icon(row(rows, 1)));
    }

    @Test
    public void newRentInspection() {
        declaration(R.id.search_menu_btn_rent_declare, SearchMainFragment.FRAG_RENT_DECLARE_MAIN, "翁社段", "123", 0);
        addInspection();
        assertEquals("許志明", text(form(), R.id.textView_DCL_DCLNAM));
        assertEquals("周文雄", text(form(), R.id.textView_RITNAM));
        assertTrue(shown(form(), R.id.search_add_inspect_rent));
        // The safety check box can be edited for this rent inspection.
        assertTrue(form().findViewById(R.id.checkBox_r_safety_check).isEnabled());
        click(form(), R.id.button_r_pass);
        // 再生稻 is offered because this declaration's crop is 001.
        assertTrue(items().contains("再生稻"));
        pick("合格");
        assertEquals("0.2", text(form(), R.id.editText_r_dcl_chga));
        assertFalse(form().findViewById(R.id.editText_r_dcl_chga).isEnabled());
        save();
        assertEquals("新增修改成功", toast());
        DeclareUpload saved = unsent();
        // Rent records are saved with an empty DCL_LNDNO and carry their key in DCL_LNDNO123.
        assertEquals(Arrays.asList("5", "合格", "0.2", "N", "", "B010002"),
                Arrays.asList(saved.DCL_TYPE, saved.r_pass, saved.r_dcl_chga, saved.r_safety_check, saved.DCL_LNDNO, saved.DCL_LNDNO123));
        // 再生稻 is a result of rice (chgcd 001) only: a rent of another crop is not offered it
        // (changed in the file the app's helper holds, which it keeps for the process; declare3 is the
        // table under the stand-in's V_declares_upload3)
        DeclaresSqliteHelper.getInstance(activity, "B01").getWritableDatabase().execSQL("UPDATE declare3 SET chgcd = '002'");
        // The table is changed before searching, so the new form reads crop 002 when it opens.
        declaration(R.id.search_menu_btn_rent_declare, SearchMainFragment.FRAG_RENT_DECLARE_MAIN, "翁社段", "123", 0);
        addInspection();
        click(form(), R.id.button_r_pass);
        List<String> passes = items();
        // The items are copied and the crop put back before the assertion, so the restore runs
        // even if the assertion fails.
        DeclaresSqliteHelper.getInstance(activity, "B01").getWritableDatabase().execSQL("UPDATE declare3 SET chgcd = '001'");
        assertFalse(passes.contains("再生稻"));
    }

    // ----- photos, edit, delete, the record page -----

    @Test
    public void photosAreTakenViewedRemovedAndStampedOnSave() throws Exception {
        newCrop();
        File first = takePhoto();
        assertEquals(1, photos().getChildCount());
        // Only the image bounds are decoded. A width above 0 and below 2400 shows that the form
        // scaled the camera's image down when it received it.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(first.getPath(), size);
        assertTrue(size.outWidth > 0 && size.outWidth < 2400);
        // Tapping a thumbnail opens SingleImageActivity with the photo's file URL as the URL
        // extra.
        photos().getChildAt(0).findViewById(R.id.imageView_cam).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleImageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("file://" + first.getPath(), full.getStringExtra("URL"));
        // four photos at most for a new inspection
        Thread.sleep(1000);
        File second = takePhoto();
        Thread.sleep(1000);
        takePhoto();
        Thread.sleep(1000);
        takePhoto();
        // The fifth press is refused with a toast, and the form keeps four photos.
        click(form(), R.id.button_cam);
        assertEquals("已達照片數量上限", toast());
        assertEquals(4, photos().getChildCount());
        // Deleting the fourth photo leaves three to be saved.
        photos().getChildAt(3).findViewById(R.id.button_cam_img_delete).performClick();
        idle();
        assertEquals(3, photos().getChildCount());

        choose(R.id.button_RICE_RES, "合格");
        type(form(), R.id.editText_RICE_RES_OTHER, "複查合格");
        // The file time is set to 0 so the restamping on save can be seen: afterwards it is above
        // 0 again.
        second.setLastModified(0);
        // A fix taken before saving gives each photo its coordinates; photo_x holds the longitude
        // as text.
        position(24.24979, 120.719533);
        save();
        List<DECL_PHOTO> saved = db().getUnSyncPhotoData();
        assertEquals(3, saved.size());
        assertTrue(second.lastModified() > 0);
        // photo_date equals the record's CREATETIME, so the photos and their record share one
        // time.
        assertEquals(Arrays.asList(first.getName(), unsent().CREATETIME, "120.719533"),
                Arrays.asList(saved.get(0).flnam, saved.get(0).photo_date, saved.get(0).photo_x));
        // Only the end of the name is fixed by the declaration. The part before it comes from the
        // time the photo was taken.
        assertTrue(first.getName().endsWith("_B01_B010001_00010000.jpg"));
    }

    @Test
    public void editShowsTheSavedRecordWithTheServersPhotoAndKeepsItsKey() throws Exception {
        ListView rows = records("豐原段", null);
        // Row 0 is the downloaded crop record, already synced, so delete is hidden for it.
        open(rows, 0);
        assertEquals("合格", text(form(), R.id.button_RICE_RES));
        assertEquals("0.15", text(form(), R.id.editText_DCL_RCEARA));
        assertEquals(View.GONE, form().findViewById(R.id.button_delete).getVisibility());
        // A server photo is shown with its URL kept as the image view's tag.
        View photo = photos().getChildAt(0);
        assertEquals("https://decl-server.example/decl_photo/B01/" + SYY + "1/20261209100000_B01_B010001_00010000.jpg",
                photo.findViewById(R.id.imageView_cam).getTag());
        // Removing the server photo and taking a new one leads to two unsent photo rows: a DEL
        // marker for the old photo and a new row with no serial.
        photo.findViewById(R.id.button_cam_img_delete).performClick();
        File taken = takePhoto();
        type(form(), R.id.editText_RICE_RES_OTHER, "複查");
        save();
        assertEquals("新增修改成功", toast());
        DeclareUpload edited = unsent();
        assertEquals(Arrays.asList("-1", "複查", "0.15"), Arrays.asList(edited.SERIAL_NO, edited.RICE_RES_OTHER, edited.DCL_RCEARA));
        // A count of 2 (2 + 1 = 3) means the edit replaced the record instead of adding a third
        // row.
        assertEquals(3, records("豐原段", null).getCount() + 1);
        List<DECL_PHOTO> photos = db().getUnSyncPhotoData();
        assertEquals(2, photos.size());
        assertEquals(Arrays.asList("DEL", null), Arrays.asList(photos.get(0).decl_photo_sn, photos.get(1).decl_photo_sn));
        assertEquals(taken.getName(), photos.get(1).flnam);
        // ten photos at most in an edit
        open(records("豐原段", null), 0);
        while (photos().getChildCount() < 10) takePhoto();
        // With ten photos on the form, the next camera press is refused.
        click(form(), R.id.button_cam);
        assertEquals("已達照片數量上限", toast());
    }

    @Test
    public void deleteIsOfferedForAnUnsentRecordAndRemovesIt() {
        newCrop();
        choose(R.id.button_RICE_RES, "合格");
        type(form(), R.id.editText_RICE_RES_OTHER, "複查合格");
        save();
        // The new save is the second row of the crop records and carries plus_red.
        ListView rows = records("豐原段", "稻作");
        assertEquals(2, rows.getCount());
        assertEquals(R.drawable.plus_red, icon(row(rows, 1)));
        open(rows, 1);
        assertEquals(View.VISIBLE, form().findViewById(R.id.button_delete).getVisibility());
        click(form(), R.id.button_delete);
        Host.confirm();
        assertEquals("刪除成功", toast());
        assertTrue(list().isShown());
        // The held list has been refreshed by the delete and now has one row; the upload database
        // has no unsent rows left.
        assertEquals(1, rows.getCount());
        assertTrue(db().getUnSyncData().isEmpty());
    }

    @Test
    public void onlineButtonShowsTheRecordsServerPage() {
        newCrop();
        // The online button starts WebviewActivity. Building that activity from the captured
        // intent shows which URL it loads.
        click(form(), R.id.button_online);
        Intent online = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), online.getComponent().getClassName());
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, online).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://srice.afa.gov.tw/rice4/modules/declare/record.aspx?"));
        // The URL carries the parcel key, the year and the seven-digit parcel part as query
        // parameters.
        assertTrue(url, url.contains("DCL_LNDNO=B01000100010000") && url.contains("SYY=" + SYY) && url.contains("DCL_LNDNO7=0000001"));
    }

    // ----- the records list -----

    @Test
    public void recordsAreSearchedByKindAndOfferTheMapActions() {
        // The first three texts of a row are the owner with the second name in parentheses, the
        // section with the parcel, and the kind.
        ListView rows = records("豐原段", null);
        assertEquals(Arrays.asList("王小明\n(陳大華)", "豐原段\n00010000", "稻作"), rowTexts(rows, 0).subList(0, 3));
        assertEquals("張志強", rowTexts(rows, 1).get(0).split("\n")[0]);
        assertEquals("復耕", rowTexts(rows, 1).get(2));
        assertEquals(R.drawable.dot_green, icon(row(rows, 0)));
        // transfer also lists transfer-replant (type 4) records
        assertEquals(1, records("豐原段", "轉契作休耕+自行復耕").getCount());
        assertEquals("豐原段\n00030000", rowTexts(list().findViewById(R.id.listview_search_results), 0).get(1));
        // Period 1 has no corn records, so the list is empty and a toast says so.
        assertEquals(0, records("豐原段", "玉米").getCount());
        assertEquals("無符合條件資料", toast());

        // a record whose time is not in the usual form shows it as stored
        SQLiteDatabase inspections = SQLiteDatabase.openDatabase(new DownloadInfo(activity, "B", "B01").inspectFile.getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        inspections.execSQL("UPDATE declares_upload SET CREATETIME = '2026/12/01 09:00' WHERE DCL_LNDNO = 'B01000100010000'");
        inspections.close();
        rows = records("豐原段", "稻作");
        // The row shows the stored text as it is, not reformatted.
        assertTrue(rowTexts(rows, 0).contains("2026/12/01 09:00"));
        // The row's map button asks for an action. Its neutral button moves to the map page, whose
        // drawer layout is then shown.
        row(rows, 0).findViewById(R.id.imageButton_map).performClick();
        AlertDialog actions = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("請選擇動作", shadowOf(actions).getTitle().toString());
        actions.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.findViewById(R.id.map_drawer_layout).isShown());
    }

    @Test
    public void syncButtonSendsTheInspectionWithItsPhotoAndRefreshesTheList() throws Exception {
        newCrop();
        File photo = takePhoto();
        choose(R.id.button_RICE_RES, "合格");
        type(form(), R.id.editText_RICE_RES_OTHER, "複查合格");
        save();
        // CREATETIME is kept so the same record can be found on the server after the sync.
        String created = unsent().CREATETIME;
        ListView rows = records("豐原段", "稻作");
        assertEquals(R.drawable.plus_red, icon(row(rows, 1)));
        // The sync button sends the unsent data and downloads again. Its end is marked by the 下載完成
        // toast, which is waited for up to 30 seconds while the looper runs.
        click(list(), R.id.toolbar_btn_sync);
        assertTrue(Host.waitUntil(() -> "下載完成".equals(toast()), 30000));
        // The same row position of the held list now shows dot_green, so the list was refreshed
        // after the sync.
        assertEquals(R.drawable.dot_green, icon(row(rows, 1)));
        // The server holds the record with RICE_RES 6, and one photo row under the same file name.
        assertEquals("6", server("SELECT RICE_RES FROM declares_upload WHERE DCL_LNDNO = ? AND CREATETIME = ?", "B01000100010000", created).get(0)[0]);
        assertEquals(1, server("SELECT 1 FROM decl_photo WHERE flnam = ?", photo.getName()).size());
    }

    // ----- the rules -----

    /** Types into a field key by key, as the keyboard does. */
    private void key(int id, String keys) {
        // Each append passes through the field's filters one character at a time, so a digit
        // beyond the allowed decimals is dropped on its own. type() sets the whole text at once,
        // and a filter refuses it whole. Focus is requested first, as with a real keyboard.
        EditText field = form().findViewById(id);
        field.requestFocus();
        for (char key : keys.toCharArray()) field.getText().append(key);
    }

    @Test
    public void cropRulesRefuseWhatTheResultDoesNotAllowAndAreaFieldsKeepTheirDecimals() {
        // Row 1 of the same search is a second declaration of parcel 1, in period 2 according to
        // the check at the end.
        declaration(R.id.search_menu_btn_crop_declare, SearchMainFragment.FRAG_CROP_DECLARE_MAIN, "豐原段", "1", 1);
        addInspection();
        // 不合格 sets the approved area to 0 and requires a remark.
        choose(R.id.button_RICE_RES, "不合格");
        assertEquals("0", text(form(), R.id.editText_DCL_RCEARA));
        click(form(), R.id.button_check);
        assertEquals("請填寫備註", toast());

        choose(R.id.button_RICE_RES, "部分合格");
        // The field is cleared first so that key() appends to an empty field.
        type(form(), R.id.editText_DCL_RCEARA, "");
        key(R.id.editText_DCL_RCEARA, "0.18");
        type(form(), R.id.editText_dcl_rpaya, "0.02");
        click(form(), R.id.button_check);
        // The approved total 0.18 + 0.02 = 0.20 reaches the declared area, so check refuses it;
        // 0.1234 + 0.01 later passes this rule.
        assertEquals("核定總面積不得大於等於申報面積", toast());
        // a pasted value past the decimals is refused whole
        type(form(), R.id.editText_DCL_RCEARA, "0.12345");
        assertEquals("", text(form(), R.id.editText_DCL_RCEARA));
        key(R.id.editText_DCL_RCEARA, "0.12345");
        // When keyed, only the fifth decimal is dropped: this field allows four decimals.
        assertEquals("0.1234", text(form(), R.id.editText_DCL_RCEARA));
        type(form(), R.id.editText_dcl_rpaya, "0.01");
        click(form(), R.id.button_check);
        assertEquals("部分合格須選擇原因", toast());
        choose(R.id.button_RICE_RES_DCP, "未種植");
        CheckBox punish = form().findViewById(R.id.checkBox_is_punish_CROP);
        // 未種植 forces punishment, leaving the box checked and locked.
        assertTrue(punish.isChecked() && !punish.isEnabled());
        // 建物或其他固定設施 needs both inspection areas before check passes.
        choose(R.id.button_RICE_RES_DCP, "建物或其他固定設施");
        click(form(), R.id.button_check);
        assertEquals("請填寫勘查用變更面積、勘查用可耕面積", toast());
        // the changed area fills the arable area from the rights area (0.2)
        key(R.id.editText_DCL_LNDCHRA, "0.05123456");
        // The changed area keeps six decimals, so 0.05123456 becomes 0.051234, and 0.2 − 0.051234
        // = 0.148766 fills the arable field.
        assertEquals("0.051234", text(form(), R.id.editText_DCL_LNDCHRA));
        assertEquals("0.148766", text(form(), R.id.editText_DCL_LNDAREA));
        save();
        assertEquals("新增修改成功", toast());
        DeclareUpload saved = unsent();
        // RICE_RES 8 for 部分合格, saved with the keyed areas and is_punish Y.
        assertEquals(Arrays.asList("8", "0.1234", "建物或其他固定設施", "Y", "0.051234", "0.148766"),
                Arrays.asList(saved.RICE_RES, saved.DCL_RCEARA, saved.RICE_RES_DCP, saved.is_punish, saved.DCL_LNDCHRA, saved.DCL_LNDAREA));
        // its edit shows the saved areas
        open(page(SearchMainFragment.FRAG_CROP_DECLARE_MAIN).findViewById(R.id.listview_search_results), 1);
        addInspection();
        // The edit shows the saved approved and repaid areas as they were stored.
        assertEquals(Arrays.asList("0.1234", "0.01"), Arrays.asList(text(form(), R.id.editText_DCL_RCEARA), text(form(), R.id.editText_dcl_rpaya)));
        // period 1's records leave this period 2 record out
        assertEquals(1, records("豐原段", "稻作").getCount());
    }

    @Test
    public void transferRulesDeriveTheRuleAndTheResult() {
        newTransferReplant("轉契作休耕", "翁社段", "124");
        // 種植面積不符 (D): the approved area lies below the declared 0.2
        choose(R.id.button_res_status_transfer, "種植面積不符");
        // Status D with the approved area still equal to the declared 0.2 is refused: the approved
        // area must be below 0.2.
        click(form(), R.id.button_check);
        assertEquals("限制：核定面積<申報面積", toast());
        // 0.3 fails the next limit; 0.1 then passes both, and the rule becomes 作物變更合格.
        type(form(), R.id.editText_DCL_CHGA1, "0.3");
        click(form(), R.id.button_check);
        assertEquals("變更面積不可 大於(申報面積 - 核定面積)", toast());
        type(form(), R.id.editText_DCL_CHGA1, "0.1");
        click(form(), R.id.button_check);
        assertEquals("作物變更合格", text(form(), R.id.textView_res_rule_transfer));
        // 初勘未種植 (B): nothing approved, first inspection failed
        choose(R.id.button_res_status_transfer, "初勘未種植");
        // 初勘未種植 zeroes the area. It is saved as status B, rule G, RES 3 and a punished area of 0.
        assertEquals("0", text(form(), R.id.editText_DCL_CHGA1));
        click(form(), R.id.button_check);
        assertEquals("未依規定種植不予補助", text(form(), R.id.textView_res_rule_transfer));
        save();
        DeclareUpload saved = unsent();
        assertEquals(Arrays.asList("B", "G", "3", "0"), Arrays.asList(saved.res_status, saved.res_rule, saved.RES, saved.punish_area));
        // 翻耕休耕 (T), offered for a fallow (kind 03) transfer: nothing approved, failed ("2"); the record
        // is edited with its declaration made kind 03 in the file the app's helper holds, and made 01 again
        // (declare4 is the table under the stand-in's V_declares_upload4)
        DeclaresSqliteHelper.getInstance(activity, "B01").getWritableDatabase().execSQL("UPDATE declare4 SET DCL_KIND = '03' WHERE DCL_LNDNO4 = '01240000'");
        // The form reads the kind when it opens, so the file is changed before opening and
        // restored right after.
        open(page(SearchMainFragment.FRAG_TRANSFER_REPLANT_DECLARE_MAIN).findViewById(R.id.listview_search_results), 0);
        addInspection();
        DeclaresSqliteHelper.getInstance(activity, "B01").getWritableDatabase().execSQL("UPDATE declare4 SET DCL_KIND = '01' WHERE DCL_LNDNO4 = '01240000'");
        choose(R.id.button_res_status_transfer, "翻耕休耕");
        click(form(), R.id.button_check);
        save();
        saved = unsent();
        assertEquals(Arrays.asList("T", "2"), Arrays.asList(saved.res_status, saved.RES));
    }

    @Test
    public void cornPunishmentFollowsTheResultAndItsReason() {
        declaration(R.id.search_menu_btn_corn_declare, SearchMainFragment.FRAG_CORN_DECLARE_MAIN, "豐原段", "3-1", 0);
        addInspection();
        CheckBox punish = form().findViewById(R.id.checkBox_is_punish_CORN);
        // 全部不合格 zeroes the approved area and requires a reason.
        choose(R.id.button_RES_002, "全部不合格");
        assertEquals("0", text(form(), R.id.editText_DCL_CHGA1_002));
        click(form(), R.id.button_check);
        assertEquals("請選擇原因", toast());
        choose(R.id.button_RES_DCP_002, "種植其他作物");
        // 種植其他作物 checks and locks punishment. 存活率未達50% clears and locks it, and 草地雜草荒地 under 部份合格
        // leaves it unchecked but editable.
        assertTrue(punish.isChecked() && !punish.isEnabled());
        choose(R.id.button_RES_DCP_002, "存活率未達50%");
        assertTrue(!punish.isChecked() && !punish.isEnabled());
        // land put to other use (道路, 草地雜草荒地 as the reasons' list spells them) needs the change area
        choose(R.id.button_RES_DCP_002, "道路");
        click(form(), R.id.button_check);
        assertEquals("應輸入勘查之變更面積", toast());
        choose(R.id.button_RES_002, "部份合格");
        choose(R.id.button_RES_DCP_002, "草地雜草荒地");
        assertTrue(!punish.isChecked() && punish.isEnabled());
        type(form(), R.id.editText_DCL_CHGA1_002, "0.1");
        type(form(), R.id.editText_RES_OTHER_002, "部分蓋建物");
        click(form(), R.id.button_check);
        // With the approved area and the remark filled in, check still wants the change area.
        assertEquals("應輸入勘查之變更面積", toast());
        key(R.id.editText_DCL_LNDCHRA_002, "0.05");
        // Keying 0.05 derives the arable area 0.15, shown with six decimals.
        assertEquals("0.150000", text(form(), R.id.editText_DCL_LNDAREA_002));
        save();
        DeclareUpload saved = unsent();
        // Saved as RES_002 3 for 部份合格, with is_punish N because the box was left unchecked.
        assertEquals(Arrays.asList("3", "0.1", "N", "0.05"), Arrays.asList(saved.RES_002, saved.DCL_CHGA1_002, saved.is_punish, saved.DCL_LNDCHRA_002));
    }

    @Test
    public void rentRulesAndTheRecordKeyOnUpdateAndDelete() {
        declaration(R.id.search_menu_btn_rent_declare, SearchMainFragment.FRAG_RENT_DECLARE_MAIN, "翁社段", "123", 0);
        addInspection();
        choose(R.id.button_r_pass, "部分合格");
        // 0.3 is above the declared area, so check refuses it.
        type(form(), R.id.editText_r_dcl_chga, "0.3");
        click(form(), R.id.button_check);
        assertEquals("核定面積不可大於申報面積", toast());
        type(form(), R.id.editText_r_dcl_chga, "0.15");
        // The punished area may be at most 0.2 − 0.15 = 0.05, so 0.1 is refused and 0.05 is then
        // accepted.
        type(form(), R.id.editText_punish_area_rent, "0.1");
        click(form(), R.id.button_check);
        assertEquals("懲處面積需小於等於 【申報面積 - 核定面積】", toast());
        type(form(), R.id.editText_punish_area_rent, "0.05");
        save();
        assertEquals("新增修改成功", toast());
        // rent records have no DCL_LNDNO: the edit finds the same record by the rest of its key
        ListView rows = records("翁社段", "租賃");
        assertEquals(1, rows.getCount());
        open(rows, 0);
        // The record row opens the saved record, and the form shows its punished area.
        assertEquals("0.05", text(form(), R.id.editText_punish_area_rent));
        type(form(), R.id.editText_r_reason, "部分休耕");
        // The edit replaces the unsent record rather than adding one, which unsent() checks by
        // requiring exactly one.
        save();
        DeclareUpload saved = unsent();
        assertEquals(Arrays.asList("部分合格", "0.15", "0.05", "部分休耕"), Arrays.asList(saved.r_pass, saved.r_dcl_chga, saved.punish_area, saved.r_reason));
        // The record is reopened through the same row and deleted, leaving no unsent rows.
        open(rows, 0);
        click(form(), R.id.button_delete);
        Host.confirm();
        assertTrue(db().getUnSyncData().isEmpty());
        // the transfer record of the section stays
        assertEquals(1, records("翁社段", "轉契作休耕+自行復耕").getCount());
    }
}
