/*
 * Keeps one SQLite file per account holding SIM records and their SIM_PHOTO rows, and opens it
 * only when the file already exists, since onCreate and onUpgrade create nothing. getInstance
 * caches one helper per userid until removeInstance closes it, and every query and write goes
 * through the database opened in the constructor. Rows written on the device carry a one-character
 * marker on SIM_SN ('*' or '$' for records, '*' for photos), or the value DEL for photos to
 * delete. The getUnsync methods select these rows, and updateSimSN and updateSimPhotoSN strip the
 * marker. Lookups by SN also match the marked forms of a bare SN, and cursorToArray and
 * cursorToArrayPhoto turn result rows into objects.
 */
package tw.selnevio.mm.declmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.selnevio.mm.declmobile.data.AccountPermission;
import tw.selnevio.mm.declmobile.data.MainData;

public class SIMSqliteHelper extends SQLiteOpenHelper {
    /**
     * Opened once in the constructor and used by every method below; after removeInstance closes
     * the helper it must not be used.
     */
    SQLiteDatabase mdatabase;
    public static String DBNAME = "SIM.sqlite";
    private static  final String TAG = "SIMSqliteHelper";
    /**
     * One helper per userid; access goes only through the synchronized getInstance and
     * removeInstance.
     */
    private static Map<String,SIMSqliteHelper> instanceMap = new HashMap<>();
    private Context context;

    /**
     * Used for both format on write and parse on read, so ADATE and PHOTO_DATE are stored as text
     * in this exact pattern and must keep it to read back.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Version 1 with empty onCreate and onUpgrade, so the tables must already exist in the file at
     * MakePath().
     */
    public SIMSqliteHelper(Context context) {
        super(context, MakePath(), null, 1);
        this.context = context;
        mdatabase = getReadableDatabase();
    }

    /**
     * Returns null when nothing is cached for userid and no file exists at MakePath(), so callers
     * must check. The path comes from the current account info, not from userid.
     */
    public static synchronized SIMSqliteHelper getInstance(Context context, String userid) {
        SIMSqliteHelper manager = instanceMap.get(userid);
        if (manager == null && new File(MakePath()).exists()) {
            manager = new SIMSqliteHelper(context);
            instanceMap.put(userid, manager);
        }
        return manager;
    }

