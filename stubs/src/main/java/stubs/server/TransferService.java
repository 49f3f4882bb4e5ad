/*
 * Stand-in for WSTransfer.ashx on files.example (op=CALLGROUPWORKFILE): SN=2 answers the raw
 * DECLARES_UPLOAD.sqlite (inspection records chosen by the condition F1, their photo records by F2),
 * SN=3 the raw SIM.sqlite (basic inspections chosen by F1, with their photos). The conditions are
 * the app's SQL Server conditions, evaluated on the stand-in server's database; the rows go out
 * under the app's local table and column names, ids encrypted as the app expects.
 */
package stubs.server;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

class TransferService {
    private final StandInServer server;

    TransferService(StandInServer server) {
        this.server = server;
        server.register("/Transfer/WebService/WSTransfer.ashx", this::transfer);
    }

    private byte[] transfer(StandInServer.Request r) throws Exception {
        if (!"CALLGROUPWORKFILE".equals(r.params.get("op"))) return null;
        String f1 = condition(r.params.get("F1")), f2 = condition(r.params.get("F2"));
        File folder = server.buildFolder();
        try {
            File file;
            if ("2".equals(r.params.get("SN"))) {
                file = new File(folder, "DECLARES_UPLOAD.sqlite");
                try (Connection out = DriverManager.getConnection("jdbc:sqlite:" + file)) {
                    StandInServer.writeTable(out, "declares_upload", server.select("SELECT * FROM declares_upload WHERE " + f1 + " ORDER BY SERIAL_NO"),
                            "DCL_PSTID", "DCL_OPID");
                    StandInServer.writeTable(out, "DECL_PHOTO", server.select("SELECT * FROM decl_photo WHERE " + f2 + " ORDER BY decl_photo_sn"));
                    StandInServer.versionOne(out);
                }
            } else if ("3".equals(r.params.get("SN"))) {
                file = new File(folder, "SIM.sqlite");
                try (Connection out = DriverManager.getConnection("jdbc:sqlite:" + file)) {
                    StandInServer.writeTable(out, "SIM", server.select("SELECT sim_sn AS SIM_SN, section AS SECTION, landno8 AS LANDNO8, note AS NOTE, "
                            + "createid AS CREATEID, gategory AS GATEGORY, adate AS ADATE, lon AS LON, lat AS LAT FROM gis_sim WHERE " + f1 + " ORDER BY adate"));
                    StandInServer.writeTable(out, "SIM_PHOTO", server.select("SELECT sim_sn AS SIM_SN, picpath AS PICPATH, note AS NOTE, lon AS LON, lat AS LAT, "
                            + "photo_date AS PHOTO_DATE FROM gis_sim_photo WHERE sim_sn IN (SELECT sim_sn FROM gis_sim WHERE " + f1 + ") ORDER BY photo_date"));
                    StandInServer.versionOne(out);
                }
            } else {
                return null;
            }
            return Files.readAllBytes(file.toPath());
        } finally {
            StandInServer.remove(folder);
        }
    }

    /** A condition given in SQL Server syntax, as SQLite parses it; none means every row. */
    private static String condition(String f) {
        return f == null || f.isBlank() ? "1 = 1" : "(" + SqlServerDialect.translate(f) + ")";
    }
}
