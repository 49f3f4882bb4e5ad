/*
 * Reads land parcel records from a Spatialite file and turns each row into a ShapefileLandmap with
 * a polygon Geometry and a centroid Point. There are two paths. Identify and listDBLandmap use the
 * static libEzMap layer, which the constructor loads once with a fixed column selection and then
 * moves through with a cursor. listLandmap, getLandmap and getCenterOfSectionFirst instead open
 * their own read-only jsqlite Database, run SQL through a Callback that appends to a final list,
 * and close it again. Every public query first waits while mStatus is EXCUTE, and
 * openDatabase/closeDatabase update mStatus around each SQL query.
 */
package tw.selnevio.fcu.lib.database;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jsqlite.Callback;
import jsqlite.Constants;
import jsqlite.Database;

import tw.selnevio.fcu.lib.EzMapSetting;
import tw.selnevio.fcu.lib.entity.ShapefileLandmap;
import tw.selnevio.fcu.lib.geometry.Point;
import tw.selnevio.fcu.lib.geometry.Polygon;
import tw.selnevio.fcu.lib.layer.PolygonLayer;
import tw.selnevio.fcu.lib.libEzMap;
import tw.selnevio.mm.declmobile.data.DeclareColorMap;

/**
 * Holds one database file and table name per instance, but the libEzMap calls are static, so every
 * instance shares one loaded database and cursor.
 */
public class SpatialiteDatabaseHelper {
    /**
     * Stays null unless SetUserSelectColumn returns true in the constructor.
     */
    private String[] mColumnNameList;
    private File  mDataBaseFile = null;

    private libEzMap     mEzMapObj  = null;

    private String       mTableName = null;
    private Database     mDatabase  = null;
    /**
     * Starts as NULL; openDatabase sets OPEN and closeDatabase sets CLOSE, or NULL if no Database
     * exists.
     */
    private Status mStatus    = Status.NULL;

    /**
     * Static, so the newrow callback of the PKList overload can read it; every instance shares it,
     * and each call to that overload replaces it.
     */
    static List<PolygonLayer.PolygonOptionsMapping> mPolygonOptionsMappingList = null;

    private enum Status{
        /**
         * 正在讀取
         */
        OPEN,

        /**
         * 執行中
         */
        EXCUTE,

        /**
         * 關閉
         */
        CLOSE,

        /**
         * 尚未初始化
         */
        NULL
    }


    /**
     * 指定Spatialite檔案路徑
     * @param path DB路徑
     * @param table  表格名稱
     */
    public SpatialiteDatabaseHelper(String path ,String table) throws Exception {
        //檔案是否存在
        mDataBaseFile = new File(path);
        // The existence check runs before any libEzMap call, so a missing path fails with the
        // absolute path in the message.
        if(!mDataBaseFile.exists()){
            throw new Exception("Database file not exist." + mDataBaseFile.getAbsolutePath());
        }

        if(mEzMapObj == null){
            mEzMapObj = new libEzMap();
        }
        mTableName = table;

        // The log path is set before LoadSpliteDB, so loading is logged to Log.txt under the app
        // data path.
        libEzMap.SetLogFile(EzMapSetting.AppDataPath+"/Log.txt");
        // Registers the file and table with libEzMap, with "Geometry" as the geometry column that
        // Identify and QueryRange later search on.
        libEzMap.LoadSpliteDB(path, table, "Geometry");
        // The order of the selected columns fixes the record indices used below: 0 PK_UID, 1
        // NEW_SECTIO, 2 LANDNO8, 3 LANDNO, 4 Geometry, 5 CENTER, 6 MAPNO. Reordering this list
        // shifts every record[n].
        if(libEzMap.SetUserSelectColumn("PK_UID ,NEW_SECTIO ,LANDNO8 ,LANDNO ,Geometry , AsGeoJSON(Centroid(Geometry)) AS CENTER , MAPNO ", 4, 3)){
            // The column names are read only after the selection succeeds, so they match the
            // record order of GetRecordColumnData.
            mColumnNameList = libEzMap.GetColumnNameList();
        }
    }


