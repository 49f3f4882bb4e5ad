/*
 * Checks that SyncDialog uploads locally saved inspections and photos to StandInServer and marks
 * them synced. Each test logs in and downloads the data files the sync needs. It then writes
 * records through the same helpers the forms use and runs the dialog until it closes. Afterwards
 * it compares the dialog's text, the server's tables, the local unsynced lists and the photo bytes
 * served back over HTTP. SYY and NOW are fixed once per class load, so the rows written and the
 * rows queried carry identical values.
 */
package tw.selnevio.mm.declmobile;

import android.content.Context;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import stubs.server.StandInServer;
import tw.selnevio.mm.declmobile.component.SyncDialog;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.database.DECL_PHOTO;
import tw.selnevio.mm.declmobile.database.DeclareUpload;
import tw.selnevio.mm.declmobile.database.DeclareUploadSqliteHelper;
import tw.selnevio.mm.declmobile.database.SIM;
import tw.selnevio.mm.declmobile.database.SIMSqliteHelper;
import tw.selnevio.mm.declmobile.database.SIM_PHOTO;
import tw.selnevio.mm.declmobile.download.DownloadInfo;
import tw.selnevio.mm.declmobile.download.DownloadTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * The current year minus 1911, e.g. 2025 gives "114"; the same value is stored on the record
     * and the photo, so the later lookup by SYY finds them.
     */
    static final String SYY = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1911);
    /**
     * Formatted once in the default time zone, so the CREATETIME saved here equals the value
     * serverHasInspection queries for.
     */
    static final String NOW = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    static final String PHOTO = "test_B010001_00020000.jpg";

    @Before
    public void startServer() throws Exception {
        Host.freshServer();
    }

    /** A new inspection of 豐原段 2 with one photo, saved as the form saves them. */
    static DeclareUploadSqliteHelper addInspection(Context context, String town) throws Exception {
        DeclareUpload data = new DeclareUpload();
        data.SYY = SYY;
        data.SPP = "1";
        data.PT_ID = "01";
        data.EID = "B0100";
        data.DCL_PSTID = "B120000003";
        data.DCL_OPID = "B120000003";
        data.DCL_LNDNO = "B01000100020000";
        data.DCL_LNDNO123 = "B010001";
        data.DCL_LNDNO4 = "00020000";
        data.DCL_LNDNO7 = "0000002";
        data.DCL_TYPE = "2";
        data.chgcd = "102";
        data.RES = "1";
        data.CREATEID = "T0100001";
        data.CREATETIME = NOW;
        data.UPDTIME = NOW;
        DeclareUploadSqliteHelper helper = DeclareUploadSqliteHelper.getInstance(context, town, null);
        assertTrue(helper.addDeclareData(data));

        DECL_PHOTO photo = new DECL_PHOTO();
        photo.city_id = "B";
        photo.town_id = "01";
        photo.new_section = "B010001";
        photo.landno8 = "00020000";
        photo.flnam = PHOTO;
        photo.syy = SYY;
        photo.spp = "1";
        photo.photo_date = NOW;
        // Written before the sync so there is a file to upload; its bytes begin with the JPEG
        // start marker 0xFF 0xD8 and are later compared byte for byte with what the server serves.
        Files.write(new File(MainData.PHOTO_FOLDER, PHOTO).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        assertTrue(helper.addPhotoData(photo));
        return helper;
    }

    static boolean serverHasInspection() {
        try {
            // Counts server rows with this land number and this class's NOW and is true only for
            // exactly one. The count is read as a Number because its Java type depends on the
            // database driver, and any exception, such as a stopped server, yields false.
            return ((Number) StandInServer.start().query("SELECT count(*) FROM declares_upload WHERE DCL_LNDNO = ? AND CREATETIME = ?",
                    "B01000100020000", NOW).get(0)[0]).intValue() == 1;
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole response, and try-with-resources closes the stream even when reading
        // throws.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Runs a sync dialog as the pages do; its text when it has finished. */
    private static String sync(MainActivity activity, SyncDialog.SyncType type) {
        SyncDialog dialog = new SyncDialog(activity, type);
        dialog.show();
        // The wait's result is not checked, so after 30 seconds the text is read even if the
        // dialog is still showing.
        Host.waitUntil(() -> !dialog.isShowing(), 30000);
        return ((TextView) dialog.findViewById(R.id.textView)).getText().toString();
    }

    private static MainActivity townWithDeclarations() {
        MainActivity activity = Host.loginAs("town01", "town01pw");
        DownloadInfo info = new DownloadInfo(activity, "B", "B01");
        // The inspection file is written straight to its final path, whereas the declaration zip
        // goes to the cache directory with the town folder passed as a further target.
        DownloadTask task = new DownloadTask(activity, info.getInspectDownloadLink(), info.inspectFile.getAbsolutePath(), null, "勘查資料");
        task.start();
        DownloadTask declare = new DownloadTask(activity, info.getDeclareDownloadLink(), activity.getCacheDir() + "/declare.zip",
                info.townFolder.getAbsolutePath(), "申報資料");
        declare.start();
        // Both downloads run at once, so the wait ends only when both files exist and the most
        // recently shown dialog has closed, and it fails after 20 seconds.
        assertTrue(Host.waitUntil(() -> info.inspectFile.exists() && info.declareFile.exists() && !ShadowDialog.getLatestDialog().isShowing(), 20000));
        return activity;
    }

    @Test
    public void inspectionAndPhotoReachTheServerAndAreMarkedSynced() throws Exception {
        MainActivity activity = townWithDeclarations();
        DeclareUploadSqliteHelper helper = addInspection(activity, "B01");
        // Exactly one record is unsynced before the sync, so the empty lists afterwards show that
        // this sync marked it.
        assertEquals(1, helper.getUnSyncData().size());

        assertEquals("同步成功", sync(activity, SyncDialog.SyncType.Inspect));
        assertTrue(serverHasInspection());
        assertTrue(helper.getUnSyncData().isEmpty());
        assertTrue(helper.getUnSyncPhotoData().isEmpty());
        DECL_PHOTO sent = helper.getPhotoDataBy("B", "01", "B010001", "00020000", SYY, "1").get(0);
        // After a successful sync the photo's serial number is "0", while the server-down test
        // expects null, so the serial tells whether the photo was sent.
        assertEquals("0", sent.decl_photo_sn);
        assertArrayEquals(Files.readAllBytes(new File(MainData.PHOTO_FOLDER, PHOTO).toPath()), fetch(sent.getOnLineLink()));
    }

    @Test
    public void withTheServerDownTheSyncFailsAndNothingIsMarked() throws Exception {
        MainActivity activity = townWithDeclarations();
        DeclareUploadSqliteHelper helper = addInspection(activity, "B01");
        // Stopped only after the local data exists, so the upload itself is the only step that can
        // fail.
        StandInServer.stop();

        assertEquals("同步失敗，請檢查網路連線", sync(activity, SyncDialog.SyncType.Inspect));
        assertEquals(1, helper.getUnSyncData().size());
        assertNull(helper.getUnSyncPhotoData().get(0).decl_photo_sn);
    }

    @Test
    public void basicInspectionAndPhotoReachTheServer() throws Exception {
        MainActivity activity = Host.loginAs("sim01", "sim01pw");
        File simFile = new File(SIMSqliteHelper.MakePath());
        new DownloadTask(activity, DownloadInfo.getBasicInspectDownloadLink("S0200001"), simFile.getAbsolutePath(), null, "簡易勘查").start();
        assertTrue(Host.waitUntil(() -> simFile.exists() && !ShadowDialog.getLatestDialog().isShowing(), 20000));
        SIMSqliteHelper helper = SIMSqliteHelper.getInstance(activity, "S0200001");
        // The downloaded database already holds two records, which confirms it opened before any
        // new rows are added.
        assertEquals(2, helper.getAllSimData().size());

        SIM sim = new SIM();
        // The local key starts with "*", but the photo row and the server query below use the key
        // without it, so the test expects the prefix to be dropped on upload.
        sim.SIM_SN = "*20261212090000_S0200001";
        sim.SECTION = "B020001";
        sim.LANDNO8 = "00060000";
        sim.NOTE = "測試";
        sim.CREATEID = "S0200001";
        sim.GATEGORY = "休耕";
        sim.ADATE = new Date();
        sim.LON = 120.705247;
        sim.LAT = 24.210034;
        assertTrue(helper.addSimData(sim));
        SIM_PHOTO photo = new SIM_PHOTO();
        photo.SIM_SN = "20261212090000_S0200001";
        photo.PICPATH = "test_B020001_00060000.jpg";
        photo.NOTE = "";
        photo.PHOTO_DATE = new Date();
        Files.write(new File(MainData.PHOTO_FOLDER, photo.PICPATH).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 4, 5, 6});
        assertTrue(helper.addSimPhoto(photo));

        assertEquals("同步成功", sync(activity, SyncDialog.SyncType.BasicInspect));
        assertEquals(1, StandInServer.start().query("SELECT 1 FROM gis_sim WHERE sim_sn = ? AND section = ?", "20261212090000_S0200001", "B020001").size());
        assertEquals(1, StandInServer.start().query("SELECT 1 FROM gis_sim_photo WHERE picpath = ?", photo.PICPATH).size());
        assertTrue(helper.getUnsyncSIMData().isEmpty());
        assertTrue(helper.getUnsyncSimPhoto().isEmpty());
        // The photo link is built from the section and file name, and its content must match the
        // bytes written above.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, 4, 5, 6}, fetch(photo.getOnLineLink("B020001")));
    }
}
