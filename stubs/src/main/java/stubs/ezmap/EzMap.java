/*
 * Stand-in for the native library EzMapjni behind tw.selnevio.fcu.lib.libEzMap (Java side): the C
 * functions in stubs/jni/ezmap.c hand every call to the static method of the same name here. It
 * does the land-map work on a SpatiaLite database (sqlite-jdbc with mod_spatialite): range and
 * identify queries with a record cursor kept per calling thread, and coordinate transforms with
 * SpatiaLite's Transform. Tile drawing is not rebuilt: those calls only report success.
 */
package stubs.ezmap;

import android.graphics.Bitmap;

import org.sqlite.SQLiteConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The land-map engine behind libEzMap's natives. */
public final class EzMap {
    /** SRID assumed for the land map when neither geometry_columns nor the geometries tell it. */
    private static final int DEFAULT_SRID = 3828;

    private static final Object LOCK = new Object();
    /** The land map loaded by LoadSpliteDB: one for the whole process. */
    private static Connection landMap;
    private static String table;
    private static String geometryColumn;
    private static int landMapSrid;
    private static boolean spatialIndex;
    private static String selectList;
    private static String[] columnNames;

    private static Connection transformDb;
    private static PreparedStatement transform;
    private static PreparedStatement knownSrid;
    private static final Map<Integer, Boolean> knownSrids = new HashMap<>();

    /** The result of the last QueryRange or Identify on the calling thread, and its position. */
    private static final ThreadLocal<Cursor> CURSOR = new ThreadLocal<>();

    private static final class Cursor {
        final List<String[]> records = new ArrayList<>();
        final List<double[]> rings = new ArrayList<>();
        int position = -1;
    }

    private EzMap() {
    }

    /** No log is written. */
    public static void SetLogFile(String fileName) {
    }

