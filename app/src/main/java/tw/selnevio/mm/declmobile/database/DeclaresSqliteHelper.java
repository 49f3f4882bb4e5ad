/*
 * Opens a downloaded declaration SQLite file for one three-character area folder, attaches the
 * matching upload database as UPDB, and turns queries on its declaration views into DeclareUpload1
 * to DeclareUpload4 objects or into the shared land-map maps in DeclareColorMap. getInstance
 * caches one helper per folder name and, on every later call, closes, reopens and re-attaches that
 * helper's connection, so callers should fetch the helper through it rather than keep an old
 * reference across reloads. Each list query builds SQL text from escaped literals, maps rows by
 * reflection onto public fields of the same name while decrypting the encrypted identity columns,
 * then may narrow the list in memory by name. SetLandmapColor clears the static maps and refills
 * them in layers whose order decides which color a parcel ends with, and it sets LoadTown only
 * when the whole run finishes without an uncaught exception.
 */
package tw.selnevio.mm.declmobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.data.DeclareColorMap;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.data.MyUtility;

//申報資料
public class DeclaresSqliteHelper extends SQLiteOpenHelper {
    private static final String TAG = "DeclaresSqliteHelper";
    /**
     * Keyed by the exact folderName string passed to getInstance, so each folder has one helper
     * and one open connection for the life of the process.
     */
    private static Map<String, DeclaresSqliteHelper> instanceMap = new HashMap<>();
    /**
     * Used for the toasts in getInstance and the row mappers, and for color resources in
     * SetLandmapColor.
     */
    private Context context;
    /**
     * The one connection every query here uses. It carries the UPDB attachment, so whenever it is
     * reopened, attachDB must run again before any query that reads a UPDB table.
     */
    SQLiteDatabase mdatabase;
    public static String DBNAME = "DECLARES.sqlite";
    /**
     * Reset to empty at the start of every SetLandmapColor run and set to the town id only at its
     * end, so a non-empty value means the color maps were fully built for that town; it stays
     * empty if the run throws.
     */
    public static String LoadTown = "";

    /**
     * Returns null when folderName is null, is not exactly three characters, or its database file
     * does not exist. It also returns null when construction throws, after showing a toast;
     * nothing is cached in that case, so the next call tries again. Example: "abc" with an
     * existing file and no cache entry builds a helper and stores it under "abc".
     */
    public static synchronized DeclaresSqliteHelper getInstance(Context context, String folderName) {
        // The length check runs before MakePath, so substring(0, 1) inside MakePath never sees an
        // empty string.
        if (folderName == null || folderName.length() != 3 || !new File(MakePath(folderName)).exists()) {//路徑錯誤
            return null;
        }
        DeclaresSqliteHelper instance = instanceMap.get(folderName);
        if (instance == null) {
            try {
                instance = new DeclaresSqliteHelper(context, folderName);
                instanceMap.put(folderName, instance);
            } catch (Exception e) {
                e.printStackTrace();
                MyUtility.ToastNow(context, "資料異常，請重新開啟程式或下載資料");
            }
        } else {
            // On a cache hit the old connection is closed and a fresh one is opened, so a file
            // replaced on disk is read anew. ATTACH belongs to a single connection, so UPDB has to
            // be attached again on the new one, or every NUM subquery would fail.
            instance.mdatabase.close();
            instance.mdatabase = instance.getReadableDatabase();
            instance.attachDB(folderName);
        }
        return instance;
    }

    /**
     * Goes through getInstance, so the cached helper's connection is reopened before the maps are
     * rebuilt. If the folder is invalid, the maps keep their previous contents. countyId serves
     * both as the folder name and as the town id recorded in LoadTown.
     */
    public static void reloadLandMapColorMap(Context context, String countyId, String year, String spp) {//重新載入地號圖色塊
        Log.w(TAG, "reloadLandMapColorMap, " + countyId + " , " + year + ", " + spp);
        DeclaresSqliteHelper declaresHelper = DeclaresSqliteHelper.getInstance(context, countyId);
        if (declaresHelper != null) {
            declaresHelper.SetLandmapColor(countyId, year, spp);
        }
    }

    Handler handler = new Handler();

    /**
     * Opens the file right away rather than on first use and attaches UPDB. Any failure surfaces
     * here as an exception, which getInstance catches.
     */
    public DeclaresSqliteHelper(Context context, String folderName) {
        // The file path from MakePath is passed as the database name. With version 1 and empty
        // onCreate and onUpgrade, the helper never adds or alters tables in the downloaded file.
        super(context, MakePath(folderName), null, 1);
        this.context = context;
        mdatabase = getReadableDatabase();
        attachDB(folderName);
    }

