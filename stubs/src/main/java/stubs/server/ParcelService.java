/*
 * Stand-in for the server's parcel services on srice.afa.gov.tw: a renumbered parcel's number before
 * the change (get_org_landno), a parcel's area in hectares (get_land_area), and the page of a
 * declaration record (record.aspx); answered from the stand-in server's parcel and declaration
 * tables.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.List;

class ParcelService {
    private static final String BASE = "/rice4/modules/login/services.asmx/";
    private final StandInServer server;

    ParcelService(StandInServer server) {
        this.server = server;
        server.register(BASE + "get_org_landno", this::orgLandNo);
        server.register(BASE + "get_land_area", this::area);
        server.register("/rice4/modules/declare/record.aspx", this::record);
    }

    private byte[] orgLandNo(StandInServer.Request r) throws Exception {
        List<Object[]> rows = server.query("SELECT c.ORG_LANDNO8, p.LANDNO FROM landno_change c JOIN parcel p"
                + " ON p.NEW_SECTIO = c.NEW_SECTIO AND p.LANDNO8 = c.ORG_LANDNO8 WHERE c.NEW_SECTIO = ? AND c.LANDNO8 = ?",
                r.params.get("section"), r.params.get("landno8"));
        if (rows.isEmpty()) return StandInServer.xml("<landno />");
        return StandInServer.xml("<landno><org_landno8>" + rows.get(0)[0] + "</org_landno8><old_landno>" + rows.get(0)[1] + "</old_landno></landno>");
    }

    private byte[] area(StandInServer.Request r) throws Exception {
        List<Object[]> rows = server.query("SELECT AREA / 10000.0 FROM parcel WHERE NEW_SECTIO = ? AND LANDNO8 = ?",
                r.params.get("section"), r.params.get("landno8"));
        return StandInServer.xml("<double xmlns=\"http://tempuri.org/\">" + (rows.isEmpty() ? 0 : rows.get(0)[0]) + "</double>");
    }

    /** The declarations of the record's parcel, every column as a row. */
    private byte[] record(StandInServer.Request r) throws Exception {
        String landno = r.params.containsKey("DCL_LNDNO") ? r.params.get("DCL_LNDNO")
                : r.params.get("DCL_LNDNO123") + r.params.get("DCL_LNDNO4");
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>申報資料</title></head><body>");
        for (String table : new String[]{"declare1", "declare2", "declare3", "declare4"}) {
            StandInServer.Rows rows = server.select("SELECT * FROM " + table + " WHERE DCL_LNDNO123 || DCL_LNDNO4 = ?", landno);
            for (Object[] row : rows.rows) {
                html.append("<table>");
                for (int i = 0; i < row.length; i++) {
                    html.append("<tr><th>").append(rows.names.get(i)).append("</th><td>").append(row[i] == null ? "" : row[i]).append("</td></tr>");
                }
                html.append("</table>");
            }
        }
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }
}
