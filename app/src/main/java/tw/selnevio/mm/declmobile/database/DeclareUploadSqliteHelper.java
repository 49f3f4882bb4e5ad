/*
 * Stores field declarations and their photos in a per-region SQLite file and tracks which rows
 * still need syncing. getInstance picks the file from the first letter of an EID or town code,
 * caches one helper per letter, and attaches a second declares database as schema DECL;
 * getUploadData joins that schema to fetch display names. Rows move between plain objects and
 * ContentValues or cursors by reflecting over public String fields, with DCL_PSTID and DCL_OPID
 * encrypted on write and decrypted on read. Sync state lives in SERIAL_NO and decl_photo_sn: null,
 * '-1' or 'DEL' rows are returned by the unsync queries, while 0 takes a row out of them.
 */
package tw.selnevio.mm.declmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import tw.selnevio.mm.declmobile.data.MainData;

public class DeclareUploadSqliteHelper extends SQLiteOpenHelper {
    private final static String TAG="DeclareUploadSqliteHelp";

    public static final String DBNAME = "DECLARES_UPLOAD.sqlite";

    /**
     * Keyed by the first character of the chosen code, as MakePath also uses only that character,
     * so codes "ABC" and "AXY" share one helper and one file.
     */
    private static Map<String, DeclareUploadSqliteHelper> instanceMap =
            new HashMap<String, DeclareUploadSqliteHelper>();

    /**
     * Drops the cached helper for the town code's first character so the next getInstance builds a
     * new one; a null code does nothing, and an empty one makes substring throw.
     */
    public static final void removeInstanceByTownCode(String townCode) {
        Log.w(TAG,"removeInstanceByTownCode = " + townCode);
        if (townCode!=null){
            instanceMap.remove(townCode.substring(0, 1));
        }
    }

    private static String folder = "";

    /**
     * Returns null unless eidCode has exactly three characters and the chosen file exists; being
     * static synchronized, two callers can't both create a helper for the same letter here.
     */
    public static synchronized DeclareUploadSqliteHelper getInstance(Context context,
            String eidCode, String townCode) {
        // Both paths come from this class's MakePath, so only each code's first letter matters,
        // e.g. eidCode "Bxx" gives DATABASE_FOLDER + "b/DECLARES_UPLOAD.sqlite".
        File DECLArchiveFile = new File(MakePath(eidCode));
        File DECLtownCodeFile=new File(MakePath(townCode));
        Log.w(TAG,"path = "+DECLArchiveFile.getAbsolutePath()+", exist = "+DECLArchiveFile.exists());
        Log.w(TAG,"path = "+DECLtownCodeFile.getAbsolutePath()+", exist = "+DECLtownCodeFile.exists());
        Log.w(TAG,"eidCode = "+eidCode);
        // From here DECLtownCodeFile holds whichever file will be opened, so the existence check
        // below tests the chosen file.
        if(DECLArchiveFile.exists()) {
            DECLtownCodeFile=DECLArchiveFile;
        }
        // Use the EID database when it exists, otherwise fall back to the town code
        String dbCode;
        if(DECLArchiveFile.exists()) {
            dbCode=eidCode;
        } else {
            dbCode=townCode;
        }
        // The length check applies to eidCode even when the town code's file is the one used.
        if (eidCode != null && eidCode.length() == 3 &&
                DECLtownCodeFile.exists()) {
            DeclareUploadSqliteHelper instance = instanceMap.get(dbCode.substring(0,1));

            if (instance == null) {
                // Building a new helper takes the first three characters of dbCode, so dbCode must
                // have at least three or substring throws.
                instance = new DeclareUploadSqliteHelper(
                        context, dbCode.substring(0,3),townCode);
                instanceMap.put(dbCode.substring(0,1), instance);
            } else {
                // A cached helper keeps its already open upload file and only re-points the DECL
                // attachment at the declares file for the new codes.
                instance.attachDB(eidCode,townCode);
            }

            return instance;
        }
        return null;
    }
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");


    Context context;
    SQLiteDatabase database;

    public DeclareUploadSqliteHelper(Context context, String eidCode, String townCode) {
        // Passing the MakePath result as the name makes SQLiteOpenHelper open that path; with
        // version 1 and an empty onUpgrade the schema is only built by onCreate.
        super(context, MakePath(eidCode), null, 1);
        this.context = context;
        // Opening here runs onCreate when the file is new, so both tables exist before DECL is
        // attached and before any query runs.
        database = getWritableDatabase();
        attachDB(eidCode, townCode);
    }