    /**
     * 開啟資料庫
     */
    private void openDatabase() throws jsqlite.Exception {
        // An existing Database object is reused and reopened; a new one is created only when none
        // exists yet or the status is still NULL.
        if(mDatabase == null || Status.NULL == mStatus){
            mDatabase = new Database();
        }
        // 以唯讀模式開啟
        mDatabase.open(mDataBaseFile.getAbsolutePath(), Constants.SQLITE_OPEN_READONLY);
        mStatus = Status.OPEN;
    }



    /**
     * 關閉資料庫
     */
    private void closeDatabase() throws jsqlite.Exception{
        // After close the Database object is kept, so the next openDatabase reopens the same
        // object.
        if(mDatabase != null){
            mDatabase.close();
            mStatus = Status.CLOSE;
        }else{
            mStatus = Status.NULL;
        }
    }


    /**
     * SQL字串中的單引號跳脫
     */
    private static String escapeSql(String value){
        // Doubles each single quote so the value stays inside a quoted SQL literal, e.g. O'B
        // becomes O''B; null stays null.
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * 查詢LatLng位置的地號類別
     */
    public List<ShapefileLandmap> Identify(LatLng latlng, double distance){
        // An empty list, never null, is returned when the identify call or the cursor start fails.
        List<ShapefileLandmap> ret = new ArrayList<ShapefileLandmap>();

        // Longitude goes first, as x, and the point is given in EPSG:4326 with distance as the
        // search tolerance.
        if(!libEzMap.Identify(latlng.longitude, latlng.latitude, 4326, distance)){
            return ret;
        }

        if(!libEzMap.MoveFirst()){
            return ret;
        }
        // Records are read only after each MoveNext that returns true, so the loop stops as soon
        // as the cursor is exhausted.
        while(libEzMap.MoveNext()){
            String[] record = libEzMap.GetRecordColumnData();
            ShapefileLandmap landmap = new ShapefileLandmap();
            landmap.NEW_SECTIO = record[1]==null?"":record[1];
            landmap.LANDNO8    = record[2]==null?"":record[2];

            double[] pointList = libEzMap.GetRecordPointList();
            // PK_UID goes through Integer.valueOf with no null check, so a null or non-numeric key
            // throws NumberFormatException.
            landmap.PK_UID   = Integer.valueOf(record[0]);
            landmap.LANDNO   = record[3]==null?"":record[3];
            landmap.Geometry = Polygon.createByPointList(pointList);
            // Only the centroid column is GeoJSON; the polygon is built from the raw point array
            // in GetRecordPointList.
            landmap.CENTER   = Point.createByGeoJSon(record[5]);
            ret.add(landmap);
        }
        return ret;
    }

    /**
     * 查詢指定範圍內的地號類別，略過_SenderPKList中已有的PK_UID，並把範圍內所有PK_UID放到_ListeningPKList
     */
    public List<ShapefileLandmap> listDBLandmap(double left, double right, double top, double bottom ,
                                                HashMap<Integer,Integer> _SenderPKList,
                                                HashMap<Integer,Integer> _ListeningPKList) throws InterruptedException, jsqlite.Exception {
        while(Status.EXCUTE == mStatus){
            this.wait(300);
        }
        List<ShapefileLandmap> ret = new ArrayList<ShapefileLandmap>();
        try{
            Log.d("LandmapDatabaseHelper", "listDBLandmap lock OK!!");
            // Bounds are passed as left, top, right, bottom in EPSG:4326, a different order from
            // this method's parameters; only a result of 1 is treated as success.
            int result = libEzMap.QueryRange(left, top, right, bottom, 4326);
            if(result == 1){
                // The listening map is reset only on a successful query, so on failure it keeps
                // the keys from the previous call.
                _ListeningPKList.clear();
                if(libEzMap.MoveFirst()){
                    while(libEzMap.MoveNext()){
                        String[] record = libEzMap.GetRecordColumnData();

                        Integer PK_UID =  Integer.valueOf(record[0]);
                        // Every key in range is recorded, including the ones skipped below, e.g.
                        // range keys 5 and 7 with sender {5} give listening {5,7} and a result
                        // holding only 7.
                        _ListeningPKList.put(PK_UID,1);
                        if(_SenderPKList.get(PK_UID) != null)
                            continue;

                        ShapefileLandmap landmap = new ShapefileLandmap();
                        landmap.NEW_SECTIO = record[1]==null?"":record[1];
                        landmap.LANDNO8    = record[2]==null?"":record[2];
                        // The color key joins section and LANDNO8 with no separator, e.g. "0123"
                        // and "00010000" look up "012300010000"; without a color map the color is
                        // null.
                        landmap.LandMapColor = DeclareColorMap.mLandMap1Color!=null?DeclareColorMap.mLandMap1Color.get(landmap.NEW_SECTIO  + landmap.LANDNO8):null;
                        double[] pointList = libEzMap.GetRecordPointList();
                        landmap.PK_UID   = Integer.valueOf(record[0]);
                        landmap.LANDNO   = record[3]==null?"":record[3];
                        landmap.MAPNO    = record[6]==null?"":record[6];
                        landmap.Geometry = Polygon.createByPointList(pointList);
                        landmap.CENTER   = Point.createByGeoJSon(record[5]);
                        ret.add(landmap);
                    }
                }
            }
        }finally {
            Log.d("LandmapDatabaseHelper", "listDBLandmap unlock OK!!");
        }
        // The sender map is cleared after the finally block, so this runs only when the query
        // returned normally.
        _SenderPKList.clear();
        return ret;
    }


    /**
     * 查詢指定邊界內的所有地號類別
     */
    public List<ShapefileLandmap> listLandmap(double left, double right ,
                                              double top  , double bottom)
            throws InterruptedException, jsqlite.Exception {
        //如果正在使用中slepp
        while(Status.EXCUTE == mStatus){
            this.wait(300);
        }

        //座標轉換(EPSG:4326 --> EPSG:3828)
        double[] leftPoint  = libEzMap.Sridtransform(4326, 3828, left  , top   );
        // Left/top and right/bottom form the two corners; each result array holds x at [0] and y
        // at [1] in EPSG:3828.
        double[] rightPoint = libEzMap.Sridtransform(4326, 3828, right , bottom);

        final List<ShapefileLandmap> ret = new ArrayList<ShapefileLandmap>();

        openDatabase();
        {
            // Column order here differs from the other queries; the callback reads 0 PK_UID, 1
            // AREA, 2 LANDNO, 3 LANDNO8, 4 MAPNO, 5 NEW_SECTIO, 6 JSON, 7 CENTER.
            String sql = "SELECT PK_UID, AREA, LANDNO, LANDNO8, MAPNO, NEW_SECTIO, AsGeoJSON(Geometry) AS JSON, AsGeoJSON(Centroid(Geometry)) AS CENTER FROM "+this.mTableName;
            sql+= " WHERE PK_UID IN (";
            sql+= "SELECT pkid FROM idx_"+this.mTableName+"_Geometry WHERE ";
            // Bounding-box overlap against the spatial index table: a row matches when its box
            // crosses the query box on both axes. For example, query x from 1 to 3 keeps rows with
            // xmin below 3 and xmax above 1.
            sql+= " xmin < "+rightPoint[0];
            sql+= " AND xmax > "+leftPoint[0];
            sql+= " AND ymin < "+leftPoint[1];
            sql+= " AND ymax > "+rightPoint[1];
            sql+= ")";


            //執行Query
            mDatabase.exec(sql, new Callback(){
                @Override
                public void columns(String[] coldata) {
                }
                @Override
                public void types(String[] types) {
                }
                @Override
                public boolean newrow(String[] columnData) {
                    // newrow runs once per result row, and exec fills the final list through it
                    // before closeDatabase runs.
                    ShapefileLandmap landmap = new ShapefileLandmap();
                    landmap.NEW_SECTIO = columnData[5]==null?"":columnData[5];
                    landmap.LANDNO8    = columnData[3]==null?"":columnData[3];
                    landmap.LandMapColor = 0xFF0000;
                    landmap.PK_UID   = Integer.valueOf(columnData[0]);
                    // SECTION takes index 1, which in this SELECT is AREA.
                    landmap.SECTION  = columnData[1]==null?"":columnData[1];
                    landmap.LANDNO   = columnData[2]==null?"":columnData[2];
                    landmap.MAPNO    = columnData[4]==null?"":columnData[4];
                    landmap.Geometry = Polygon.createByGeoJSon(columnData[6]);
                    landmap.CENTER   = Point.createByGeoJSon(columnData[7]);
                    ret.add(landmap);
                    // Returning false lets exec go on to the next row; true would stop the query
                    // early.
                    return false;
                }
            });
        }
        closeDatabase();
        return ret;
    }

    /**
     * 查詢指定邊界內尚未查詢的所有地號類別
     */
    public List<ShapefileLandmap> listLandmap(List<PolygonLayer.PolygonOptionsMapping> PKList, double left, double right ,
                                              double top  , double bottom) throws InterruptedException, jsqlite.Exception {

        while(Status.EXCUTE == mStatus){
            this.wait(300);
        }

        // The list is stored in the static field before the query runs, because the callback reads
        // it from there.
        mPolygonOptionsMappingList = PKList ;

        final List<ShapefileLandmap> ret = new ArrayList<ShapefileLandmap>();

        openDatabase();
        {
            String sql = "SELECT PK_UID, NEW_SECTIO ,LANDNO8, LANDNO , AsGeoJSON(Geometry) AS JSON, AsGeoJSON(Centroid(Geometry)) AS CENTER FROM "+this.mTableName;
            sql+= " WHERE PK_UID IN (";
            sql+= "SELECT pkid FROM idx_"+this.mTableName+"_Geometry WHERE ";
            // The bounds go into the index filter as given, with no Sridtransform, so they must
            // already be in the index's coordinate system.
            sql+= " xmin < "+right;
            sql+= " AND xmax > "+left;
            sql+= " AND ymin < "+top;
            sql+= " AND ymax > "+bottom;
            sql+= ")";


            //執行Query
            mDatabase.exec(sql, new Callback(){
                @Override
                public void columns(String[] coldata) {
                }
                @Override
                public void types(String[] types) {
                }
                @Override
                public boolean newrow(String[] columnData) {
                    // The key is parsed before any other column so the duplicate check can skip
                    // the row without building a landmap.
                    int PKID =  Integer.valueOf(columnData[0]);
                    //找找看是否已經回傳過
                    if(mPolygonOptionsMappingList != null && mPolygonOptionsMappingList.size()>0){
                        // A linear scan per row, so the cost grows with rows times mappings; null
                        // entries are skipped.
                        for(PolygonLayer.PolygonOptionsMapping item :mPolygonOptionsMappingList){
                            if(item == null)
                                continue;

                            // Returning false here skips only this row, because exec then goes on
                            // to the next one.
                            if(item.mShapefileLandmap.PK_UID == PKID)
                                return false;
                        }
                    }

                    int i = 0;
                    ShapefileLandmap landmap = new ShapefileLandmap();
                    landmap.PK_UID   = Integer.valueOf(columnData[i++]);
                    // i has already been incremented, so i-1 is the index that was just
                    // null-checked; each field consumes exactly one column in SELECT order.
                    landmap.NEW_SECTIO = columnData[i++]==null?"":columnData[i-1];
                    landmap.LANDNO8    = columnData[i++]==null?"":columnData[i-1];
                    landmap.LANDNO  = columnData[i++]==null?"":columnData[i-1];
                    landmap.Geometry = Polygon.createByGeoJSon(columnData[i++]);
                    landmap.CENTER   = Point.createByGeoJSon(columnData[i++]);
                    ret.add(landmap);
                    return false;
                }
            });
        }
        closeDatabase();
        return ret;
    }



    /**
     * 依段、地號查詢地號類別
     */
    public ShapefileLandmap getLandmap(String section, String landno, String landno8)
            throws InterruptedException, jsqlite.Exception {
        //如果正在使用中slepp
        while(Status.EXCUTE == mStatus){
            this.wait(300);
        }

        final List<ShapefileLandmap> ret = new ArrayList<ShapefileLandmap>();

        openDatabase();
        {
            String sql = "SELECT PK_UID,  NEW_SECTIO, LANDNO8, LANDNO, AsGeoJSON(Geometry) AS JSON, AsGeoJSON(Centroid(Geometry)) AS CENTER FROM "+this.mTableName;

            // The section filter is always applied; a null section is concatenated as the text
            // null inside the quotes.
            sql+= " WHERE NEW_SECTIO = '"+escapeSql(section)+"'";

            // LANDNO and LANDNO8 narrow the match only when non-blank, so a section alone can
            // match many parcels.
            if(landno != null && landno.trim().length() > 0)
                sql+= " AND LANDNO = '"+escapeSql(landno)+"'";

            if(landno8 != null && landno8.trim().length() > 0)
                sql+= " AND LANDNO8 = '"+escapeSql(landno8)+"'";

            //執行Query
            mDatabase.exec(sql, new Callback(){
                @Override
                public void columns(String[] coldata) {
                }
                @Override
                public void types(String[] types) {
                }
                @Override
                public boolean newrow(String[] columnData) {
                    int i = 0;
                    ShapefileLandmap landmap = new ShapefileLandmap();
                    landmap.PK_UID   = Integer.valueOf(columnData[i++]);
                    landmap.NEW_SECTIO = columnData[i++]==null?"":columnData[i-1];
                    landmap.LANDNO8    = columnData[i++]==null?"":columnData[i-1];
                    landmap.LANDNO  = columnData[i++]==null?"":columnData[i-1];
                    landmap.Geometry = Polygon.createByGeoJSon(columnData[i++]);
                    landmap.CENTER   = Point.createByGeoJSon(columnData[i++]);
                    ret.add(landmap);
                    return false;
                }
            });
        }
        closeDatabase();
        // Every matching row is built, but only the first in database order is returned; no match
        // gives null.
        return ret.size()== 0?null:ret.get(0);
    }


    /**
     * 取得指定段的中心點(以第一個地號)
     */
    public Point getCenterOfSectionFirst(String section)
            throws InterruptedException, jsqlite.Exception {
        //如果正在使用中slepp
        while(Status.EXCUTE == mStatus){
            this.wait(300);
        }

        final List<Point> ret = new ArrayList<Point>();

        openDatabase();
        {
            String sql = "SELECT AsGeoJSON(Centroid(Geometry)) AS CENTER FROM "+this.mTableName;

            sql+= " WHERE NEW_SECTIO = '"+escapeSql(section)+"'";
            // Sorting by LANDNO8 with LIMIT 1 picks the parcel with the lowest LANDNO8 in the
            // section, so at most one row reaches the callback.
            sql+= " ORDER BY LANDNO8 LIMIT 1";


            //執行Query
            mDatabase.exec(sql, new Callback(){
                @Override
                public void columns(String[] coldata) {
                }
                @Override
                public void types(String[] types) {
                }
                @Override
                public boolean newrow(String[] columnData) {
                    ret.add(Point.createByGeoJSon(columnData[0]));
                    return false;
                }
            });
        }
        closeDatabase();
        // Gives null when the section has no rows, otherwise the centroid of that first parcel.
        return ret.size()>0?ret.get(0):null;
    }
}