    /**
     * Path layout: the first letter lowercased as a folder, then the whole name lowercased as a
     * subfolder, then the uppercased name joined to DBNAME with an underscore. Example: "ABC"
     * gives DATABASE_FOLDER + "a/abc/ABC_DECLARES.sqlite".
     */
    public static String MakePath(String folderName){
        return MainData.DATABASE_FOLDER + folderName.substring(0, 1).toLowerCase() + "/" + folderName.toLowerCase() + "/" + folderName.toUpperCase() + "_" + DBNAME;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // 附加上傳資料庫為 UPDB
    private void attachDB(String folderName){
        // The upload file for the same folder comes from DeclareUploadSqliteHelper.MakePath, and
        // its tables are then reached as UPDB.<table>. SQLite rejects a second ATTACH under the
        // same alias on one connection, so this runs only right after a connection is opened.
        String sql = "attach database '" + DeclareUploadSqliteHelper.MakePath(folderName) + "' as UPDB";
        mdatabase.execSQL(sql);
    }

    /**
     * Lists crop declarations in one section whose four area columns sum to more than zero. NUM
     * counts UPDB upload rows of DCL_TYPE 1 that share the same eight key columns, so NUM 0 means
     * no matching upload exists. SYY and SPP match as substrings and DCL_LNDNO4 as a prefix, so an
     * empty value matches every non-null entry, while DCL_LNDNO123 must match exactly. Example:
     * SYY "112" and DCL_LNDNO4 "12" give SYY like '%112%' and DCL_LNDNO4 like '12%'.
     */
    public List<DeclareUpload1> getCropData(DeclareUpload1 declaresTo){   //整批資料or單筆資料(SQL)
        Log.e(TAG, "getCropData");
        List<DeclareUpload1> declares = new ArrayList<>();
        String sql = "select (select count(UP.SYY) from UPDB.declares_upload as UP where DCL_TYPE=1 " +
                "and DECL.SYY=UP.SYY and DECL.SPP=UP.SPP and DECL.PT_ID=UP.PT_ID and DECL.EID=UP.EID and " +
                "DECL.DCL_PSTID = UP.DCL_PSTID and DECL.DCL_OPID=UP.DCL_OPID and DECL.DCL_LNDNO=UP.DCL_LNDNO " +
                "and DECL.DCL_LNDNO7 = UP.DCL_LNDNO7) as NUM, DECL.*" + " from V_declares_upload1 as DECL" +
                " where (DECL.RCEARA + DECL.RCEARA2 + DECL.RCEARA3 + DECL.rpaya) > 0 and ";
        sql += "DECL.SYY like " + sqlText("%" + declaresTo.SYY + "%") + " and ";
        sql += "DECL.SPP like " + sqlText("%" + declaresTo.SPP + "%") + " and ";
        sql += "DECL.DCL_LNDNO123 = " + sqlText(declaresTo.DCL_LNDNO123) + " and ";
        sql += "DECL.DCL_LNDNO4 like " + sqlText(declaresTo.DCL_LNDNO4 + "%") + " ";
        sql += "order by DCL_LNDNO4";
        Log.w(TAG, sql);
        // An empty list comes back both when no rows match and when the query fails, because the
        // mapper catches the error and shows a toast.
        declares = getDeclareUpload1BySql(sql);
        // The name match runs in Java because the mapper decrypts the name columns only after
        // reading them. A row is kept if its decrypted declarant name contains
        // declaresTo.DCL_DCLNAM or its decrypted RITNAM contains declaresTo.RITNAM. An empty
        // DCL_DCLNAM skips the filter entirely.
        if(!declaresTo.DCL_DCLNAM.equals("")) {
            List<DeclareUpload1> temp = new ArrayList<>();
            for (DeclareUpload1 d : declares)
                if (d.DCL_DCLNAM_FULL.contains(declaresTo.DCL_DCLNAM) || d.RITNAM_FULL.contains(declaresTo.RITNAM))
                    temp.add(d);
            declares = temp;
        }
        Log.e(TAG, "getCropData end, row number " + declares.size());
        return declares;
    }

    /**
     * Works like getCropData but keeps rows whose CHGA1, CHGA2 and CHGA3 sum to more than zero,
     * and NUM counts uploads of DCL_TYPE 2.
     */
    public List<DeclareUpload1> getTransferData(DeclareUpload1 declaresTo){   //整批資料or單筆資料(SQL)
        Log.e(TAG, "getTransferData");
        List<DeclareUpload1> declares = new ArrayList<>();
        String sql = "select (select count(UP.SYY) from UPDB.declares_upload as UP where DCL_TYPE=2 " +
        "and DECL.SYY=UP.SYY and DECL.SPP=UP.SPP and DECL.PT_ID=UP.PT_ID and DECL.EID=UP.EID and " +
                "DECL.DCL_PSTID = UP.DCL_PSTID and DECL.DCL_OPID=UP.DCL_OPID and DECL.DCL_LNDNO=UP.DCL_LNDNO " +
                "and DECL.DCL_LNDNO7 = UP.DCL_LNDNO7) as NUM, DECL.* from V_declares_upload1 as DECL" +
                " where (CHGA1+CHGA2+CHGA3) > 0 and ";
        sql += "DECL.SYY like " + sqlText("%" + declaresTo.SYY + "%") + " and ";
        sql += "DECL.SPP like " + sqlText("%" + declaresTo.SPP + "%") + " and ";
        sql += "DECL.DCL_LNDNO123 = " + sqlText(declaresTo.DCL_LNDNO123) + " and ";
        sql += "DECL.DCL_LNDNO4 like " + sqlText(declaresTo.DCL_LNDNO4 + "%") + " ";
        sql += "order by DCL_LNDNO4";
        Log.w(TAG, sql);
        declares =  getDeclareUpload1BySql(sql);
        // Same in-memory name filter as getCropData, applied after decryption.
        if(!declaresTo.DCL_DCLNAM.equals("")) {
            List<DeclareUpload1> temp = new ArrayList<>();
            for (DeclareUpload1 d : declares)
                if (d.DCL_DCLNAM_FULL.contains(declaresTo.DCL_DCLNAM) || d.RITNAM_FULL.contains(declaresTo.RITNAM))
                    temp.add(d);
            declares = temp;
        }
        Log.e(TAG, "getTransferData end, row number " + declares.size());
        return declares;
    }

    /**
     * Corn rows come from v_declares_upload2 with no area condition, and NUM counts uploads of
     * DCL_TYPE 3. Besides SYY, the substring filters use rndchk_syy and rndchk_spp in place of
     * SPP.
     */
    public List<DeclareUpload2> getCornData(DeclareUpload2 declaresTo){   //整批資料or單筆資料(SQL)
        Log.e(TAG, "getCornData");
        List<DeclareUpload2> declares = new ArrayList<>();
        String sql = "select (select count(UP.SYY) from UPDB.declares_upload as UP where DCL_TYPE=3 " +
                "and DECL.SYY=UP.SYY and DECL.SPP=UP.SPP and DECL.PT_ID=UP.PT_ID and DECL.EID=UP.EID and " +
                "DECL.DCL_PSTID = UP.DCL_PSTID and DECL.DCL_OPID=UP.DCL_OPID and DECL.DCL_LNDNO=UP.DCL_LNDNO " +
                "and DECL.DCL_LNDNO7 = UP.DCL_LNDNO7) as NUM, DECL.*" + " from v_declares_upload2 as DECL" +
                " where ";
        sql += "DECL.SYY like " + sqlText("%" + declaresTo.SYY + "%") + " and ";
        sql += "DECL.rndchk_syy like " + sqlText("%" + declaresTo.rndchk_syy + "%") + " and ";
        sql += "DECL.rndchk_spp like " + sqlText("%" + declaresTo.rndchk_spp + "%") + " and ";
        sql += "DECL.DCL_LNDNO123 = " + sqlText(declaresTo.DCL_LNDNO123) + " and ";
        sql += "DECL.DCL_LNDNO4 like " + sqlText(declaresTo.DCL_LNDNO4 + "%") + " ";
        // The is_rndchk condition is added only for "Y". Any other value, including null, leaves
        // it out, so flagged and unflagged rows both come back.
        if(declaresTo.is_rndchk != null && declaresTo.is_rndchk.equals("Y"))
            sql += "and DECL.is_rndchk = " + sqlText(declaresTo.is_rndchk) + " ";
        // cgp1 is inserted verbatim after "cgp1 " inside parentheses, so when set it must be a
        // complete comparison tail, for example "= '01'", or the statement will not compile and
        // the mapper returns an empty list.
        if(declaresTo.cgp1 != null)
            sql += "and (cgp1 " + declaresTo.cgp1 + ") ";
        sql += "order by DCL_LNDNO4";
        Log.w(TAG, sql);
        declares =  getDeclareUpload2BySql(sql);
        if(!declaresTo.DCL_DCLNAM.equals("")) {
            List<DeclareUpload2> temp = new ArrayList<>();
            for (DeclareUpload2 d : declares)
                if (d.DCL_DCLNAM_FULL.contains(declaresTo.DCL_DCLNAM) || d.RITNAM_FULL.contains(declaresTo.RITNAM))
                    temp.add(d);
            declares = temp;
        }
        Log.e(TAG, "getCornData end, row number " + declares.size());
        return declares;
    }

    /**
     * Replant rows are those whose crfa, cast to real as crfa_float, is above zero. SQLite lets
     * the WHERE clause refer to that select alias. NUM counts uploads of DCL_TYPE 4.
     */
    public List<DeclareUpload1> getReplantData(DeclareUpload1 declaresTo) {   //整批資料or單筆資料(SQL)
        Log.e(TAG, "getReplantData");
        List<DeclareUpload1> declares = new ArrayList<>();
        String sql = "select (select count(UP.SYY) from UPDB.declares_upload as UP where DCL_TYPE=4 " +
                "and DECL.SYY=UP.SYY and DECL.SPP=UP.SPP and DECL.PT_ID=UP.PT_ID and DECL.EID=UP.EID and " +
                "DECL.DCL_PSTID = UP.DCL_PSTID and DECL.DCL_OPID=UP.DCL_OPID and DECL.DCL_LNDNO=UP.DCL_LNDNO " +
                "and DECL.DCL_LNDNO7 = UP.DCL_LNDNO7) as NUM, DECL.*, cast(DECL.crfa as real) crfa_float" + " from V_declares_upload1 as DECL" +
                " where crfa_float > 0 and ";
        sql += "DECL.SYY like " + sqlText("%" + declaresTo.SYY + "%") + " and ";
        sql += "DECL.SPP like " + sqlText("%" + declaresTo.SPP + "%") + " and ";
        sql += "DECL.DCL_LNDNO123 = " + sqlText(declaresTo.DCL_LNDNO123) + " and ";
        sql += "DECL.DCL_LNDNO4 like " + sqlText(declaresTo.DCL_LNDNO4 + "%") + " ";
        sql += "order by DCL_LNDNO4";
        Log.w(TAG, sql);
        declares =  getDeclareUpload1BySql(sql);
        if(!declaresTo.DCL_DCLNAM.equals("")) {
            List<DeclareUpload1> temp = new ArrayList<>();
            for (DeclareUpload1 d : declares)
                if (d.DCL_DCLNAM_FULL.contains(declaresTo.DCL_DCLNAM) || d.RITNAM_FULL.contains(declaresTo.RITNAM))
                    temp.add(d);
            declares = temp;
        }
        Log.e(TAG, "getReplantData end, row number " + declares.size());
        return declares;
    }

    /**
     * Lease rows come from V_declares_upload3, and NUM counts uploads of DCL_TYPE 5. Here the
     * upload match uses DCL_LNDNO123 and DCL_LNDNO4 instead of DCL_LNDNO and DCL_LNDNO7.
     */
    public List<DeclareUpload3> getRentData(DeclareUpload3 declaresTo){   //整批資料or單筆資料(SQL)
        Log.e(TAG, "getRentData");
        List<DeclareUpload3> declares = new ArrayList<>();
        String sql = "select (select count(UP.SYY) from UPDB.declares_upload as UP where DCL_TYPE=5 " +
                "and DECL.SYY=UP.SYY and DECL.SPP=UP.SPP and DECL.PT_ID=UP.PT_ID and DECL.EID=UP.EID and " +
                "DECL.DCL_PSTID = UP.DCL_PSTID and DECL.DCL_OPID=UP.DCL_OPID " +
                "and DECL.DCL_LNDNO123=UP.DCL_LNDNO123 and DECL.DCL_LNDNO4=UP.DCL_LNDNO4) as NUM, DECL.*" + " from V_declares_upload3 as DECL" +
                " where ";
        sql += "DECL.SYY like " + sqlText("%" + declaresTo.SYY + "%") + " and ";
        sql += "DECL.SPP like " + sqlText("%" + declaresTo.SPP + "%") + " and ";
        sql += "DECL.DCL_LNDNO123 = " + sqlText(declaresTo.DCL_LNDNO123) + " and ";
        sql += "DECL.DCL_LNDNO4 like " + sqlText(declaresTo.DCL_LNDNO4 + "%") + " ";
        if(declaresTo.cgp1 != null)
            sql += "and (cgp1 " + declaresTo.cgp1 + ") ";
        sql += "order by DCL_LNDNO4";
        Log.w(TAG, sql);
        declares =  getDeclareUpload3BySql(sql);
        // Narrows by dcl_pstnam, which the upload3 mapper does not decrypt, so the substring match
        // runs on the value as it is stored.
        if(!declaresTo.dcl_pstnam.equals("")) {
            List<DeclareUpload3> temp = new ArrayList<>();
            for (DeclareUpload3 d : declares)
                if (d.dcl_pstnam.contains(declaresTo.dcl_pstnam))
                    temp.add(d);
            declares = temp;
        }
        Log.e(TAG, "getRentData end, row number " + declares.size());
        return declares;
    }

    /**
     * Serves two kinds of upload4 rows: MEASURES "AX" counts uploads of DCL_TYPE 4 and any other
     * value counts DCL_TYPE 2. NUM also requires DECL.CROP to equal UP.chgcd, so uploads are
     * counted per crop on the same parcel.
     */
    public List<DeclareUpload4> getTransferReplantData(DeclareUpload4 declaresTo){   //整批資料or單筆資料(SQL)
        Log.e(TAG, "getTransferReplantData");
        List<DeclareUpload4> declares = new ArrayList<>();
        int type = declaresTo.MEASURES.equals("AX") ? 4 : 2;
        String sql = "select (select count(UP.SYY) from UPDB.declares_upload as UP where DCL_TYPE=" + type + " ";
        sql += "and DECL.SYY=UP.SYY and DECL.SPP=UP.SPP and DECL.PT_ID=UP.PT_ID and DECL.EID=UP.EID and " +
                "DECL.DCL_PSTID = UP.DCL_PSTID ";
        sql += "and DECL.DCL_OPID=UP.DCL_OPID and DECL.DCL_LNDNO123=UP.DCL_LNDNO123 and DECL.DCL_LNDNO4=UP.DCL_LNDNO4 " +
                "and DECL.CROP=UP.chgcd) as NUM";
        sql += ", DECL.*";
        sql += " from V_declares_upload4 as DECL";
        sql += " where ";
        sql += "DECL.SYY like " + sqlText("%" + declaresTo.SYY + "%") + " and ";
        sql += "DECL.RNDCHK_SYY like " + sqlText("%" + declaresTo.RNDCHK_SYY + "%") + " and ";
        sql += "DECL.RNDCHK_SPP like " + sqlText("%" + declaresTo.RNDCHK_SPP + "%") + " and ";
        sql += "DECL.DCL_LNDNO123 = " + sqlText(declaresTo.DCL_LNDNO123) + " and ";
        sql += "DECL.DCL_LNDNO4 like " + sqlText(declaresTo.DCL_LNDNO4 + "%") + " and ";
        // MEASURES is matched exactly, unlike the substring filters above, so it must be set.
        // IS_RNDCHK below is also dereferenced without a null check.
        sql += "DECL.MEASURES = " + sqlText(declaresTo.MEASURES) + " ";
        if(declaresTo.IS_RNDCHK.equals("Y"))
            sql += "and DECL.IS_RNDCHK = " + sqlText(declaresTo.IS_RNDCHK) + " ";
        // RES_STATUS and cgp1 add their conditions only when non-null. cgp1 follows the same
        // verbatim rule as in getCornData.
        if(declaresTo.RES_STATUS != null)
            sql += "and DECL.RES_STATUS = " + sqlText(declaresTo.RES_STATUS) + " ";
        if(declaresTo.cgp1 != null)
            sql += "and (cgp1 " + declaresTo.cgp1 + ") ";
        sql += "order by DCL_LNDNO4";
        Log.w(TAG, sql);
        declares =  getDeclareUpload4BySql(sql);
        if(!declaresTo.DCL_DCLNAM.equals("")) {
            List<DeclareUpload4> temp = new ArrayList<>();
            for (DeclareUpload4 d : declares)
                if (d.DCL_DCLNAM_FULL.contains(declaresTo.DCL_DCLNAM) || d.RITNAM_FULL.contains(declaresTo.RITNAM))
                    temp.add(d);
            declares = temp;
        }
        Log.e(TAG, "getTransferReplantData end, row number " + declares.size());
        return declares;
    }

    /**
     * Looks up one row by exact match on eight key columns. DCL_PSTID and DCL_OPID are encrypted
     * before the comparison because the view holds them encrypted, so the match depends on
     * EncryptAES producing the stored ciphertext for the same plain value. NUM here has no
     * DCL_TYPE condition and counts uploads of every type. Returns the first row, or null when
     * none match or the query fails.
     */
    public DeclareUpload1 getDeclareUpload1ByKey(DeclareUpload1 declaresTo){   //整批資料or單筆資料(SQL)
        List<DeclareUpload1> declares;
        String sql = "select (select count(UP.SYY) from UPDB.declares_upload as UP where " +
                "DECL.SYY=UP.SYY and DECL.SPP=UP.SPP and DECL.PT_ID=UP.PT_ID and DECL.EID=UP.EID and " +
                "DECL.DCL_PSTID = UP.DCL_PSTID and DECL.DCL_OPID=UP.DCL_OPID and DECL.DCL_LNDNO=UP.DCL_LNDNO " +
                "and DECL.DCL_LNDNO7 = UP.DCL_LNDNO7) as NUM, DECL.*" + " from V_declares_upload1 as DECL" +
                " where ";
        sql += "DECL.SYY = " + sqlText(declaresTo.SYY) + " and ";
        sql += "DECL.SPP = " + sqlText(declaresTo.SPP) + " and ";
        sql += "DECL.PT_ID = " + sqlText(declaresTo.PT_ID) + " and ";
        sql += "DECL.EID = " + sqlText(declaresTo.EID) + " and ";
        sql += "DECL.DCL_PSTID = " + sqlText(AES.EncryptAES(declaresTo.DCL_PSTID)) + " and ";
        sql += "DECL.DCL_OPID = " + sqlText(AES.EncryptAES(declaresTo.DCL_OPID)) + " and ";
        sql += "DECL.DCL_LNDNO = " + sqlText(declaresTo.DCL_LNDNO) + " and ";
        sql += "DECL.DCL_LNDNO7 = " + sqlText(declaresTo.DCL_LNDNO7);
        Log.w(TAG, sql);
        declares =  getDeclareUpload1BySql(sql);
        Log.e(TAG, "getDeclareUpload1ByKey end, row number " + declares.size());
        if(declares.size() > 0)
            return declares.get(0);
        else
            return null;
    }

    /**
     * Same exact-key lookup against v_declares_upload2, but NUM counts only uploads of DCL_TYPE 3.
     */
    public DeclareUpload2 getDeclareUpload2ByKey(DeclareUpload2 declaresTo){   //整批資料or單筆資料(SQL)
        List<DeclareUpload2> declares;
        String sql = "select (select count(UP.SYY) from UPDB.declares_upload as UP where DCL_TYPE=3 " +
                "and DECL.SYY=UP.SYY and DECL.SPP=UP.SPP and DECL.PT_ID=UP.PT_ID and DECL.EID=UP.EID and " +
                "DECL.DCL_PSTID = UP.DCL_PSTID and DECL.DCL_OPID=UP.DCL_OPID and DECL.DCL_LNDNO=UP.DCL_LNDNO " +
                "and DECL.DCL_LNDNO7 = UP.DCL_LNDNO7) as NUM, DECL.*" + " from v_declares_upload2 as DECL" +
                " where ";
        sql += "DECL.SYY = " + sqlText(declaresTo.SYY) + " and ";
        sql += "DECL.SPP = " + sqlText(declaresTo.SPP) + " and ";
        sql += "DECL.PT_ID = " + sqlText(declaresTo.PT_ID) + " and ";
        sql += "DECL.EID = " + sqlText(declaresTo.EID) + " and ";
        sql += "DECL.DCL_PSTID = " + sqlText(AES.EncryptAES(declaresTo.DCL_PSTID)) + " and ";
        sql += "DECL.DCL_OPID = " + sqlText(AES.EncryptAES(declaresTo.DCL_OPID)) + " and ";
        sql += "DECL.DCL_LNDNO = " + sqlText(declaresTo.DCL_LNDNO) + " and ";
        sql += "DECL.DCL_LNDNO7 = " + sqlText(declaresTo.DCL_LNDNO7);
        Log.w(TAG, sql);
        declares =  getDeclareUpload2BySql(sql);
        Log.e(TAG, "getDeclareUpload2ByKey end, row number " + declares.size());
        if(declares.size() > 0)
            return declares.get(0);
        else
            return null;
    }

    /**
     * NUM is the constant 0, so this lookup never consults UPDB. The key uses DCL_LNDNO123 and
     * DCL_LNDNO4, and the lowercase dcl_opid field is the one encrypted for the match.
     */
    public DeclareUpload3 getDeclareUpload3ByKey(DeclareUpload3 declaresTo){   //整批資料or單筆資料(SQL)
        List<DeclareUpload3> declares;
        String sql = "select 0 as NUM, DECL.*" + " from V_declares_upload3 as DECL" +
                " where ";
        sql += "DECL.SYY = " + sqlText(declaresTo.SYY) + " and ";
        sql += "DECL.SPP = " + sqlText(declaresTo.SPP) + " and ";
        sql += "DECL.PT_ID = " + sqlText(declaresTo.PT_ID) + " and ";
        sql += "DECL.EID = " + sqlText(declaresTo.EID) + " and ";
        sql += "DECL.DCL_PSTID = " + sqlText(AES.EncryptAES(declaresTo.DCL_PSTID)) + " and ";
        sql += "DECL.dcl_opid = " + sqlText(AES.EncryptAES(declaresTo.dcl_opid)) + " and ";
        sql += "DECL.DCL_LNDNO123 = " + sqlText(declaresTo.DCL_LNDNO123) + " and ";
        sql += "DECL.DCL_LNDNO4 = " + sqlText(declaresTo.DCL_LNDNO4);
        Log.w(TAG, sql);
        declares =  getDeclareUpload3BySql(sql);
        Log.e(TAG, "getDeclareUpload3ByKey end, row number " + declares.size());
        if(declares.size() > 0)
            return declares.get(0);
        else
            return null;
    }

    /**
     * Adds CROP to the eight-column key, so one parcel can hold several upload4 rows that differ
     * by crop. The NUM subquery has neither a type condition nor a crop condition, so it counts
     * all uploads for the parcel.
     */
    public DeclareUpload4 getDeclareUpload4ByKey(DeclareUpload4 declaresTo){   //整批資料or單筆資料(SQL)
        List<DeclareUpload4> declares;
        String sql = "select (select count(UP.SYY) from UPDB.declares_upload as UP where " +
                "DECL.SYY=UP.SYY and DECL.SPP=UP.SPP and DECL.PT_ID=UP.PT_ID and DECL.EID=UP.EID and " +
                "DECL.DCL_PSTID = UP.DCL_PSTID and DECL.DCL_OPID=UP.DCL_OPID and DECL.DCL_LNDNO=UP.DCL_LNDNO " +
                "and DECL.DCL_LNDNO7 = UP.DCL_LNDNO7) as NUM, DECL.*" + " from V_declares_upload4 as DECL" +
                " where ";
        sql += "DECL.SYY = " + sqlText(declaresTo.SYY) + " and ";
        sql += "DECL.SPP = " + sqlText(declaresTo.SPP) + " and ";
        sql += "DECL.PT_ID = " + sqlText(declaresTo.PT_ID) + " and ";
        sql += "DECL.EID = " + sqlText(declaresTo.EID) + " and ";
        sql += "DECL.DCL_PSTID = " + sqlText(AES.EncryptAES(declaresTo.DCL_PSTID)) + " and ";
        sql += "DECL.DCL_OPID = " + sqlText(AES.EncryptAES(declaresTo.DCL_OPID)) + " and ";
        sql += "DECL.DCL_LNDNO = " + sqlText(declaresTo.DCL_LNDNO) + " and ";
        sql += "DECL.DCL_LNDNO7 = " + sqlText(declaresTo.DCL_LNDNO7) + " and ";
        sql += "DECL.CROP = " + sqlText(declaresTo.CROP);
        Log.w(TAG, sql);
        declares =  getDeclareUpload4BySql(sql);
        Log.e(TAG, "getDeclareUpload4ByKey end, row number " + declares.size());
        if(declares.size() > 0)
            return declares.get(0);
        else
            return null;
    }

    /**
     * Builds the year and period choices for crop rows. The TreeMap key syy+spp orders entries as
     * text. Example: SYY "112" and SPP "2" give key "1122" with label "112年/第2期".
     */
    public Map<String, String> getCropYears() {
        Map<String, String> yearSections = new TreeMap<>();
        Cursor cs = mdatabase.rawQuery("select distinct SPP, SYY from v_declares_upload1 where (RCEARA + RCEARA2 + RCEARA3 + rpaya) > 0", null);
        for (cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
            String spp = cs.getString(cs.getColumnIndex("SPP"));
            String syy = cs.getString(cs.getColumnIndex("SYY"));
            yearSections.put(syy+spp, syy + "年/第" + spp + "期");
        }
        cs.close();
        return yearSections;
    }

    public Map<String, String> getTransferYears() {
        Map<String, String> yearSections = new TreeMap<>();
        // Uses the DCL_CHGA1 to DCL_CHGA3 columns for the positive-sum test, with the same key and
        // label scheme as getCropYears.
        Cursor cs = mdatabase.rawQuery("select distinct SPP, SYY from v_declares_upload1 where (DCL_CHGA1+DCL_CHGA2+DCL_CHGA3) > 0", null);
        for (cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
            String spp = cs.getString(cs.getColumnIndex("SPP"));
            String syy = cs.getString(cs.getColumnIndex("SYY"));
            yearSections.put(syy+spp, syy + "年/第" + spp + "期");
        }
        cs.close();
        return yearSections;
    }

    public Map<String, String> getCornYears() {
        Map<String, String> yearSections = new TreeMap<>();
        // Corn has no area condition, so every distinct SYY and SPP pair in v_declares_upload2
        // becomes an entry.
        Cursor cs = mdatabase.rawQuery("select distinct SPP, SYY from v_declares_upload2", null);
        for (cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
            String spp = cs.getString(cs.getColumnIndex("SPP"));
            String syy = cs.getString(cs.getColumnIndex("SYY"));
            yearSections.put(syy+spp, syy + "年/第" + spp + "期");
        }
        cs.close();
        return yearSections;
    }

    public List<String> getCropSections(String townId) {
        List<String> sectionsData = new ArrayList<>();
        // Returns distinct section codes of crop rows with positive area, in ascending text order.
        // The cursor is walked with moveToFirst and isAfterLast, so an empty result gives an empty
        // list.
        Cursor cs = mdatabase.rawQuery("select distinct DCL_LNDNO123 from v_declares_upload1 where (RCEARA + RCEARA2 + RCEARA3 + rpaya) > 0 order by DCL_LNDNO123", null);
        for (cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
            String sec = cs.getString(cs.getColumnIndex("DCL_LNDNO123"));
            sectionsData.add(sec);
        }
        cs.close();
        return sectionsData;
    }

    public List<String> getTransferSections(String townId) {
        List<String> sectionsData = new ArrayList<>();
        // Same pattern as getCropSections, filtered on CHGA1, CHGA2 and CHGA3.
        Cursor cs = mdatabase.rawQuery("select distinct DCL_LNDNO123 from v_declares_upload1 where (CHGA1+CHGA2+CHGA3)>0 order by DCL_LNDNO123", null);
        for (cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
            String sec = cs.getString(cs.getColumnIndex("DCL_LNDNO123"));
            sectionsData.add(sec);
        }
        cs.close();
        return sectionsData;
    }

    public List<String> getCornSections(String townId) {
        List<String> sectionsData = new ArrayList<>();
        // Corn sections take every row, with no condition.
        Cursor cs = mdatabase.rawQuery("select distinct DCL_LNDNO123 from v_declares_upload2 order by DCL_LNDNO123", null);
        for (cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
            String sec = cs.getString(cs.getColumnIndex("DCL_LNDNO123"));
            sectionsData.add(sec);
        }
        cs.close();
        return sectionsData;
    }

    public List<String> getReplantSections(String townId) {
        List<String> sectionsData = new ArrayList<>();
        // crfa_float is selected only so the WHERE clause can compare crfa as a number; the loop
        // reads just DCL_LNDNO123.
        Cursor cs = mdatabase.rawQuery("select distinct DCL_LNDNO123, cast(crfa as real) crfa_float from v_declares_upload1 where crfa_float>0 order by DCL_LNDNO123", null);
        for (cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
            String sec = cs.getString(cs.getColumnIndex("DCL_LNDNO123"));
            sectionsData.add(sec);
        }
        cs.close();
        return sectionsData;
    }

    public List<String> getRentSections(String townId) {
        List<String> sectionsData = new ArrayList<>();
        // Lease sections come from v_declares_upload3 without any condition.
        Cursor cs = mdatabase.rawQuery("select distinct DCL_LNDNO123 from v_declares_upload3 order by DCL_LNDNO123", null);
        for (cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
            String sec = cs.getString(cs.getColumnIndex("DCL_LNDNO123"));
            sectionsData.add(sec);
        }
        cs.close();
        return sectionsData;
    }

    public List<String> getTransferReplantSections(String townId) {
        List<String> sectionsData = new ArrayList<>();
        // Covers all upload4 rows regardless of MEASURES.
        Cursor cs = mdatabase.rawQuery("select distinct DCL_LNDNO123 from v_declares_upload4 order by DCL_LNDNO123", null);
        for (cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
            String sec = cs.getString(cs.getColumnIndex("DCL_LNDNO123"));
            sectionsData.add(sec);
        }
        cs.close();
        return sectionsData;
    }

    public List<String> getAllSections(String townId) {
        List<String> sectionsData = new ArrayList<>();
        Cursor cs;
        try {
            // UNION removes duplicate codes across the views, and ORDER BY sorts the combined
            // result. rawQuery prepares the statement, so a missing view throws here and the catch
            // runs the two-view query instead.
            cs = mdatabase.rawQuery("SELECT DCL_LNDNO123 FROM v_declares_upload1 UNION SELECT DCL_LNDNO123 FROM v_declares_upload2 UNION SELECT DCL_LNDNO123 FROM V_declares_upload3 UNION SELECT DCL_LNDNO123 FROM V_declares_upload4 order by DCL_LNDNO123", null);
        } catch (Exception e) {
            // 舊版資料庫沒有 upload3 / upload4 時只查前兩個
            cs = mdatabase.rawQuery("SELECT DCL_LNDNO123 FROM v_declares_upload1 UNION SELECT DCL_LNDNO123 FROM v_declares_upload2 order by DCL_LNDNO123", null);
        }
        for (cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
            String sec = cs.getString(cs.getColumnIndex("DCL_LNDNO123"));
            sectionsData.add(sec);
        }
        cs.close();
        return sectionsData;
    }

    /**
     * Maps every cursor row to a DeclareUpload1 by reflection. Each public field is filled from
     * the column with the same name, so renaming either side breaks the link without an error. A
     * query failure shows a toast and returns an empty list.
     */
    private List<DeclareUpload1> getDeclareUpload1BySql(String sql) {   //整批資料or單筆資料(程式)
        List<DeclareUpload1> declares = new ArrayList<>();
        Cursor cs;
        try {
            cs = mdatabase.rawQuery(sql, null);
        }
        catch (Exception ex){
            MyUtility.ToastNow(context, "資料庫異常" + ex.getMessage());
            return declares;
        }

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs and the list comes back empty.
        cs.moveToFirst();
        // Fields with these names are never read from the cursor. Leaving out the two _FULL fields
        // means they are set only from the decrypted RITNAM and DCL_DCLNAM below.
        ArrayList<String> exceptField = new ArrayList<>();
        exceptField.add("$change");
        exceptField.add("serialVersionUID");
        //特殊欄位
        exceptField.add("DCL_DCLNAM_FULL");
        exceptField.add("RITNAM_FULL");

        while(!cs.isAfterLast()) {
            DeclareUpload1 declare = new DeclareUpload1();
            Field[] fields = declare.getClass().getFields();
            for(Field f : fields) {
                if(exceptField.contains(f.getName()))
                    continue;
                // Columns the view lacks are skipped, so the same class works with views that
                // carry fewer columns.
                if(cs.getColumnIndex(f.getName()) < 0)//欄位不存在
                    continue;
                String data = cs.getString(cs.getColumnIndex(f.getName()));
                // These four columns are stored encrypted and are decrypted before use. A NULL
                // column is left as null and never passed to DecryptAES.
                if (data != null && (f.getName().equals("RITNAM") || f.getName().equals("DCL_DCLNAM") || f.getName().equals("DCL_PSTID") || f.getName().equals("DCL_OPID"))) {
                    data = AES.DecryptAES(data);
                }
                // The _FULL copies receive the decrypted value, or null when the column is NULL,
                // and the in-memory name filters in the get...Data methods read them.
                if (f.getName().equals("RITNAM")) {
                    declare.RITNAM_FULL = data;
                }
                if (f.getName().equals("DCL_DCLNAM")) {
                    declare.DCL_DCLNAM_FULL = data;
                }
                // Only non-null values are assigned, so a NULL column keeps the field's default.
                // f.set is always given a String, so every mapped field must be String-typed, or
                // set throws an IllegalArgumentException that this catch does not handle.
                try {
                    if(data != null)
                        f.set(declare, data);}
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            declares.add(declare);
            cs.moveToNext();
        }
        cs.close();
        return declares;
    }

    /**
     * Same mapping for DeclareUpload2, but without the missing-column skip. Every non-excluded
     * public field of DeclareUpload2 therefore needs a matching column in the query, because
     * getColumnIndex returns -1 for an absent name and getString(-1) throws.
     */
    private List<DeclareUpload2> getDeclareUpload2BySql(String sql) {   //整批資料or單筆資料(程式)
        List<DeclareUpload2> declares = new ArrayList<>();
        Cursor cs;
        try {
            cs = mdatabase.rawQuery(sql, null);
        }
        catch (Exception ex){
            MyUtility.ToastNow(context, "資料庫異常" + ex.getMessage());
            return declares;
        }

        cs.moveToFirst();
        ArrayList<String> exceptField = new ArrayList<>();
        exceptField.add("$change");
        exceptField.add("serialVersionUID");
        //特殊欄位
        exceptField.add("DCL_DCLNAM_FULL");
        exceptField.add("RITNAM_FULL");
        while(!cs.isAfterLast()) {
            DeclareUpload2 declare = new DeclareUpload2();
            Field[] fields = declare.getClass().getFields();
            for(Field f : fields) {
                if(exceptField.contains(f.getName()))
                    continue;
                String data = cs.getString(cs.getColumnIndex(f.getName()));
                // The same four encrypted columns as in the DeclareUpload1 mapper are decrypted,
                // and the decrypted names also fill the _FULL fields.
                if (data != null && (f.getName().equals("RITNAM") || f.getName().equals("DCL_DCLNAM") || f.getName().equals("DCL_PSTID") || f.getName().equals("DCL_OPID"))) {
                    data = AES.DecryptAES(data);
                }
                if (f.getName().equals("RITNAM")) {
                    declare.RITNAM_FULL = data;
                }
                if (f.getName().equals("DCL_DCLNAM")) {
                    declare.DCL_DCLNAM_FULL = data;
                }
                try {
                    if(data != null)
                        f.set(declare, data);
                }
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            declares.add(declare);
            cs.moveToNext();
        }
        cs.close();
        return declares;
    }

    /**
     * Maps DeclareUpload3 rows. This class has no _FULL fields to fill, so only the two fixed
     * names are excluded.
     */
    private List<DeclareUpload3> getDeclareUpload3BySql(String sql) {   //整批資料or單筆資料(程式)
        List<DeclareUpload3> declares = new ArrayList<>();
        Cursor cs;
        try {
            cs = mdatabase.rawQuery(sql, null);
        }
        catch (Exception ex){
            MyUtility.ToastNow(context, "資料庫異常" + ex.getMessage());
            return declares;
        }

        cs.moveToFirst();
        ArrayList<String> exceptField = new ArrayList<>();
        exceptField.add("$change");
        exceptField.add("serialVersionUID");
        while(!cs.isAfterLast()) {
            DeclareUpload3 declare = new DeclareUpload3();
            Field[] fields = declare.getClass().getFields();
            for(Field f : fields) {
                if(exceptField.contains(f.getName()))
                    continue;
                if(cs.getColumnIndex(f.getName()) < 0)//欄位不存在
                    continue;
                String data = cs.getString(cs.getColumnIndex(f.getName()));

                // For lease rows the encrypted columns are the lowercase dcl_opid and dcl_opnam
                // plus DCL_PSTID. A wrong case here would leave a value encrypted.
                if (data != null && (f.getName().equals("dcl_opid") || f.getName().equals("dcl_opnam") || f.getName().equals("DCL_PSTID"))) {
                    data = AES.DecryptAES(data);
                }

                try {
                    if(data != null)
                        f.set(declare, data);
                }
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            declares.add(declare);
            cs.moveToNext();
        }
        cs.close();
        return declares;
    }

    /**
     * Same mapping as DeclareUpload1, with missing-column skipping and _FULL copies, for
     * DeclareUpload4 rows.
     */
    private List<DeclareUpload4> getDeclareUpload4BySql(String sql) {   //整批資料or單筆資料(程式)
        List<DeclareUpload4> declares = new ArrayList<>();
        Cursor cs;
        try {
            cs = mdatabase.rawQuery(sql, null);
        }
        catch (Exception ex){
            MyUtility.ToastNow(context, "資料庫異常" + ex.getMessage());
            return declares;
        }

        cs.moveToFirst();
        ArrayList<String> exceptField = new ArrayList<>();
        exceptField.add("$change");
        exceptField.add("serialVersionUID");
        //特殊欄位
        exceptField.add("DCL_DCLNAM_FULL");
        exceptField.add("RITNAM_FULL");
        while(!cs.isAfterLast()) {
            DeclareUpload4 declare = new DeclareUpload4();
            Field[] fields = declare.getClass().getFields();
            for(Field f : fields) {
                if(exceptField.contains(f.getName()))
                    continue;
                if(cs.getColumnIndex(f.getName()) < 0)//欄位不存在
                    continue;
                String data = cs.getString(cs.getColumnIndex(f.getName()));
                if (data != null && (f.getName().equals("RITNAM") || f.getName().equals("DCL_DCLNAM") || f.getName().equals("DCL_PSTID") || f.getName().equals("DCL_OPID"))) {
                    data = AES.DecryptAES(data);
                }
                if (f.getName().equals("RITNAM")) {
                    declare.RITNAM_FULL = data;
                }
                if (f.getName().equals("DCL_DCLNAM")) {
                    declare.DCL_DCLNAM_FULL = data;
                }
                try {
                    if(data != null)
                        f.set(declare, data);
                }
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            declares.add(declare);
            cs.moveToNext();
        }
        cs.close();
        return declares;
    }

    /**
     * Rebuilds the land-map maps for one year and period in a fixed layer order: rice green, then
     * AH kinds 01 and 02 red, AH kind 03 gray, corn yellow, AX blue, lease purple, then the
     * markers, the declaration counts, and finally orange for parcels that have uploads. Red and
     * gray overwrite earlier colors, corn, AX and lease only color parcels that have no color yet,
     * and orange overwrites everything.
     */
    private boolean SetLandmapColor(String townId, String SYY, String SPP){
        LoadTown = "";
        // The maps are static and shared, so they are emptied first and no key from a previous
        // town or period survives.
        DeclareColorMap.mLandMap1Color.clear();
        DeclareColorMap.mLandMap2Color.clear();
        DeclareColorMap.mLandMap1Name.clear();
        DeclareColorMap.mLandMapEmoji.clear();
        DeclareColorMap.mLandMapCount.clear();
        try {
            String sql;
            Cursor cs;
            // Map keys join the section and number codes. Example: DCL_LNDNO123 "0101" and
            // DCL_LNDNO4 "0005" give "01010005", and the same joined key is used in every query
            // below.
            sql = "Select DISTINCT (DCL_LNDNO123 || DCL_LNDNO4) as Landmap_Key  from V_declares_upload1 where " +
                    "(RCEARA + RCEARA2 + RCEARA3 + rpaya) > 0" +
                    " and SYY=" + sqlText(SYY) + " and SPP=" + sqlText(SPP);
            cs = mdatabase.rawQuery(sql, null);
            for(cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
                String key = cs.getString(0);
                DeclareColorMap.mLandMap1Color.put(key, context.getResources().getColor(R.color.mapGreen));
                DeclareColorMap.mLandMap1Name.put(key, "稻作");
            }
            cs.close();

            // AH rows of kind 01 or 02 turn a parcel red even if it was green. Their crop names
            // are appended to any existing label.
            sql = "Select DISTINCT(DCL_LNDNO123 || DCL_LNDNO4) as Landmap_Key, CROP_N  from V_declares_upload4 where " +
                    "MEASURES = 'AH' and (DCL_KIND = '01' or DCL_KIND = '02')" +
                    " and SYY=" + sqlText(SYY) + " and SPP=" + sqlText(SPP);
            cs = mdatabase.rawQuery(sql, null);
            for(cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
                String key = cs.getString(0);
                DeclareColorMap.mLandMap1Color.put(key, context.getResources().getColor(R.color.mapRed));
                String crop_name = cs.getString(cs.getColumnIndex("CROP_N"));
                String new_crop_name = DeclareColorMap.mLandMap1Name.get(key);
                if(new_crop_name == null)
                    new_crop_name = "";
                // Label merge, for example: an existing label "稻作" with CROP_N "X" becomes "稻作,
                // X". With no earlier label, "" + ", X" gives ", X", and the prefix is stripped to
                // "X". An empty CROP_N leaves the label unchanged.
                if(crop_name != null && crop_name.length() > 0)
                    new_crop_name = new_crop_name + ", " + crop_name;
                if(new_crop_name != null && new_crop_name.length() > 0){
                    if(new_crop_name.startsWith(", "))
                        new_crop_name = new_crop_name.substring(2);
                    DeclareColorMap.mLandMap1Name.put(key, new_crop_name);
                }
            }
            cs.close();
            try {
                // The kind 03 query runs in its own try, so if it fails only a log line is written
                // and the later layers still load.
                sql = "Select DISTINCT (DCL_LNDNO123 || DCL_LNDNO4) as Landmap_Key, CROP_N  from V_declares_upload4 where " +
                        "MEASURES = 'AH' and DCL_KIND = '03'" +
                        " and SYY=" + sqlText(SYY) + " and SPP=" + sqlText(SPP);
                cs = mdatabase.rawQuery(sql, null);
                for (cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
                    String key = cs.getString(0);
                    String crop_name = cs.getString(cs.getColumnIndex("CROP_N"));
                    DeclareColorMap.mLandMap1Color.put(key, context.getResources().getColor(R.color.mapGray));
                    String new_crop_name = DeclareColorMap.mLandMap1Name.get(key);
                    if (new_crop_name == null)
                        new_crop_name = "";
                    if (crop_name != null && crop_name.length() > 0)
                        new_crop_name = new_crop_name + ", " + crop_name;
                    if (new_crop_name != null && new_crop_name.length() > 0) {
                        if (new_crop_name.startsWith(", "))
                            new_crop_name = new_crop_name.substring(2);
                        DeclareColorMap.mLandMap1Name.put(key, new_crop_name);
                    }
                }
                cs.close();
            }
            catch (Exception e){
                Log.e(TAG, "chgcd1_type column is not exist");
            }

            // Corn keeps a color that an earlier layer set and only appends its label, separated
            // by a comma without a space. The contains check keeps the label from being added
            // twice. Parcels with no color yet become yellow.
            sql = "Select DISTINCT (DCL_LNDNO123 || DCL_LNDNO4) as Landmap_Key  from v_declares_upload2 where " +
                    " SYY=" + sqlText(SYY) + " and SPP=" + sqlText(SPP);
            cs = mdatabase.rawQuery(sql, null);
            for(cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
                String key = cs.getString(0);
                if (DeclareColorMap.mLandMap1Color.get(key) != null) {//已經存在
                    Log.e(TAG, "repeat: " + key);
                    String name = DeclareColorMap.mLandMap1Name.get(key);
                    if (name == null || !name.contains("玉米")) {
                        name = name == null ? "玉米" : name + ",玉米";
                        DeclareColorMap.mLandMap1Name.put(key, name);
                    }
                } else {
                    DeclareColorMap.mLandMap1Color.put(key, context.getResources().getColor(R.color.mapYellow));
                    DeclareColorMap.mLandMap1Name.put(key, "玉米");
                }
            }
            cs.close();

            // AX rows follow the same keep-or-add rule as corn, with blue for parcels that have no
            // color yet.
            sql = "Select DISTINCT (DCL_LNDNO123 || DCL_LNDNO4) as Landmap_Key, CROP_N  from V_declares_upload4 where " +
                    "MEASURES = 'AX'" +
                    " and SYY=" + sqlText(SYY) + " and SPP=" + sqlText(SPP);
            cs = mdatabase.rawQuery(sql, null);
            for(cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
                String key = cs.getString(0);
                if (DeclareColorMap.mLandMap1Color.get(key) != null) {//已經存在
                    Log.e(TAG, "repeat: " + key);
                    String name = DeclareColorMap.mLandMap1Name.get(key);
                    if (name == null || !name.contains("自行復耕")) {
                        name = name == null ? "自行復耕" : name + ",自行復耕";
                        DeclareColorMap.mLandMap1Name.put(key, name);
                    }
                } else {
                    DeclareColorMap.mLandMap1Color.put(key, context.getResources().getColor(R.color.mapBlue));
                    DeclareColorMap.mLandMap1Name.put(key, "自行復耕");
                }
            }
            cs.close();

            try {
                // The lease layer runs in its own try, so a failing lease query skips only this
                // layer and purple.
                sql = "Select DISTINCT (DCL_LNDNO123 || DCL_LNDNO4) as Landmap_Key from V_declares_upload3 where " +
                        " SYY=" + sqlText(SYY) + " and SPP=" + sqlText(SPP);
                cs = mdatabase.rawQuery(sql, null);
                for (cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
                    String key = cs.getString(0);
                    if (DeclareColorMap.mLandMap1Color.get(key) != null) {//已經存在
                        Log.e(TAG, "repeat: " + key);
                        String name = DeclareColorMap.mLandMap1Name.get(key);
                        if (name == null || !name.contains("租賃")) {
                            name = name == null ? "租賃" : name + ",租賃";
                            DeclareColorMap.mLandMap1Name.put(key, name);
                        }
                    } else {
                        DeclareColorMap.mLandMap1Color.put(key, context.getResources().getColor(R.color.mapPurple));
                        DeclareColorMap.mLandMap1Name.put(key, "租賃");
                    }
                }
                cs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Parcels under random check in AH or AX rows get the marker emoji. The marker sits in
            // its own map and never changes colors.
            sql = "Select DISTINCT (DCL_LNDNO123 || DCL_LNDNO4) as Landmap_Key from V_declares_upload4 where " +
                    "(MEASURES = 'AH' or MEASURES = 'AX')" +
                    " and IS_RNDCHK = 'Y'" +
                    " and SYY=" + sqlText(SYY) + " and SPP=" + sqlText(SPP);
            cs = mdatabase.rawQuery(sql, null);
            for(cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
                String key = cs.getString(0);
                DeclareColorMap.mLandMapEmoji.put(key, "\uD83C\uDFAF");
            }
            cs.close();

            // Corn rows with is_rndchk 'Y' get the same marker, and a key already marked is just
            // overwritten with the same value.
            sql = "Select DISTINCT (DCL_LNDNO123 || DCL_LNDNO4) as Landmap_Key from v_declares_upload2 where " +
                    "is_rndchk = 'Y'" +
                    " and SYY=" + sqlText(SYY) + " and SPP=" + sqlText(SPP);
            cs = mdatabase.rawQuery(sql, null);
            for(cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
                String key = cs.getString(0);
                DeclareColorMap.mLandMapEmoji.put(key, "\uD83C\uDFAF");
            }
            cs.close();

            // 各地號的申報筆數
            sql = "Select (DCL_LNDNO123 || DCL_LNDNO4) as Landmap_Key, COUNT(DCL_LNDNO) as ct from V_declares_upload4 where " +
                    "MEASURES = 'AH' and (DCL_KIND = '01' or DCL_KIND = '02' or DCL_KIND = '03')" +
                    " and SYY=" + sqlText(SYY) + " and SPP=" + sqlText(SPP) +
                    " GROUP BY DCL_LNDNO";
            // Counts declarations for each parcel. AH kinds 01 to 03 are grouped by DCL_LNDNO, and
            // each row adds its count under the joined key.
            cs = mdatabase.rawQuery(sql, null);
            // Each call adds to the totals already stored, so a parcel's count in mLandMapCount is
            // the sum over all five count queries.
            countDeclareNumber(cs);
            cs.close();

            sql = "Select (DCL_LNDNO123 || DCL_LNDNO4) as Landmap_Key, COUNT(DCL_LNDNO) as ct from V_declares_upload4 where " +
                    "MEASURES = 'AX'" +
                    " and SYY=" + sqlText(SYY) + " and SPP=" + sqlText(SPP) +
                    " GROUP BY DCL_LNDNO";
            cs = mdatabase.rawQuery(sql, null);
            countDeclareNumber(cs);
            cs.close();

            sql = "Select (DCL_LNDNO123 || DCL_LNDNO4) as Landmap_Key, COUNT(DCL_LNDNO) as ct from V_declares_upload1 where " +
                    "(RCEARA + RCEARA2 + RCEARA3 + rpaya) > 0" +
                    " and SYY=" + sqlText(SYY) + " and SPP=" + sqlText(SPP) +
                    " GROUP BY DCL_LNDNO";
            cs = mdatabase.rawQuery(sql, null);
            countDeclareNumber(cs);
            cs.close();

            sql = "Select (DCL_LNDNO123 || DCL_LNDNO4) as Landmap_Key, COUNT(DCL_LNDNO) as ct from v_declares_upload2 where " +
                    " SYY=" + sqlText(SYY) + " and SPP=" + sqlText(SPP) +
                    " GROUP BY DCL_LNDNO";
            cs = mdatabase.rawQuery(sql, null);
            countDeclareNumber(cs);
            cs.close();

            // Lease rows are grouped by the joined key itself rather than by DCL_LNDNO, giving one
            // count per parcel.
            sql = "Select (DCL_LNDNO123 || DCL_LNDNO4) as Landmap_Key, COUNT(DCL_LNDNO123 || DCL_LNDNO4) as ct from V_declares_upload3 where " +
                    " SYY=" + sqlText(SYY) + " and SPP=" + sqlText(SPP)
                    + " GROUP BY Landmap_Key"
            ;
            cs = mdatabase.rawQuery(sql, null);
            countDeclareNumber(cs);
            cs.close();

            // 已上傳的地號標為橘色，上傳筆數達申報筆數時加上勾選符號
            sql = "Select " +
                    "Landmap_Key, COUNT(Landmap_Key) as count  from " +
                    "(Select DISTINCT (DCL_LNDNO123 || DCL_LNDNO4) as Landmap_Key, DCL_OPID, chgcd from declares_upload where SYY=" + sqlText(SYY) + " and SPP=" + sqlText(SPP) + ")" +
                    " group by Landmap_Key";
            // Counts distinct combinations of parcel, DCL_OPID and chgcd in declares_upload for
            // this year and period. The name is unqualified, so SQLite looks it up in the main
            // database first and then in attached ones such as UPDB.
            cs = mdatabase.rawQuery(sql, null);
            for(cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
                String key = cs.getString(0);
                int count = cs.getInt(1);
                // Orange marks any parcel that has an upload, replacing whatever color earlier
                // layers set, even when the parcel has no declaration count.
                DeclareColorMap.mLandMap1Color.put(key, context.getResources().getColor(R.color.mapOrange));
                if(DeclareColorMap.mLandMapCount.get(key) == null)
                    continue;
                Integer declareCount = DeclareColorMap.mLandMapCount.get(key);
                // Example: 3 declarations counted and 3 distinct uploads add the check mark. A
                // parcel already carrying the target marker becomes check mark plus marker, and
                // the contains test keeps the check mark from being added twice.
                if(declareCount <= count){
                    if(DeclareColorMap.mLandMapEmoji.get(key) == null)
                        DeclareColorMap.mLandMapEmoji.put(key, "\u2705");
                    else {
                        String icon = DeclareColorMap.mLandMapEmoji.get(key);
                        if (!icon.contains("\u2705"))
                            icon = "\u2705" + icon;
                        DeclareColorMap.mLandMapEmoji.put(key, icon);
                    }
                }
            }
            cs.close();
            Log.w(TAG, "SetLandmapColor mLandMap1Color.size() = " + DeclareColorMap.mLandMap1Color.size());

            // Reached only when no uncaught exception occurred above, so LoadTown names a town
            // only after its maps are complete.
            LoadTown = townId;
        } catch(Exception e){
            e.printStackTrace();
        }
        // Always returns true. A failure can be seen only through LoadTown staying empty.
        return true;
    }

    // 將值轉為 SQL 字串常值
    private static String sqlText(Object value) {
        // Quotes the value as an SQL string literal, doubling any single quotes inside it.
        // Example: O'x becomes 'O''x'. A null value becomes the literal 'null', because
        // String.valueOf turns null into that text.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Adds each row's count (column 1) to the running total for its key (column 0). Example: a key
     * counted 2 by the AH query and 1 by the crop query ends at 3. The caller owns the cursor and
     * closes it.
     */
    private void countDeclareNumber(Cursor cs) {
        for (cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()) {
            String key = cs.getString(0);
            int count = cs.getInt(1);
            if(DeclareColorMap.mLandMapCount.get(key) != null){
                DeclareColorMap.mLandMapCount.put(key, count + DeclareColorMap.mLandMapCount.get(key));
            } else {
                DeclareColorMap.mLandMapCount.put(key, count);
            }
        }
    }
}