    /**
     * Null or empty codes give an empty path; new File("") never exists, so getInstance then
     * returns null.
     */
    public static String MakePath(String eidCode) {
        if (eidCode == null || eidCode.length() < 1){
            return "";
        }
        return MainData.DATABASE_FOLDER + eidCode.substring(0,1).toLowerCase() + "/" + DBNAME;
    }

    // Quotes a value as an SQL string literal; null becomes 'null' as plain concatenation would give
    private static String sqlQuote(String value) {
        // sqlEscapeString wraps the text in single quotes and doubles inner ones, e.g. ab'c
        // becomes 'ab''c', so the quote stays part of the value.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Points schema DECL at the declares database for eidCode, falling back to the first three
     * characters of townCode when that file is missing; if townCode is null the eid path is kept.
     */
    private void attachDB(String eidCode,String townCode) {
        String attachDBPath = DeclaresSqliteHelper.MakePath(eidCode);
        File DECLArchiveFile=new File(attachDBPath);
        Log.w(TAG,"attachDB, "+eidCode+", exist = "+DECLArchiveFile.exists());
        if(!DECLArchiveFile.exists()){
            if(townCode!=null) {
                attachDBPath = DeclaresSqliteHelper.MakePath(townCode.substring(0, 3));
            }
        }
        try {
            // Detaching first lets a cached helper replace its old DECL; on a fresh connection
            // nothing is attached yet, and the resulting error is swallowed.
            database.execSQL("detach database 'DECL';");
        } catch (Exception e) {
        }

        // The path is spliced between single quotes, so it must not contain a quote character.
        String attach_sql = "attach database '" + attachDBPath + "' as DECL";
        Log.w(TAG, "attach db : " + attach_sql);
        database.execSQL(attach_sql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Every column is NVARCHAR, which SQLite gives TEXT affinity, so numbers written later,
        // like SERIAL_NO = 0, are stored as text '0'; there is no primary key, and rows are found
        // by the ten key columns used in delete and update.
        String createTableIfNotExist = "CREATE TABLE IF NOT EXISTS declares_upload ( ";
        // 編號,系統給予的id
        createTableIfNotExist += "'SERIAL_NO' NVARCHAR  , " +
                 "'SYY' NVARCHAR  , " +
                "'SPP' NVARCHAR  , " +
                "'PT_ID' NVARCHAR  , " +
                "'EID' NVARCHAR  , " +
                "'DCL_PSTID' NVARCHAR  , " +
                "'DCL_OPID' NVARCHAR  , " +
                "'DCL_LNDNO' NVARCHAR  , " +
                "'DCL_LNDNO7' NVARCHAR  , " +
                "'DCL_TYPE' NVARCHAR  , " +
                "'DCL_LNDNO123' NVARCHAR  , " +
                "'DCL_LNDNO4' NVARCHAR  , " +
                "'CREATEID' NVARCHAR  , " +
                "'CREATETIME' NVARCHAR  , " +
                "'IS_IMPORT' NVARCHAR  , " +
                "'UPDID' NVARCHAR  , " +
                "'UPDTIME' NVARCHAR  , " +
                "'DCL_RCEARA' NVARCHAR  , " +
                "'DCL_RCEARA2' NVARCHAR  , " +
                "'DCL_RCEARA3' NVARCHAR  , " +
                "'RICE_RES' NVARCHAR  , " +
                "'RICE_RES_DCP' NVARCHAR  , " +
                "'RICE_RES_OTHER' NVARCHAR  , " +
                "'SAFETY_CHECK' NVARCHAR  , " +
                "'DCL_LNDCHRA' NVARCHAR  , " +
                "'DCL_LNDAREA' NVARCHAR  , " +
                "'DCL_CHGA1' NVARCHAR  , " +
                "'DCL_CHGA2' NVARCHAR  , " +
                "'DCL_CHGA3' NVARCHAR  , " +
                "'DCL_CHGCD1' NVARCHAR  , " +
                "'DCL_CHGCD2' NVARCHAR  , " +
                "'DCL_CHGCD3' NVARCHAR  , " +
                "'ORG1' NVARCHAR  , " +
                "'ORG2' NVARCHAR  , " +
                "'ORG3' NVARCHAR  , " +
                "'RES' NVARCHAR  , " +
                "'RES_DCP' NVARCHAR  , " +
                "'DCL_CHGA1_002' NVARCHAR  , " +
                "'DCL_CHGCD1_002' NVARCHAR  , " +
                "'RES_002' NVARCHAR  , " +
                "'RES_DCP_002' NVARCHAR  , " +
                "'RES_OTHER_002' NVARCHAR  , " +
                "'DCL_LNDCHRA_002' NVARCHAR  , " +
                "'DCL_LNDAREA_002' NVARCHAR  , " +
                "'chgcd' NVARCHAR  " ;
        createTableIfNotExist += ")";
        db.execSQL(createTableIfNotExist);

        // Photo rows are looked up by file name flnam, and decl_photo_sn carries their sync state.
        createTableIfNotExist = "CREATE TABLE IF NOT EXISTS DECL_PHOTO ( ";
        // 編號,系統給予的id
        createTableIfNotExist += "'decl_photo_sn' NVARCHAR  , " +
                 "'city_id' NVARCHAR  , " +
                "'town_id' NVARCHAR  , " +
                "'new_section' NVARCHAR  , " +
                "'landno8' NVARCHAR  , " +
                "'photo_x' NVARCHAR  , " +
                "'photo_y' NVARCHAR  , " +
                "'upddate' NVARCHAR  , " +
                "'flnam' NVARCHAR  , " +
                "'target_x' NVARCHAR  , " +
                "'target_y' NVARCHAR  , " +
                "'direction' NVARCHAR  , " +
                "'mapno' NVARCHAR  , " +
                "'syy' NVARCHAR  , " +
                "'spp' NVARCHAR  , " +
                "'photo_date' NVARCHAR  " ;
        createTableIfNotExist += ")";
        db.execSQL(createTableIfNotExist);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public boolean deletePhotoByName(String photoNameInput) {
        return true ;
    }

    /**
     * Copies each public field into the column of the same name, so every field not skipped must
     * match a declares_upload column; otherwise insert logs the error and returns -1, giving
     * false.
     */
    public boolean addDeclareData(DeclareUpload declareUpload) {

        ContentValues values = new ContentValues();
        Field field;
        String columnName;
        String columnValue;

        for (Field fd : declareUpload.getClass().getFields()) {
            field = fd;
            columnName = field.getName();
            // $change and serialVersionUID aren't data, and DCL_DCLNAM* names are filled only by
            // getUploadData's subqueries and have no column in this table.
            if(columnName.equals("$change")) {
                continue;
            }
            if (columnName.equals("serialVersionUID")) {
                continue;
            }
            if(columnName.indexOf("DCL_DCLNAM")>=0){
                continue;
            }

            try {
                // A field that isn't a String makes the cast throw; the exception is printed and
                // that column is left out of the row.
                columnValue = (String) field.get(declareUpload);
                if (columnValue != null && (columnName.equals("DCL_PSTID") || columnName.equals("DCL_OPID"))) {
                    // The two ID columns are stored encrypted; null stays null so the column is
                    // SQL NULL.
                    columnValue = AES.EncryptAES(columnValue);
                }
                values.put(columnName, columnValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // insert returns the new rowid or -1 on error, so any positive id counts as success.
        if ((database.insert("declares_upload", "", values)) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches on ten columns with the two IDs encrypted again, which finds the stored row only if
     * AES.EncryptAES returns the same text for the same input; true when at least one row was
     * removed.
     */
    public boolean deleteDeclareData(DeclareUpload declareUpload) {
        Log.w(TAG,"deleteDeclareData");
        return (database.delete("declares_upload",
                "SPP = ? and SYY = ? and PT_ID = ? and EID = ? and DCL_PSTID = ? and DCL_OPID = ? and DCL_LNDNO = ? and DCL_LNDNO7 = ? and CREATETIME = ? and DCL_TYPE = ?",
                new String[]{declareUpload.SPP, declareUpload.SYY, declareUpload.PT_ID, declareUpload.EID,
                        AES.EncryptAES(declareUpload.DCL_PSTID), AES.EncryptAES(declareUpload.DCL_OPID),
                        declareUpload.DCL_LNDNO, declareUpload.DCL_LNDNO7,declareUpload.CREATETIME, declareUpload.DCL_TYPE}
        )) > 0;
    }

    public boolean updateDeclareData(DeclareUpload declareUpload) {
        Log.w(TAG,"updateDeclareData");
        // Reads the existing row first to decide which SERIAL_NO the update will write.
        Cursor c = database.rawQuery("select * from declares_upload where SPP = ? and SYY = ? and PT_ID = ? and EID = ? " +
                        "and DCL_PSTID = ? and DCL_OPID = ? and DCL_LNDNO = ? and DCL_LNDNO7 = ? and CREATETIME = ? and DCL_TYPE = ?",
                new String[]{declareUpload.SPP, declareUpload.SYY, declareUpload.PT_ID, declareUpload.EID,
                        AES.EncryptAES(declareUpload.DCL_PSTID), AES.EncryptAES(declareUpload.DCL_OPID),
                        declareUpload.DCL_LNDNO, declareUpload.DCL_LNDNO7,declareUpload.CREATETIME,declareUpload.DCL_TYPE});
        // A row never synced keeps SERIAL_NO null; a synced one (any non-null value, e.g. 0) is
        // set to '-1', and getUnSyncData returns both null and '-1' rows, so the edit is picked up
        // again. With no matching row the caller's SERIAL_NO is kept, and the update below then
        // matches nothing and returns false.
        if(c.getCount()>0){
            c.moveToFirst();
            if(c.getString(c.getColumnIndex("SERIAL_NO"))==null){
                Log.w(TAG,"updateDeclareData, update unsync data");
                declareUpload.SERIAL_NO = null;
            }else{
                Log.w(TAG,"updateDeclareData, update synced data");
                declareUpload.SERIAL_NO="-1";
            }
        }
        c.close();

        ContentValues values = new ContentValues();
        Field field;
        String columnName;
        String columnValue;

        for (Field fd : declareUpload.getClass().getFields()) {
            field = fd;
            columnName = field.getName();
            if(columnName.equals("$change")) {
                continue;
            }
            if (columnName.equals("serialVersionUID")) {
                continue;
            }
            if(columnName.indexOf("DCL_DCLNAM")>=0){
                continue;
            }

            try {
                columnValue = (String) field.get(declareUpload);
                if (columnValue != null && (columnName.equals("DCL_PSTID") || columnName.equals("DCL_OPID"))) {
                    columnValue = AES.EncryptAES(columnValue);
                }
                values.put(columnName, columnValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Every reflected field is written, key columns included, under the same ten-column match
        // as deleteDeclareData; false when no row matched.
        return (database.update("declares_upload", values,
                "SPP = ? and SYY = ? and PT_ID = ? and EID = ? and DCL_PSTID = ? and DCL_OPID = ? and DCL_LNDNO = ? and DCL_LNDNO7 = ? and CREATETIME = ? and DCL_TYPE = ?",
                new String[]{declareUpload.SPP, declareUpload.SYY, declareUpload.PT_ID, declareUpload.EID,
                        AES.EncryptAES(declareUpload.DCL_PSTID), AES.EncryptAES(declareUpload.DCL_OPID),
                        declareUpload.DCL_LNDNO, declareUpload.DCL_LNDNO7,declareUpload.CREATETIME, declareUpload.DCL_TYPE })) > 0;
    }

    /**
     * null marks a photo never uploaded and 'DEL' one marked by markDeletePhotoByName;
     * updatePhotoID's 0 removes a photo from this list.
     */
    public List<DECL_PHOTO> getUnSyncPhotoData() {
        return getDeclPhotoBySql("select * from DECL_PHOTO where decl_photo_sn is null or decl_photo_sn = 'DEL'");
    }

    /**
     * Sets SERIAL_NO to 0 on every row sharing this CREATETIME; execSQL returns nothing and throws
     * on SQL errors, so true is returned whenever it completes.
     */
    public boolean updateDeclareUploadID(DeclareUpload declareUpload) {
        String sql = "update declares_upload set SERIAL_NO = 0 where CREATETIME = " + sqlQuote(declareUpload.CREATETIME);
        database.execSQL(sql);
        return true;
    }

    public List<DECL_PHOTO> getPhotoDataBy(String cityId, String townId, String newSection, String
            landno8, String syy, String spp) {

        // NULL decl_photo_sn needs its own test because NULL <> 'DEL' is NULL in SQL and would
        // drop unsynced photos. A null argument becomes the literal 'null' through sqlQuote, so it
        // matches only the stored text null, never SQL NULL.
        String sql = "select * from decl_photo where "+
                "(decl_photo_sn <> 'DEL' or decl_photo_sn is null) and "+
                "city_id = " + sqlQuote(cityId) + " and " +
                "town_id = " + sqlQuote(townId) + " and " +
                "new_section =" + sqlQuote(newSection) + " and " +
                "landno8 = " + sqlQuote(landno8) + " and " +
                "syy = " + sqlQuote(syy) + " and " +
                "spp = " + sqlQuote(spp);

        return getDeclPhotoBySql(sql);
    }

    /**
     * A photo whose file name is already stored counts as added: true is returned without
     * inserting, so repeated calls with one file name leave one row.
     */
    public boolean addPhotoData(DECL_PHOTO photoData) {

        Cursor cursor = database.rawQuery("select * from DECL_PHOTO where flnam = " + sqlQuote(photoData.flnam), null);
        if(cursor.getCount()>0){
            cursor.close();
            Log.w(TAG,"Photo " + photoData.flnam + " existed");
            return true;
        }
        cursor.close();

        ContentValues values = new ContentValues();
        Field field;
        String columnName;
        String columnValue;
        // Same reflection as addDeclareData but with no encryption or DCL_DCLNAM filtering, so
        // each public field must be a DECL_PHOTO column.
        for (Field fd : photoData.getClass().getFields()) {
            field = fd;
            columnName = field.getName();

            if (columnName.equals("$change")) {
                continue;
            }

            if (columnName.equals("serialVersionUID")) {
                continue;
            }
            try {
                columnValue = (String) field.get(photoData);
                values.put(columnName, columnValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return database.insert("DECL_PHOTO", "", values) > 0;
    }

    /**
     * Sets decl_photo_sn to 0 for every row with this file name, which takes it out of
     * getUnSyncPhotoData, including a row that was marked 'DEL'.
     */
    public boolean updatePhotoID(DECL_PHOTO photoData) {
        String sql = "update DECL_PHOTO set decl_photo_sn = 0 where flnam = " + sqlQuote(photoData.flnam);
        database.execSQL(sql);
        return true;
    }

    /**
     * The row stays in the table: getPhotoDataBy stops returning it while getUnSyncPhotoData
     * starts returning it.
     */
    public boolean markDeletePhotoByName(String photoName) {
        String sql = "update DECL_PHOTO set decl_photo_sn = 'DEL' where flnam = " + sqlQuote(photoName);

        database.execSQL(sql);
        return true;
    }

    /**
     * Each DCL_DCLNAMn column is a correlated scalar subquery into a view of the attached DECL
     * database, matched to upload row UP on year, period, IDs and land numbers. It yields
     * "name,name" text, or NULL when no row matches or either part is NULL, since || with NULL
     * gives NULL; if several rows match, SQLite takes the first.
     */
    public List<DeclareUpload> getUploadData(DeclareUpload queryUpload ) {
        String sql = "select " ;
            sql += " (select DCL_DCLNAM || ',' || RITNAM from DECL.V_declares_upload1 as DECL where " ;
            sql += " DECL.SYY=UP.SYY and DECL.SPP=UP.SPP and DECL.PT_ID=UP.PT_ID and DECL.EID=UP.EID and " +
                    "DECL.DCL_PSTID = UP.DCL_PSTID " ;
            sql += " and DECL.DCL_OPID=UP.DCL_OPID and DECL.DCL_LNDNO=UP.DCL_LNDNO and DECL.DCL_LNDNO7 = UP.DCL_LNDNO7 and " ;
            // The first name only counts land whose three rice areas plus rpaya sum above zero;
            // the second below requires CHGA1 + CHGA2 + CHGA3 above zero.
            sql += " (DECL.RCEARA + DECL.RCEARA2 + DECL.RCEARA3 + DECL.rpaya) > 0) as DCL_DCLNAM1," ;

            sql += " (select DCL_DCLNAM || ',' || RITNAM from DECL.V_declares_upload1 as DECL where " ;
            sql += " DECL.SYY=UP.SYY and DECL.SPP=UP.SPP and DECL.PT_ID=UP.PT_ID and DECL.EID=UP.EID and " +
                    "DECL.DCL_PSTID = UP.DCL_PSTID " ;
            sql += " and DECL.DCL_OPID=UP.DCL_OPID and DECL.DCL_LNDNO=UP.DCL_LNDNO and DECL.DCL_LNDNO7 = UP.DCL_LNDNO7 and " ;
            sql += " (DECL.CHGA1 + DECL.CHGA2 + DECL.CHGA3) > 0) as DCL_DCLNAM2, " ;

            // The third, from view 2, has no area condition.
            sql += " (select DCL_DCLNAM || ',' || RITNAM from DECL.v_declares_upload2 as DECL where " ;
            sql += " DECL.SYY=UP.SYY and DECL.SPP=UP.SPP and DECL.PT_ID=UP.PT_ID and DECL.EID=UP.EID and " +
                    "DECL.DCL_PSTID = UP.DCL_PSTID " ;
            sql += " and DECL.DCL_OPID=UP.DCL_OPID and DECL.DCL_LNDNO=UP.DCL_LNDNO and DECL.DCL_LNDNO7 = UP.DCL_LNDNO7) as DCL_DCLNAM3," ;

            sql += " (select DCL_DCLNAM || ',' || RITNAM from DECL.V_declares_upload1 as DECL where " ;
            sql += " DECL.SYY=UP.SYY and DECL.SPP=UP.SPP and DECL.PT_ID=UP.PT_ID and DECL.EID=UP.EID and " +
                    "DECL.DCL_PSTID = UP.DCL_PSTID " ;
            sql += " and DECL.DCL_OPID=UP.DCL_OPID and DECL.DCL_LNDNO=UP.DCL_LNDNO and DECL.DCL_LNDNO7 = UP.DCL_LNDNO7 and " ;
            // The fourth requires crfa, cast to real, above zero.
            sql += " cast(crfa as real) > 0) as DCL_DCLNAM4, " ;
            // The fifth takes dcl_pstnam and dcl_opnam from view 3 and matches on DCL_LNDNO123 and
            // DCL_LNDNO4 instead of DCL_LNDNO and DCL_LNDNO7.
            sql += " (select dcl_pstnam || ',' || dcl_opnam from DECL.v_declares_upload3 as DECL where " ;
                sql += " DECL.SYY=UP.SYY and DECL.SPP=UP.SPP and DECL.PT_ID=UP.PT_ID and DECL.EID=UP.EID and " +
                        "DECL.DCL_PSTID = UP.DCL_PSTID " ;
                sql += " and DECL.DCL_OPID=UP.DCL_OPID and DECL.DCL_LNDNO123 = UP.DCL_LNDNO123 and DECL.DCL_LNDNO4 = UP.DCL_LNDNO4) as DCL_DCLNAM5, " ;

            sql += " (select DCL_DCLNAM || ',' || RITNAM from DECL.V_declares_upload4 as DECL where " ;
            sql += " DECL.SYY=UP.SYY and DECL.SPP=UP.SPP and DECL.PT_ID=UP.PT_ID and DECL.EID=UP.EID and " +
                    "DECL.DCL_PSTID = UP.DCL_PSTID " ;
            // The sixth also requires the view's CROP to equal the upload's chgcd.
            sql += " and DECL.DCL_OPID=UP.DCL_OPID and DECL.DCL_LNDNO=UP.DCL_LNDNO and DECL.DCL_LNDNO7 = UP.DCL_LNDNO7 and DECL.CROP = UP.chgcd) as DCL_DCLNAM6, " ;

        sql += " UP.* " ;

        sql += " from declares_upload as UP where " ;
        // SYY is inlined as a quoted literal while SPP uses the only ? placeholder, so the
        // argument array passed below holds SPP alone, or nothing when SPP is null.
        if(queryUpload.SYY!=null)
            sql += "UP.SYY = "+sqlQuote(queryUpload.SYY)+" and "  ;
        if(queryUpload.SPP!=null)
            sql += "UP.SPP = ? and ";


            // The section test matches anywhere in DCL_LNDNO123 and the land number only as a
            // prefix, e.g. DCL_LNDNO4 "12" matches "12", "123" and "1200". Both tests are always
            // added, so a null value becomes the pattern %null% or null%.
            sql += "UP.DCL_LNDNO123 like "+sqlQuote("%"+queryUpload.DCL_LNDNO123+"%")+" and " ;
            sql += "UP.DCL_LNDNO4 like " + sqlQuote(queryUpload.DCL_LNDNO4 +"%") ;

        // DCL_TYPE and RES narrow the result only when set.
        if(queryUpload.DCL_TYPE!=null)
            sql += "and UP.DCL_TYPE = "+sqlQuote(queryUpload.DCL_TYPE);

        if(queryUpload.RES!=null){
            sql += " and UP.RES = "+sqlQuote(queryUpload.RES);
        }

        Log.w(TAG,sql);
        return getDeclareUploadBySql(sql, queryUpload.SPP == null ? new String[0] : new String[]{queryUpload.SPP});

    }

    /**
     * Finds uploads of the same declaration made on the given day. Every key is required: a null
     * value becomes the literal 'null', and a null DCL_TYPE makes equals throw.
     */
    public List<DeclareUpload> getCountByDate(DeclareUpload queryUpload,Date date) {
        String sql = "select * from declares_upload where " +
                   "SYY = "+sqlQuote(queryUpload.SYY)+" and ";
            sql +=   "SPP = "+sqlQuote(queryUpload.SPP)+" and ";
            sql +=    "EID = "+sqlQuote(queryUpload.EID)+" and ";
            sql +=    "PT_ID = "+sqlQuote(queryUpload.PT_ID)+" and ";
            sql +=    "DCL_PSTID = "+ sqlQuote(AES.EncryptAES(queryUpload.DCL_PSTID))+" and ";
            sql +=    "DCL_OPID = "+sqlQuote(AES.EncryptAES(queryUpload.DCL_OPID))+" and ";
        // Type "5" rows are matched by DCL_LNDNO123 and DCL_LNDNO4, all other types by DCL_LNDNO
        // and DCL_LNDNO7.
        if(queryUpload.DCL_TYPE.equals("5")){
            sql +=    "DCL_LNDNO123 = "+sqlQuote(queryUpload.DCL_LNDNO123)+" and ";
            sql +=    "DCL_LNDNO4 = "+sqlQuote(queryUpload.DCL_LNDNO4)+" and ";
        }else{
            sql +=    "DCL_LNDNO = "+sqlQuote(queryUpload.DCL_LNDNO)+" and ";
            sql +=    "DCL_LNDNO7 = "+sqlQuote(queryUpload.DCL_LNDNO7)+" and ";
        }
             sql +=   "DCL_TYPE = "+sqlQuote(queryUpload.DCL_TYPE)+" and ";
            // chgcd narrows the search only when non-empty.
            if(queryUpload.chgcd!=null&&queryUpload.chgcd.length()>0) {
                sql += "chgcd = " + sqlQuote(queryUpload.chgcd) + " and ";
            }
            // CREATETIME is matched by prefix with the day formatted yyyy-MM-dd in the default
            // time zone, so this finds rows only when CREATETIME text starts in that same form.
            sql +=   "CREATETIME like "+ sqlQuote(sdf.format(date)+"%");

        return getDeclareUploadBySql(sql);
    }

    /**
     * null marks a row never uploaded and '-1' one edited after upload, as set by
     * updateDeclareData.
     */
    public List<DeclareUpload> getUnSyncData() {
        return getDeclareUploadBySql("select * from declares_upload where SERIAL_NO is null or SERIAL_NO = '-1'");
    }

    /**
     * Keys join SYY and SPP as text and TreeMap sorts them as strings: SYY "99", SPP "2" gives key
     * "992", which sorts after "1001" from SYY "100", SPP "1". Values are labels like "99年/第2期".
     * An empty table gives an empty map, since isAfterLast is already true.
     */
    public Map<String, String> getDataYears() {

        Map<String, String> yearMap = new TreeMap<String, String>();

        Cursor cursor = database.rawQuery("select distinct SPP, SYY from declares_upload", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            String SPP = cursor.getString(cursor.getColumnIndex("SPP"));
            String SYY = cursor.getString(cursor.getColumnIndex("SYY"));

            yearMap.put(
                    SYY + SPP,
                    SYY + "年/第" + SPP + "期"
            );
            cursor.moveToNext();
        }
        cursor.close();

        return yearMap;
    }

    /**
     * Returns distinct DCL_LNDNO123 values starting with sectionPrefix in SQLite text order; a
     * null prefix becomes the pattern null%.
     */
    public List<String> getDataSections(String sectionPrefix) {

        List<String> sectionsList = new ArrayList<String>();
        String sql = "select distinct DCL_LNDNO123 from declares_upload where DCL_LNDNO123 like" + sqlQuote(sectionPrefix +
                "%") + " order by DCL_LNDNO123";
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            String new_section = cursor.getString(cursor.getColumnIndex("DCL_LNDNO123"));
            sectionsList.add(new_section);

            cursor.moveToNext();
        }
        cursor.close();
        return sectionsList;
    }

    /**
     * Builds one DeclareUpload per row by setting each public field from the column of the same
     * name; fields with no column in the result, such as DCL_DCLNAM1 to 6 under a plain select *,
     * are skipped and keep their default.
     */
    private List<DeclareUpload> getDeclareUploadBySql(String sql, String... args) {
        List<DeclareUpload> uploads = new ArrayList<DeclareUpload>();

        Cursor cursor = database.rawQuery(sql, args);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DeclareUpload declareUpload = new DeclareUpload();

            Field field;
            int columnIndex = -1;
            String columnValue;
            for (Field fd : DeclareUpload.class.getFields()) {
                field = fd;

                if(field.getName().equals("$change")){
                    continue;
                }

                if (field.getName().equals("serialVersionUID")) {
                    continue;
                }

                columnIndex = cursor.getColumnIndex(field.getName());
                if (columnIndex >= 0) {
                    columnValue = cursor.getString(columnIndex);
                }else {
                    Log.w(TAG, "getDeclareUploadBySql, " + field.getName() + " is not in object");
                    continue;
                }

                // The IDs were encrypted on write, so they are decrypted back to plain text here.
                if (columnValue != null && (field.getName().equals("DCL_PSTID") || field.getName().equals("DCL_OPID"))) {
                    columnValue = AES.DecryptAES(columnValue);
                }

                // Name columns hold "name,name" pairs whose parts may be encrypted
                if (columnValue != null && (
                        field.getName().equals("DCL_DCLNAM1") ||
                        field.getName().equals("DCL_DCLNAM2") ||
                        field.getName().equals("DCL_DCLNAM3") ||
                        field.getName().equals("DCL_DCLNAM4") ||
                        field.getName().equals("DCL_DCLNAM5") ||
                        field.getName().equals("DCL_DCLNAM6")
                        )) {
                    // Each part is decrypted only when it ends with "==", so plain names pass
                    // through: "Xy==,abc" gives the decrypted "Xy==" followed by ",abc". A value
                    // with no comma gets a trailing comma.
                    String[] names = columnValue.split(",");
                    columnValue = names[0];
                    if (columnValue.endsWith("==")) {
                        columnValue = AES.DecryptAES(columnValue);
                    }
                    columnValue += ",";
                    if (names.length > 1) {
                        String secondName = names[1];
                       if (secondName.endsWith("==")) {
                           secondName = AES.DecryptAES(secondName);

                            }
                          columnValue += secondName;
                    }
                }

                // SQL NULL leaves the field at whatever the constructor set.
                if (columnValue != null) {
                    try {
                        field.set(declareUpload, columnValue);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            uploads.add(declareUpload);

            cursor.moveToNext();
        }
        cursor.close();

        return uploads;
    }

    /**
     * Same mapping for photos, but the column index is used unchecked, so the query must return a
     * column for every public DECL_PHOTO field; both callers here select *.
     */
    private List<DECL_PHOTO> getDeclPhotoBySql(String sql) {
        List<DECL_PHOTO> photos = new ArrayList<DECL_PHOTO>();

        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DECL_PHOTO data = new DECL_PHOTO();

            Field field;
            int columnIndex;
            String columnValue;
            for (Field fd : DECL_PHOTO.class.getFields()) {
                field = fd;

                if(field.getName().equals("$change")) {
                    continue;
                }
                if (field.getName().equals("serialVersionUID")) {
                    continue;
                }

                columnIndex = cursor.getColumnIndex(field.getName());
                columnValue = cursor.getString(columnIndex);

                if (columnValue != null) {
                    try {
                        field.set(data, columnValue);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            photos.add(data);

            cursor.moveToNext();
        }
        cursor.close();
        return photos;
    }
}