    /**
     * Opens the SpatiaLite file read-only as the land map (replacing the one before) and remembers
     * its table and geometry column; the column list set before is kept if it runs on the new
     * table. 1 on success, 0 on failure.
     */
    public static int LoadSpliteDB(String path, String tableName, String geometry) {
        synchronized (LOCK) {
            closeLandMap();
            try {
                Connection db = openSpatialite(path, true);
                try (Statement s = db.createStatement();
                     ResultSet r = s.executeQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = '"
                             + tableName.replace("'", "''") + "' COLLATE NOCASE")) {
                    if (!r.next() || r.getInt(1) == 0) {
                        db.close();
                        return 0;
                    }
                }
                landMap = db;
                table = tableName;
                geometryColumn = geometry;
                landMapSrid = readSrid(db, tableName, geometry);
                spatialIndex = hasTable(db, "idx_" + tableName + "_" + geometry);
                // the column list stays while it runs on the new table: a query from another thread
                // between this call and the next SetUserSelectColumn gets the same columns
                if (selectList != null) {
                    try (Statement s = db.createStatement();
                         ResultSet r = s.executeQuery("SELECT " + selectList + " FROM " + quote(table) + " LIMIT 0")) {
                        r.getMetaData();
                    } catch (SQLException e) {
                        selectList = null;
                        columnNames = null;
                    }
                }
                return 1;
            } catch (SQLException e) {
                closeLandMap();
                return 0;
            }
        }
    }

    /**
     * Sets the column list of the records (SQL select expressions over the land-map table, in
     * order); a bare geometry column is given as WKT text. The two numbers are not used. False if no
     * land map is loaded or the list does not run.
     */
    public static boolean SetUserSelectColumn(String columns, int mode, int originSrid) {
        synchronized (LOCK) {
            if (landMap == null || columns == null) {
                return false;
            }
            StringBuilder list = new StringBuilder();
            for (String column : splitColumns(columns)) {
                String c = column.trim();
                if (c.isEmpty()) {
                    continue;
                }
                if (list.length() > 0) {
                    list.append(", ");
                }
                if (c.equalsIgnoreCase(geometryColumn)) {
                    list.append("AsText(").append(quote(geometryColumn)).append(") AS ").append(quote(c));
                } else {
                    list.append(c);
                }
            }
            try (Statement s = landMap.createStatement();
                 ResultSet r = s.executeQuery("SELECT " + list + " FROM " + quote(table) + " LIMIT 0")) {
                ResultSetMetaData meta = r.getMetaData();
                String[] names = new String[meta.getColumnCount()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = meta.getColumnLabel(i + 1);
                }
                selectList = list.toString();
                columnNames = names;
                return true;
            } catch (SQLException e) {
                return false;
            }
        }
    }

    /** The names of the record columns set by SetUserSelectColumn, or null. */
    public static String[] GetColumnNameList() {
        synchronized (LOCK) {
            return columnNames == null ? null : columnNames.clone();
        }
    }

    /**
     * Selects the parcels whose polygon meets the rectangle between (left, top) and (right, bottom)
     * in nSRID (either corner order) into this thread's cursor. 1 when the query ran (also with no
     * parcel), 0 without a land map or on failure.
     */
    public static int QueryRange(double left, double top, double right, double bottom, int srid) {
        synchronized (LOCK) {
            CURSOR.remove();
            if (landMap == null) {
                return 0;
            }
            double[][] corners = {{left, top}, {right, top}, {left, bottom}, {right, bottom}};
            double minX = Double.POSITIVE_INFINITY;
            double minY = Double.POSITIVE_INFINITY;
            double maxX = Double.NEGATIVE_INFINITY;
            double maxY = Double.NEGATIVE_INFINITY;
            for (double[] corner : corners) {
                double[] p = Sridtransform(srid, landMapSrid, corner[0], corner[1]);
                if (p == null) {
                    return 0;
                }
                minX = Math.min(minX, p[0]);
                maxX = Math.max(maxX, p[0]);
                minY = Math.min(minY, p[1]);
                maxY = Math.max(maxY, p[1]);
            }
            String g = quote(geometryColumn);
            String box = "BuildMbr(" + minX + ", " + minY + ", " + maxX + ", " + maxY + ", " + landMapSrid + ")";
            String where = boxFilter(minX, minY, maxX, maxY) + " AND Intersects(" + g + ", " + box + ") = 1";
            Cursor cursor = select(where, "ROWID");
            if (cursor == null) {
                return 0;
            }
            CURSOR.set(cursor);
            return 1;
        }
    }

    /**
     * Selects the parcels at the point (x, y) in nSRID into this thread's cursor: those containing
     * it, and those within distance of it, distance being in nSRID units along x (degrees for 4326);
     * a distance that is not finite or not positive counts as 0. Nearest first. True when the query
     * ran (also with no parcel).
     */
    public static boolean Identify(double x, double y, int srid, double distance) {
        synchronized (LOCK) {
            CURSOR.remove();
            if (landMap == null) {
                return false;
            }
            double[] p = Sridtransform(srid, landMapSrid, x, y);
            if (p == null) {
                return false;
            }
            double radius = 0.0;
            if (Double.isFinite(distance) && distance > 0.0) {
                double[] q = Sridtransform(srid, landMapSrid, x + distance, y);
                if (q != null) {
                    radius = Math.hypot(q[0] - p[0], q[1] - p[1]);
                }
            }
            String g = quote(geometryColumn);
            String point = "MakePoint(" + p[0] + ", " + p[1] + ", " + landMapSrid + ")";
            String where = boxFilter(p[0] - radius, p[1] - radius, p[0] + radius, p[1] + radius)
                    + " AND ST_Distance(" + g + ", " + point + ") <= " + radius;
            Cursor cursor = select(where, "ST_Distance(" + g + ", " + point + "), ROWID");
            if (cursor == null) {
                return false;
            }
            CURSOR.set(cursor);
            return true;
        }
    }

    /** Puts this thread's cursor before its first record; false when there is no record. */
    public static boolean MoveFirst() {
        Cursor cursor = CURSOR.get();
        if (cursor == null || cursor.records.isEmpty()) {
            return false;
        }
        cursor.position = -1;
        return true;
    }

    /** Moves this thread's cursor onto the next record; false past the last. */
    public static boolean MoveNext() {
        Cursor cursor = CURSOR.get();
        if (cursor == null || cursor.position + 1 >= cursor.records.size()) {
            return false;
        }
        cursor.position++;
        return true;
    }

    /** The current record's columns as text, in SetUserSelectColumn order; null if none. */
    public static String[] GetRecordColumnData() {
        Cursor cursor = CURSOR.get();
        if (cursor == null || cursor.position < 0 || cursor.position >= cursor.records.size()) {
            return null;
        }
        return cursor.records.get(cursor.position).clone();
    }

    /**
     * The outer ring of the current record's polygon (of a multipolygon, its largest part) as
     * x0, y0, x1, y1, ... in the land map's SRID; null if none.
     */
    public static double[] GetRecordPointList() {
        Cursor cursor = CURSOR.get();
        if (cursor == null || cursor.position < 0 || cursor.position >= cursor.records.size()) {
            return null;
        }
        double[] ring = cursor.rings.get(cursor.position);
        return ring == null ? null : ring.clone();
    }

    /**
     * The point (x, y) of SRID from in SRID to, as {x, y} (longitude, latitude for 4326), by
     * SpatiaLite's Transform; null if either SRID is unknown.
     */
    public static double[] Sridtransform(int from, int to, double x, double y) {
        if (from == to) {
            return new double[] {x, y};
        }
        synchronized (EzMap.class) {
            try {
                if (transform == null) {
                    transformDb = openSpatialite(":memory:", false);
                    try (Statement s = transformDb.createStatement()) {
                        s.execute("SELECT InitSpatialMetadata(1)");
                    }
                    transform = transformDb.prepareStatement(
                            "SELECT X(p), Y(p) FROM (SELECT Transform(MakePoint(?, ?, ?), ?) AS p)");
                    knownSrid = transformDb.prepareStatement("SELECT COUNT(*) FROM spatial_ref_sys WHERE srid = ?");
                }
                // an unknown SRID would leave SpatiaLite's transform cache broken for later calls
                if (!isKnownSrid(from) || !isKnownSrid(to)) {
                    return null;
                }
                transform.setDouble(1, x);
                transform.setDouble(2, y);
                transform.setInt(3, from);
                transform.setInt(4, to);
                try (ResultSet r = transform.executeQuery()) {
                    if (r.next()) {
                        double tx = r.getDouble(1);
                        if (!r.wasNull()) {
                            return new double[] {tx, r.getDouble(2)};
                        }
                    }
                }
                resetTransform();
                return null;
            } catch (SQLException e) {
                resetTransform();
                return null;
            }
        }
    }

    /** Tile drawing is not rebuilt: the bitmap is left as it is. */
    public static void GetTileImg(String serviceUrl, Bitmap image, int zoom, int x, int y, int mode) {
    }

    /** Drawing layers are not rebuilt: reports success. */
    public static boolean AddLayer(String layerId, String layerName, int layerType, String filePath, String fileName,
                                   int srid, int materialId, boolean isSource, double minScale, double maxScale) {
        return true;
    }

    /** Drawing styles are not rebuilt: reports success. */
    public static boolean SetCateField(String layerSeq, String dbName, String tableName, String tableName2,
                                       String columnName, String color, boolean freeze, double small, double bigger,
                                       String font, String charset, String label) {
        return true;
    }

    // ----- inside -----

    /** Runs SELECT <records> FROM <table> WHERE <where> ORDER BY <order> into a new cursor; null on failure. */
    private static Cursor select(String where, String order) {
        String g = quote(geometryColumn);
        String columns = selectList != null ? selectList : "*";
        String sql = "SELECT " + columns + ", AsBinary(" + g + ") FROM " + quote(table)
                + " WHERE " + g + " IS NOT NULL AND " + where + " ORDER BY " + order;
        try (Statement s = landMap.createStatement(); ResultSet r = s.executeQuery(sql)) {
            int count = r.getMetaData().getColumnCount() - 1;
            Cursor cursor = new Cursor();
            while (r.next()) {
                String[] record = new String[count];
                for (int i = 0; i < count; i++) {
                    Object value = r.getObject(i + 1);
                    record[i] = value instanceof byte[] ? null : r.getString(i + 1);
                }
                cursor.records.add(record);
                cursor.rings.add(outerRing(r.getBytes(count + 1)));
            }
            return cursor;
        } catch (SQLException e) {
            return null;
        }
    }

    /** The spatial-index condition for a rectangle (or an MBR test when the table has no index). */
    private static String boxFilter(double minX, double minY, double maxX, double maxY) {
        if (spatialIndex) {
            return "ROWID IN (SELECT pkid FROM " + quote("idx_" + table + "_" + geometryColumn)
                    + " WHERE xmin <= " + maxX + " AND xmax >= " + minX
                    + " AND ymin <= " + maxY + " AND ymax >= " + minY + ")";
        }
        return "MbrIntersects(" + quote(geometryColumn) + ", BuildMbr(" + minX + ", " + minY + ", " + maxX + ", "
                + maxY + ", " + landMapSrid + ")) = 1";
    }

    /** The outer ring of a WKB polygon, or of the largest polygon of a WKB multipolygon; null otherwise. */
    static double[] outerRing(byte[] wkb) {
        if (wkb == null || wkb.length < 5) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(wkb);
        double[] best = null;
        double bestArea = -1.0;
        for (double[] ring : outerRings(buffer)) {
            double area = Math.abs(shoelace(ring));
            if (area > bestArea) {
                best = ring;
                bestArea = area;
            }
        }
        return best;
    }

    /** The outer rings of the polygons in one WKB geometry (polygon, multipolygon or collection). */
    private static List<double[]> outerRings(ByteBuffer buffer) {
        List<double[]> rings = new ArrayList<>();
        buffer.order(buffer.get() == 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        int type = buffer.getInt();
        // ISO dimensions (1000 Z, 2000 M, 3000 ZM) and EWKB flags
        boolean z = (type & 0x80000000) != 0 || (type & 0xFFFF) / 1000 == 1 || (type & 0xFFFF) / 1000 == 3;
        boolean m = (type & 0x40000000) != 0 || (type & 0xFFFF) / 1000 == 2 || (type & 0xFFFF) / 1000 == 3;
        if ((type & 0x20000000) != 0) {
            buffer.getInt();
        }
        int base = (type & 0xFFFF) % 1000;
        int dims = 2 + (z ? 1 : 0) + (m ? 1 : 0);
        if (base == 3) {
            int ringCount = buffer.getInt();
            for (int i = 0; i < ringCount; i++) {
                double[] ring = readRing(buffer, dims);
                if (i == 0) {
                    rings.add(ring);
                }
            }
        } else if (base == 6 || base == 7) {
            int parts = buffer.getInt();
            for (int i = 0; i < parts; i++) {
                rings.addAll(outerRings(buffer));
            }
        } else if (base == 1) {
            buffer.position(buffer.position() + 8 * dims);
        } else if (base == 2) {
            readRing(buffer, dims);
        } else if (base == 4 || base == 5) {
            int parts = buffer.getInt();
            for (int i = 0; i < parts; i++) {
                outerRings(buffer);
            }
        }
        return rings;
    }

    private static double[] readRing(ByteBuffer buffer, int dims) {
        int points = buffer.getInt();
        double[] ring = new double[points * 2];
        for (int i = 0; i < points; i++) {
            ring[2 * i] = buffer.getDouble();
            ring[2 * i + 1] = buffer.getDouble();
            for (int d = 2; d < dims; d++) {
                buffer.getDouble();
            }
        }
        return ring;
    }

    private static double shoelace(double[] ring) {
        double sum = 0.0;
        int n = ring.length / 2;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            sum += ring[2 * i] * ring[2 * j + 1] - ring[2 * j] * ring[2 * i + 1];
        }
        return sum / 2.0;
    }

    /** Splits a select list at the commas outside parentheses and quotes. */
    static List<String> splitColumns(String columns) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        char quoteChar = 0;
        StringBuilder current = new StringBuilder();
        for (char c : columns.toCharArray()) {
            if (quoteChar != 0) {
                if (c == quoteChar) {
                    quoteChar = 0;
                }
            } else if (c == '\'' || c == '"') {
                quoteChar = c;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                parts.add(current.toString());
                current.setLength(0);
                continue;
            }
            current.append(c);
        }
        parts.add(current.toString());
        return parts;
    }

    /** The SRID of the table's geometries: from geometry_columns, else from a geometry, else 3828. */
    private static int readSrid(Connection db, String tableName, String geometry) {
        String sql = "SELECT srid FROM geometry_columns WHERE lower(f_table_name) = lower(?) "
                + "AND lower(f_geometry_column) = lower(?)";
        try (PreparedStatement s = db.prepareStatement(sql)) {
            s.setString(1, tableName);
            s.setString(2, geometry);
            try (ResultSet r = s.executeQuery()) {
                if (r.next() && r.getInt(1) > 0) {
                    return r.getInt(1);
                }
            }
        } catch (SQLException e) {
            // no metadata: look at the geometries
        }
        try (Statement s = db.createStatement();
             ResultSet r = s.executeQuery("SELECT SRID(" + quote(geometry) + ") FROM " + quote(tableName) + " WHERE "
                     + quote(geometry) + " IS NOT NULL LIMIT 1")) {
            if (r.next() && r.getInt(1) > 0) {
                return r.getInt(1);
            }
        } catch (SQLException e) {
            // fall back below
        }
        return DEFAULT_SRID;
    }

    private static boolean hasTable(Connection db, String name) throws SQLException {
        try (PreparedStatement s = db.prepareStatement(
                "SELECT COUNT(*) FROM sqlite_master WHERE name = ? COLLATE NOCASE")) {
            s.setString(1, name);
            try (ResultSet r = s.executeQuery()) {
                return r.next() && r.getInt(1) > 0;
            }
        }
    }

    private static Connection openSpatialite(String path, boolean readOnly) throws SQLException {
        SQLiteConfig config = new SQLiteConfig();
        config.enableLoadExtension(true);
        config.setReadOnly(readOnly);
        Connection db = DriverManager.getConnection("jdbc:sqlite:" + path, config.toProperties());
        try (Statement s = db.createStatement()) {
            s.execute("SELECT load_extension('mod_spatialite')");
        } catch (SQLException e) {
            db.close();
            throw e;
        }
        return db;
    }

    private static boolean isKnownSrid(int srid) throws SQLException {
        Boolean known = knownSrids.get(srid);
        if (known == null) {
            knownSrid.setInt(1, srid);
            try (ResultSet r = knownSrid.executeQuery()) {
                known = r.next() && r.getInt(1) > 0;
            }
            knownSrids.put(srid, known);
        }
        return known;
    }

    /** Drops the transform database; the next call makes a new one. */
    private static void resetTransform() {
        try {
            if (transformDb != null) {
                transformDb.close();
            }
        } catch (SQLException e) {
            // already gone
        }
        transformDb = null;
        transform = null;
        knownSrid = null;
    }

    private static void closeLandMap() {
        if (landMap != null) {
            try {
                landMap.close();
            } catch (SQLException e) {
                // already gone
            }
        }
        landMap = null;
        CURSOR.remove();
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
