/*
 * Stand-in for a town's map downloads on files.example (/web/mbtiles/<c>/<ccc>/...):
 * <ccc>_landmap.zip with <CCC>_landmap.sqlite (spatialite, table Landmap with the town's parcels,
 * polygons in SRID 3828), <ccc>m.mbtiles (base map, PNG) and <ccc>.mbtiles (satellite, JPEG), whose
 * plain tiles cover the town's parcels at zooms 16 to 18. Built from the stand-in server's
 * database on each request.
 */
package stubs.server;

import org.sqlite.SQLiteConfig;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

class MapFileService {
    private static final int[] ZOOMS = {16, 17, 18};
    private final StandInServer server;

    MapFileService(StandInServer server) {
        this.server = server;
        server.register("/web/mbtiles/", this::mapFile);
    }

    private byte[] mapFile(StandInServer.Request r) throws Exception {
        String[] parts = r.path.split("/");
        if (parts.length != 6) return null;
        String town = parts[4].toLowerCase();
        if (!parts[4].equals(town) || !town.startsWith(parts[3]) || !DeclareZipService.isTown(server, town.toUpperCase())) return null;
        File folder = server.buildFolder();
        try {
            if (parts[5].equals(town + "_landmap.zip")) return StandInServer.zip(landmap(new File(folder, town.toUpperCase() + "_landmap.sqlite"), town));
            if (parts[5].equals(town + "m.mbtiles")) return Files.readAllBytes(mbtiles(new File(folder, parts[5]), town, "png").toPath());
            if (parts[5].equals(town + ".mbtiles")) return Files.readAllBytes(mbtiles(new File(folder, parts[5]), town, "jpg").toPath());
            return null;
        } finally {
            StandInServer.remove(folder);
        }
    }

    /** A connection with mod_spatialite loaded; a new database gets the spatial metadata. */
    private static Connection spatialite(String file) throws SQLException {
        SQLiteConfig config = new SQLiteConfig();
        config.enableLoadExtension(true);
        Connection c = config.createConnection("jdbc:sqlite:" + file);
        try (Statement st = c.createStatement()) {
            st.execute("SELECT load_extension('mod_spatialite')");
            st.execute("SELECT InitSpatialMetadata(1, 'NONE')");
            st.execute("SELECT InsertEpsgSrid(4326), InsertEpsgSrid(3826), InsertEpsgSrid(3828)");
        }
        return c;
    }

    private List<Object[]> parcels(String town) throws SQLException {
        return server.query("SELECT PK_UID, NEW_SECTIO, LANDNO8, LANDNO, MAPNO, AREA, geometry FROM parcel WHERE substr(NEW_SECTIO, 1, 3) = ? ORDER BY PK_UID",
                town.toUpperCase());
    }

    private File landmap(File file, String town) throws Exception {
        try (Connection c = spatialite(file.getPath()); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE Landmap (PK_UID INTEGER PRIMARY KEY AUTOINCREMENT, NEW_SECTIO TEXT, LANDNO8 TEXT, LANDNO TEXT, MAPNO TEXT, AREA DOUBLE)");
            st.execute("SELECT AddGeometryColumn('Landmap', 'Geometry', 3828, 'POLYGON', 'XY')");
            try (PreparedStatement insert = c.prepareStatement("INSERT INTO Landmap (PK_UID, NEW_SECTIO, LANDNO8, LANDNO, MAPNO, AREA, Geometry) VALUES (?, ?, ?, ?, ?, ?, GeomFromText(?, 3828))")) {
                for (Object[] parcel : parcels(town)) {
                    for (int i = 0; i < parcel.length; i++) insert.setObject(i + 1, parcel[i]);
                    insert.executeUpdate();
                }
            }
            st.execute("SELECT CreateSpatialIndex('Landmap', 'Geometry')");
        }
        return file;
    }

    /** The town's parcels' extent in WGS84: west, south, east, north. */
    private double[] extent(String town) throws Exception {
        double[] e = {180, 90, -180, -90};
        try (Connection c = spatialite(":memory:");
             PreparedStatement st = c.prepareStatement("SELECT MbrMinX(g), MbrMinY(g), MbrMaxX(g), MbrMaxY(g) FROM (SELECT Transform(GeomFromText(?, 3828), 4326) AS g)")) {
            for (Object[] parcel : parcels(town)) {
                st.setString(1, (String) parcel[6]);
                try (ResultSet rs = st.executeQuery()) {
                    rs.next();
                    for (int i = 0; i < 4; i++) e[i] = i < 2 ? Math.min(e[i], rs.getDouble(i + 1)) : Math.max(e[i], rs.getDouble(i + 1));
                }
            }
        }
        return e;
    }

    /** MBTiles as MapTilesDatabaseHelper reads them: rows in TMS order (tile_row counted from the south). */
    private File mbtiles(File file, String town, String format) throws Exception {
        double[] e = extent(town);
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)");
            st.execute("CREATE UNIQUE INDEX tile_index ON tiles (zoom_level, tile_column, tile_row)");
            st.execute("CREATE TABLE metadata (name text, value text)");
            st.execute("CREATE UNIQUE INDEX name ON metadata (name)");
            String[][] metadata = {{"name", town.toUpperCase() + ("png".equals(format) ? " 地圖" : " 衛星影像")}, {"type", "baselayer"},
                    {"version", "1.1"}, {"description", "stand-in tiles"}, {"format", format},
                    {"bounds", e[0] + "," + e[1] + "," + e[2] + "," + e[3]}, {"minzoom", "" + ZOOMS[0]}, {"maxzoom", "" + ZOOMS[ZOOMS.length - 1]}};
            try (PreparedStatement insert = c.prepareStatement("INSERT INTO metadata VALUES (?, ?)")) {
                for (String[] m : metadata) {
                    insert.setString(1, m[0]);
                    insert.setString(2, m[1]);
                    insert.executeUpdate();
                }
            }
            byte[] image = TileService.tile(format);
            try (PreparedStatement insert = c.prepareStatement("INSERT INTO tiles VALUES (?, ?, ?, ?)")) {
                for (int z : ZOOMS) {
                    // one tile of margin around the parcels
                    for (int x = TileService.x(e[0], z) - 1; x <= TileService.x(e[2], z) + 1; x++) {
                        for (int y = TileService.y(e[3], z) - 1; y <= TileService.y(e[1], z) + 1; y++) {
                            insert.setInt(1, z);
                            insert.setInt(2, x);
                            insert.setInt(3, (1 << z) - 1 - y);
                            insert.setBytes(4, image);
                            insert.executeUpdate();
                        }
                    }
                }
            }
        }
        return file;
    }
}
