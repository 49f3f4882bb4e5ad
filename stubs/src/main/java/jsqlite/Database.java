/*
 * Stand-in for jsqlite.Database of the SpatiaLite Java binding (javasqlite), which is not available
 * here: an SQLite database on sqlite-jdbc with the SpatiaLite extension (mod_spatialite) loaded,
 * so spatial SQL (AsGeoJSON, Centroid, ST_Transform, spatial index tables) works.
 */
package jsqlite;

import org.sqlite.SQLiteConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/** One database connection; may be opened again after close(). */
public class Database {
    private Connection connection;

    public Database() {
    }

    /**
     * Opens the database file; mode holds SQLite open flags, of which SQLITE_OPEN_READONLY (1) opens
     * it read-only, otherwise it is opened read-write. Any open connection is closed first.
     */
    public void open(String filename, int mode) throws Exception {
        close();
        SQLiteConfig config = new SQLiteConfig();
        config.enableLoadExtension(true);
        config.setReadOnly((mode & Constants.SQLITE_OPEN_READONLY) != 0);
        try {
            connection = DriverManager.getConnection("jdbc:sqlite:" + filename, config.toProperties());
            try (Statement statement = connection.createStatement()) {
                statement.execute("SELECT load_extension('mod_spatialite')");
            }
        } catch (SQLException e) {
            close();
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Runs one SQL statement. For a query, cb gets the column names and declared types once, then
     * newrow for each row (values as text, NULL as null) until it returns true or the rows end.
     */
    public void exec(String sql, Callback cb) throws Exception {
        if (connection == null) {
            throw new Exception("database not open");
        }
        try (Statement statement = connection.createStatement()) {
            if (!statement.execute(sql) || cb == null) {
                return;
            }
            try (ResultSet rows = statement.getResultSet()) {
                ResultSetMetaData meta = rows.getMetaData();
                int count = meta.getColumnCount();
                String[] names = new String[count];
                String[] types = new String[count];
                for (int i = 0; i < count; i++) {
                    names[i] = meta.getColumnLabel(i + 1);
                    types[i] = meta.getColumnTypeName(i + 1);
                }
                cb.columns(names);
                cb.types(types);
                while (rows.next()) {
                    String[] row = new String[count];
                    for (int i = 0; i < count; i++) {
                        row[i] = rows.getString(i + 1);
                    }
                    if (cb.newrow(row)) {
                        break;
                    }
                }
            }
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    /** Closes the connection (nothing happens if it is not open). */
    public void close() throws Exception {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        } finally {
            connection = null;
        }
    }
}
