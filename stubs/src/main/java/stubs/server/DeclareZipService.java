/*
 * Stand-in for a town's declaration download on files.example (/mm/<c>/<ccc>/<CCC>.zip): a zip
 * with <CCC>_DECLARES.sqlite (the views V_declares_upload1..4 over the declarations that town's
 * office (EID) took, wherever the parcel lies; ids and names encrypted as the app
 * decrypts them) and Main.sqlite (the code tables of Main.sql), built from the stand-in server's
 * database on each request.
 */
package stubs.server;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

class DeclareZipService {
    /** Server table, view the app reads, and the columns the app decrypts. */
    private static final String[][] VIEWS = {
            {"declare1", "V_declares_upload1", "DCL_PSTID", "DCL_OPID", "DCL_DCLNAM", "RITNAM"},
            {"declare2", "v_declares_upload2", "DCL_PSTID", "DCL_OPID", "DCL_DCLNAM", "RITNAM"},
            {"declare3", "V_declares_upload3", "DCL_PSTID", "dcl_opid", "dcl_opnam"},
            {"declare4", "V_declares_upload4", "DCL_PSTID", "DCL_OPID", "DCL_DCLNAM", "RITNAM"},
    };
    private final StandInServer server;

    DeclareZipService(StandInServer server) {
        this.server = server;
        server.register("/mm/", this::declareZip);
    }

    private byte[] declareZip(StandInServer.Request r) throws Exception {
        String[] parts = r.path.split("/");
        if (parts.length != 5) return null;
        String town = parts[3].toUpperCase();
        if (!parts[4].equals(town + ".zip") || !town.startsWith(parts[2].toUpperCase()) || !isTown(server, town)) return null;
        File folder = server.buildFolder();
        try {
            File declares = new File(folder, town + "_DECLARES.sqlite");
            try (Connection out = DriverManager.getConnection("jdbc:sqlite:" + declares)) {
                for (String[] view : VIEWS) {
                    StandInServer.Rows rows = server.select("SELECT * FROM " + view[0] + " WHERE substr(EID, 1, 3) = ? ORDER BY rowid", town);
                    StandInServer.writeTable(out, view[0], rows, Arrays.copyOfRange(view, 2, view.length));
                    try (Statement st = out.createStatement()) {
                        st.execute("CREATE VIEW " + view[1] + " AS SELECT * FROM " + view[0]);
                    }
                }
                StandInServer.versionOne(out);
            }
            return StandInServer.zip(declares, mainSqlite(folder));
        } finally {
            StandInServer.remove(folder);
        }
    }

    /** Main.sqlite as the app builds it from Main.sql. */
    private static File mainSqlite(File folder) throws Exception {
        File main = new File(folder, "Main.sqlite");
        try (Connection out = DriverManager.getConnection("jdbc:sqlite:" + main)) {
            StandInServer.execute(out, StandInServer.resource("Main.sql"));
            StandInServer.versionOne(out);
        }
        return main;
    }

    /** Whether a town code (e.g. B01) is a town of the code tables. */
    static boolean isTown(StandInServer server, String town) throws Exception {
        return !server.query("SELECT 1 FROM CODES WHERE cdtyp = '02' AND cdno = ?", town).isEmpty();
    }
}
