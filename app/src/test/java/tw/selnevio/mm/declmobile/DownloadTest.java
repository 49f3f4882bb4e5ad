/*
 * Robolectric tests of the download page, which is tab 2 of MainActivity, for a town account. Each
 * test resets the server through Host, logs in as town01, switches to page 2 and waits for the
 * list adapter before it reads any row. The tests click row buttons and confirm the dialog with
 * Host.confirm. Downloads finish on other threads, so results are polled with Host.waitUntil. The
 * checks cover row labels, files on disk, the MainData maps, the cached inspect helper and which
 * services and activities get started.
 */
package tw.selnevio.mm.declmobile;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stubs.server.StandInServer;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.database.DeclareUploadSqliteHelper;
import tw.selnevio.mm.declmobile.download.DownloadInfo;
import tw.selnevio.mm.declmobile.download.DownloadTask;
import tw.selnevio.mm.declmobile.service.UploadService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Computed once, in the device's default locale. It is the date label a row shows after a
     * download made during the test run.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private MainActivity activity;

    @Before
    public void login() throws Exception {
        // The server is reset before the login, so the login and every later download run against
        // the fresh server.
        Host.freshServer();
        activity = Host.loginAs("town01", "town01pw");
        MainActivity.tabToPage(2);
        // The adapter is set after the tab switch, not at once. Without this wait, the first call
        // to list().getAdapter() in a test could return null.
        Host.waitUntil(() -> list().getAdapter() != null, 2000);
    }

    private ListView list() {
        return (ListView) Host.page(activity, 2).findViewById(R.id.listView);
    }

    /** The row of the list, as the page's adapter makes it. */
    private View row(int position) {
        // Passing null as the recycled view makes the adapter build a new row on each call. A row
        // read after a download or delete therefore shows the adapter's current data, not an older
        // view.
        return list().getAdapter().getView(position, null, list());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Downloads everything of the first town (豐原區) through its row's button. */
    private DownloadInfo downloadAll() {
        row(0).findViewById(R.id.row_download_all).performClick();
        // The row button only opens a confirm dialog; nothing downloads until it is accepted.
        Host.confirm();
        // "B" and "B01" are the city and town keys behind row 0.
        DownloadInfo info = new DownloadInfo(activity, "B", "B01");
        // The wait ends only when all five files exist and the progress dialog has closed. It
        // allows up to 30 s.
        assertTrue(Host.waitUntil(() -> info.declareFile.exists() && info.inspectFile.exists() && info.landFile.exists()
                && info.mapFile.exists() && info.satelliteFile.exists() && !ShadowDialog.getLatestDialog().isShowing(), 30000));
        return info;
    }

    @Test
    public void townAccountPicksAmongItsNearTowns() {
        Button city = (Button) Host.page(activity, 2).findViewById(R.id.button_select_city);
        assertFalse(city.isEnabled());
        assertEquals("臺中市", city.getText().toString());
        // A town account sees two rows: its own town and one near town.
        assertEquals(2, list().getAdapter().getCount());
        View own = row(0);
        assertEquals("豐原區", text(own, R.id.textView_town));
        assertEquals("未下載", text(own, R.id.textView_download_declare));
        // The date label stays empty until something has been downloaded.
        assertEquals("", text(own, R.id.textView_date_download_land));

        Host.page(activity, 2).findViewById(R.id.button_select_town).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView towns = (ListView) dialog.findViewById(R.id.listView);
        // Position 1 picks the second town of the dialog. After that, the list holds only that
        // town's row.
        towns.performItemClick(towns.getAdapter().getView(1, null, towns), 1, 1);
        assertEquals("潭子區", ((Button) Host.page(activity, 2).findViewById(R.id.button_select_town)).getText().toString());
        assertEquals(1, list().getAdapter().getCount());
        // a town account downloads declarations of its own town only
        assertEquals(View.GONE, row(0).findViewById(R.id.row_download_declare).getVisibility());
        // INVISIBLE, unlike GONE, keeps the button's space in the row layout.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.row_delete_all).getVisibility());
    }

    @Test
    public void downloadAllSyncsThenFetchesEveryFileAndReloadsMainData() {
        // A planted key and a deleted Main.sqlite let the test prove that download-all syncs and
        // reloads MainData: the key must vanish and the file must come back.
        MainData.CityData.put("Z", "stale");
        new File(MainData.DATABASE_FOLDER, "Main.sqlite").delete();
        downloadAll();
        // The reload of MainData can finish after the files exist, so the test waits a further 5
        // s.
        Host.waitUntil(() -> !MainData.CityData.containsKey("Z"), 5000);
        assertFalse(MainData.CityData.containsKey("Z"));
        assertTrue(new File(MainData.DATABASE_FOLDER, "Main.sqlite").exists());
        View row = row(0);
        for (int id : new int[]{R.id.textView_download_declare, R.id.textView_download_land, R.id.textView_download_map, R.id.textView_download_satellite})
            assertEquals("已下載", text(row, id));
        assertEquals(TODAY, text(row, R.id.textView_date_download_declare));
        assertEquals(TODAY, text(row, R.id.textView_date_download_satellite));
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_delete_all).getVisibility());
    }

    @Test
    public void downloadAllAgainDropsTheTownsCachedInspectHelper() {
        downloadAll();
        // This is the helper instance cached for B01 after the first download. The check after the
        // second download compares by identity.
        DeclareUploadSqliteHelper cached = DeclareUploadSqliteHelper.getInstance(activity, "B01", null);
        row(0).findViewById(R.id.row_download_all).performClick();
        Host.confirm();
        assertTrue(Host.waitUntil(() -> DeclareUploadSqliteHelper.getInstance(activity, "B01", null) != cached, 30000));
        // Waiting for the dialog to close lets the second download finish inside this test.
        Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000);
    }

    @Test
    public void anErrorAnswerOrAFailedUnzipIsAFailedDownload() throws Exception {
        // A null slot means that task has not reported yet. Each listener fills its own slot with
        // the success flag.
        Boolean[] done = new Boolean[2];
        File missing = new File(activity.getCacheDir(), "B99.zip");
        // B99 is the town used for the error answer. Its zip target is checked below to confirm a
        // failed download leaves no file behind.
        DownloadTask task = new DownloadTask(activity, new DownloadInfo(activity, "B", "B99").getDeclareDownloadLink(), missing.getPath(), null, "申報資料");
        task.setOnCompleteLisenter(ok -> done[0] = ok);
        task.start();
        // the land zip, to be unpacked into a "folder" that is a file
        File notAFolder = new File(activity.getCacheDir(), "b01");
        // A plain file now sits where the unzip folder should be, so unpacking the land zip must
        // fail.
        assertTrue(notAFolder.createNewFile());
        task = new DownloadTask(activity, new DownloadInfo(activity, "B", "B01").getLandmapDownloadLink(), activity.getCacheDir() + "/b01_landmap.zip", notAFolder.getPath(), "地籍圖");
        task.setOnCompleteLisenter(ok -> done[1] = ok);
        task.start();
        // The two tasks run at the same time, and the wait covers both.
        assertTrue(Host.waitUntil(() -> done[0] != null && done[1] != null, 20000));
        assertFalse(done[0]);
        assertFalse(missing.exists());
        assertFalse(done[1]);
    }

    @Test
    public void oneRowDownloadsOneFile() {
        // Row 1 is town B02, and only its map button is pressed.
        row(1).findViewById(R.id.row_download_map).performClick();
        Host.confirm();
        DownloadInfo info = new DownloadInfo(activity, "B", "B02");
        assertTrue(Host.waitUntil(() -> info.mapFile.exists(), 20000));
        assertFalse(info.satelliteFile.exists() || info.landFile.exists());
        // The label updates after the file appears, so it is polled separately.
        Host.waitUntil(() -> "已下載".equals(text(row(1), R.id.textView_download_map)), 5000);
        assertEquals("未下載", text(row(1), R.id.textView_download_land));
    }

    @Test
    public void deletingATownAsksForTheRestartWhenLeavingThePage() {
        DownloadInfo info = downloadAll();
        row(0).findViewById(R.id.row_delete_all).performClick();
        Host.confirm();
        // The delete is checked without waiting, so it has finished by the time the confirm
        // returns.
        assertFalse(info.townFolder.exists());
        assertEquals("未下載", text(row(0), R.id.textView_download_land));

        MainActivity.tabToPage(0);
        // Leaving the page posts the restart dialog to the main looper, and idling runs it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.AlertDialog restart = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(restart.isShowing());
        assertEquals("刪除資料後，系統將重新啟動", shadowOf(restart).getMessage().toString());
        // its button starts RestartAppService and exits the process: the service's part
        RestartAppService service = Robolectric.buildService(RestartAppService.class).create().get();
        // The service is started directly with a null intent. It should launch MainActivity again.
        service.onStartCommand(null, 0, 1);
        assertEquals(MainActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backgroundUploadStartsAfterLoginAndSyncs() throws Exception {
        // The login itself started UploadService, as the first service started from the activity.
        assertEquals(UploadService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        downloadAll();
        // The inspection for B01 is added only after downloadAll has fetched that town's files.
        SyncTest.addInspection(activity, "B01");
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        service.onStartCommand(null, 0, 1);
        assertTrue(Host.waitUntil(() -> SyncTest.serverHasInspection(), 20000));
    }

    @Test
    public void downloadInfoRules() {
        // towns of L are listed under B, their files under the L folder
        assertTrue(MainData.TownData.get("B").containsKey("L01"));
        DownloadInfo info = new DownloadInfo(activity, "B", "L01");
        assertEquals("L", info.CITY_KEY);
        // The folder path uses the lower-case city and town keys.
        assertTrue(info.townFolder.getPath().endsWith("/l/l01"));
        // only towns with data are kept; an empty town folder is removed
        File empty = new DownloadInfo(activity, "B", "B02").townFolder;
        assertTrue(empty.mkdirs());
        // With only an empty B02 folder on disk, no town has data. The list comes back empty, and
        // that folder is deleted as a side effect.
        List<DownloadInfo> all = DownloadInfo.getAllDownloadInfo(activity);
        assertTrue(all.isEmpty());
        assertFalse(empty.exists());
    }
}