    /**
     * Closes and forgets the cached helper, so a later getInstance builds a new one if the file
     * exists.
     */
    public static synchronized void removeInstance(String userid) {
        SIMSqliteHelper manager = instanceMap.get(userid);
        if (manager != null)
            manager.close();
        instanceMap.remove(userid);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Gives one folder per account createid, e.g. DATABASE_FOLDER + SIM/<createid>/SIM.sqlite, so
     * the path follows whichever account info is current.
     */
    public static String MakePath() {
        return MainData.DATABASE_FOLDER + "SIM/" + AccountPermission.getAccountInfo().createid + "/" + DBNAME;
    }

    /**
     * SECTION is a prefix match while LANDNO8 and GATEGORY match anywhere, so SECTION 01 finds
     * 0123 but not 1012. A null filter returns every row.
     */
    public List<SIM> getSimData(SIM simdata) {
        if (simdata == null)
            return getAllSimData();
        Log.d(TAG, "getSimData, SECTION = " + simdata.SECTION + ", LANDNO8 = " + simdata.LANDNO8 + ", GATEGORY = " + simdata.GATEGORY);
        Cursor cursor = mdatabase.rawQuery("select * from SIM where SECTION like ? and LANDNO8 like ? and GATEGORY like ?",
                new String[]{simdata.SECTION + "%", "%" + simdata.LANDNO8 + "%", "%" + simdata.GATEGORY + "%"});
        List<SIM> sims = cursorToArray(cursor);
        cursor.close();
        return sims;
    }

    public SIM getSIMDataBySN(String sim_sn) {
        String sql = "select * from SIM where SIM_SN in (?, ?, ?)";
        // A plain SN also matches the "*" or "$" marked form of the same row, e.g. "12" matches
        // "*12", and no other SN.
        Cursor cursor = mdatabase.rawQuery(sql, new String[]{sim_sn, "*" + sim_sn, "$" + sim_sn});
        List<SIM> sims = cursorToArray(cursor);
        cursor.close();
        // If both a bare and a marked row exist, whichever the cursor yields first is returned;
        // null when none match.
        if (sims.size() > 0)
            return sims.get(0);
        else
            return null;
    }

    public List<SIM> getAllSimData() {
        Cursor cursor = mdatabase.rawQuery("select * from SIM", null);
        List<SIM> sims = cursorToArray(cursor);
        cursor.close();
        return sims;
    }

    /**
     * Rows whose SN begins with * or $, which stay here until updateSimSN strips the marker.
     */
    public List<SIM> getUnsyncSIMData() {
        Cursor cursor = mdatabase.rawQuery("select * from SIM where SIM_SN like '*%' or SIM_SN like '$%'", null);
        List<SIM> sims = cursorToArray(cursor);
        cursor.close();
        return sims;
    }

    /**
     * insert returns -1 on failure, so > 0 means a row was added; ADATE must be non-null because
     * it is formatted.
     */
    public boolean addSimData(SIM simdata) {
        ContentValues values = new ContentValues();
        values.put("SIM_SN", simdata.SIM_SN);
        values.put("SECTION", simdata.SECTION);
        values.put("LANDNO8", simdata.LANDNO8);
        values.put("LON", simdata.LON);
        values.put("LAT", simdata.LAT);
        values.put("NOTE", simdata.NOTE);
        values.put("ADATE", dateFormat.format(simdata.ADATE));
        values.put("CREATEID", simdata.CREATEID);
        values.put("GATEGORY", simdata.GATEGORY);
        return mdatabase.insert("SIM", "", values) > 0;
    }

    public boolean editSimData(SIM simdata) {
        // Match the row by its SN without the leading * or $ marker
        ContentValues values = new ContentValues();
        values.put("SIM_SN", simdata.SIM_SN);
        values.put("NOTE", simdata.NOTE);
        values.put("GATEGORY", simdata.GATEGORY);
        // Strips a single marker so the bare SN finds the stored row whether or not it still has
        // a prefix. SIM_SN is also rewritten to the given value, so its marker is saved as well.
        String updateSN = (simdata.SIM_SN.startsWith("*") || simdata.SIM_SN.startsWith("$")) ?
                simdata.SIM_SN.substring(1) : simdata.SIM_SN;
        // True when at least one of the bare, * or $ rows was changed.
        return mdatabase.update("SIM", values, "SIM_SN in (?, ?, ?)",
                new String[]{updateSN, "*" + updateSN, "$" + updateSN}) > 0;
    }

    /**
     * Expects the bare SN; a marked value such as *12 only matches *12, **12 and $*12.
     */
    public boolean deleteSimData(String sim_sn) {
        // delete SIM
        return mdatabase.delete("SIM", "SIM_SN in (?, ?, ?)",
                new String[]{sim_sn, "*" + sim_sn, "$" + sim_sn}) > 0;
    }

    /**
     * Renames the exact row *12 or $12 to 12. An unmarked SN needs no change and counts as
     * success.
     */
    public boolean updateSimSN(String sim_sn) {
        // Handling last edited sim data's id
        if (!sim_sn.startsWith("*") && !sim_sn.startsWith("$"))
            return true;
        ContentValues values = new ContentValues();
        values.put("SIM_SN", sim_sn.substring(1));
        return mdatabase.update("SIM", values, "SIM_SN = ?",
                new String[]{sim_sn}) > 0;
    }

    /**
     * One entry per distinct GATEGORY value, in the order SQLite returns them.
     */
    public List<String> getCategoryList() {
        List<String> result = new ArrayList<>();
        Cursor cursor;
        try {
            cursor = mdatabase.rawQuery("select DISTINCT GATEGORY from SIM", null);
        } catch (Exception e) {
            Toast.makeText(context, "簡易勘查資料庫異常，請重新同步。", Toast.LENGTH_LONG).show();
            return result;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.add(cursor.getString(cursor.getColumnIndex("GATEGORY")));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * PICPATH works as the photo key: a path that is already stored counts as success and is not
     * inserted again.
     */
    public boolean addSimPhoto(SIM_PHOTO simphoto) {
        // Check existed photo
        Cursor cursor = mdatabase.rawQuery("select * from SIM_PHOTO where PICPATH = ?",
                new String[]{String.valueOf(simphoto.PICPATH)});
        if(cursor.getCount() > 0){
            cursor.close();
            Log.w(TAG, "Photo " + simphoto.PICPATH + " existed");
            return true;
        }
        cursor.close();

        // Add a content (unsynced is *)
        ContentValues values = new ContentValues();
        // Every new photo gets the * marker so getUnsyncSimPhoto picks it up. The caller should
        // pass the bare SN, or the marker is doubled.
        values.put("SIM_SN", "*" + simphoto.SIM_SN);
        values.put("PICPATH", simphoto.PICPATH);
        values.put("NOTE", simphoto.NOTE);
        values.put("LON", simphoto.LON);
        values.put("LAT", simphoto.LAT);
        values.put("PHOTO_DATE", dateFormat.format(simphoto.PHOTO_DATE));
        return mdatabase.insert("SIM_PHOTO", "", values) > 0;
    }

    public List<SIM_PHOTO> getSimPhoto(String sim_sn) {
        String sql = "select * from SIM_PHOTO where SIM_SN in (?, ?, ?)";
        Cursor cursor = mdatabase.rawQuery(sql, new String[]{sim_sn, "*" + sim_sn, "$" + sim_sn});
        List<SIM_PHOTO> photos = cursorToArrayPhoto(cursor);
        cursor.close();

        return photos;
    }

    /**
     * Keeps the row but sets SIM_SN to DEL, so getUnsyncSimPhoto still returns it and isMarkDelete
     * is true. Always returns true.
     */
    public boolean markDeletePhotoByName(String fileName) {
        // Mark the photo as deleted (SIM_SN = 'DEL')
        String sql = "update SIM_PHOTO set SIM_SN = 'DEL' where PICPATH = ?";
        mdatabase.execSQL(sql, new Object[]{String.valueOf(fileName)});

        return true;
    }

    /**
     * Only a leading * is stripped before matching the bare, * and $ forms.
     */
    public boolean deleteSimPhotoBySN(String sim_sn) {
        // delete photos
        String updateSN = sim_sn.startsWith("*") ? sim_sn.substring(1) : sim_sn;
        return mdatabase.delete("SIM_PHOTO", "SIM_SN in (?, ?, ?)",
                new String[]{updateSN, "*" + updateSN, "$" + updateSN}) > 0;
    }

    public boolean deleteSimPhotoByFileName(String fileName) {
        // delete photos
        return mdatabase.delete("SIM_PHOTO", "PICPATH = ?",
                new String[]{fileName}) > 0;
    }

    /**
     * Photos still to send: new ones with the * marker and ones set to DEL.
     */
    public List<SIM_PHOTO> getUnsyncSimPhoto() {
        Cursor cursor = mdatabase.rawQuery("select * from SIM_PHOTO where SIM_SN = 'DEL' or SIM_SN like '*%'", null);
        List<SIM_PHOTO> photos = cursorToArrayPhoto(cursor);
        cursor.close();

        return photos;
    }

    /**
     * Clears the * marker on the exact row. Other SNs, including DEL, are left as they are and
     * count as success.
     */
    public boolean updateSimPhotoSN(String sim_sn) {
        // Handling last edited sim photo's id
        if (sim_sn.startsWith("*"))
        {
            ContentValues values = new ContentValues();
            values.put("SIM_SN", sim_sn.substring(1));
            return mdatabase.update("SIM_PHOTO", values, "SIM_SN = ?",
                    new String[]{sim_sn}) > 0;
        }

        return true;
    }

    /**
     * Walks from the first row until after the last, so an empty cursor gives an empty list. A
     * date that fails to parse leaves ADATE null, and the row is still added.
     */
    private List<SIM> cursorToArray(Cursor cursor) {
        List<SIM> result = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SIM sim = new SIM();
            try {
                sim.ADATE = dateFormat.parse(cursor.getString(cursor.getColumnIndex("ADATE")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            sim.GATEGORY = cursor.getString(cursor.getColumnIndex("GATEGORY"));
            sim.SIM_SN = cursor.getString(cursor.getColumnIndex("SIM_SN"));
            sim.SECTION = cursor.getString(cursor.getColumnIndex("SECTION"));
            sim.LANDNO8 = cursor.getString(cursor.getColumnIndex("LANDNO8"));
            sim.NOTE = cursor.getString(cursor.getColumnIndex("NOTE"));
            sim.CREATEID = cursor.getString(cursor.getColumnIndex("CREATEID"));
            sim.LON = cursor.getDouble(cursor.getColumnIndex("LON"));
            sim.LAT = cursor.getDouble(cursor.getColumnIndex("LAT"));
            result.add(sim);
            cursor.moveToNext();
        }
        return result;
    }

    /**
     * Same walk as cursorToArray; a PHOTO_DATE that fails to parse stays null.
     */
    private List<SIM_PHOTO> cursorToArrayPhoto(Cursor cursor) {
        List<SIM_PHOTO> result = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SIM_PHOTO photo = new SIM_PHOTO();
            try {
                photo.PHOTO_DATE = dateFormat.parse(cursor.getString(cursor.getColumnIndex("PHOTO_DATE")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            photo.SIM_SN = cursor.getString(cursor.getColumnIndex("SIM_SN"));
            Log.e(TAG, photo.SIM_SN);
            photo.PICPATH = cursor.getString(cursor.getColumnIndex("PICPATH"));
            photo.NOTE = cursor.getString(cursor.getColumnIndex("NOTE"));
            photo.LON = cursor.getDouble(cursor.getColumnIndex("LON"));
            photo.LAT = cursor.getDouble(cursor.getColumnIndex("LAT"));
            result.add(photo);
            cursor.moveToNext();
        }
        return result;
    }
}
