/*
 * Stand-in for the crop-land zone lookup on srice.afa.gov.tw (check_landzone): the zones of a
 * section's parcels, narrowed to one number (landno8) and to one owner (ID) when given, answered
 * from the stand-in server's land_zone table as an ASMX DataSet, one Table a parcel.
 */
package stubs.server;

class LandZoneService {
    private final StandInServer server;

    LandZoneService(StandInServer server) {
        this.server = server;
        server.register("/rice4/modules/login/services.asmx/check_landzone", this::landZone);
    }

    private byte[] landZone(StandInServer.Request r) throws Exception {
        String number = r.params.getOrDefault("landno8", ""), id = r.params.getOrDefault("ID", "");
        StringBuilder xml = new StringBuilder("<DataSet xmlns=\"http://tempuri.org/\"><diffgr:diffgram"
                + " xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">"
                + "<NewDataSet xmlns=\"\">");
        int row = 0;
        for (Object[] zone : server.query("SELECT c.cdexp, t.cdexp, s.cdexp, z.LANDNO8, z.ZONE FROM land_zone z"
                + " JOIN CODES c ON c.cdtyp = '01' AND c.cdno = substr(z.NEW_SECTIO, 1, 1)"
                + " JOIN CODES t ON t.cdtyp = '02' AND t.cdno = substr(z.NEW_SECTIO, 1, 3)"
                + " JOIN CODES s ON s.cdtyp = '05' AND s.cdno = z.NEW_SECTIO"
                + " WHERE z.NEW_SECTIO = ? AND (? = '' OR z.LANDNO8 = ?) AND (? = '' OR z.OWNER_ID = ?) ORDER BY z.LANDNO8",
                r.params.get("section"), number, number, id, id)) {
            xml.append("<Table diffgr:id=\"Table").append(++row).append("\" msdata:rowOrder=\"").append(row - 1).append("\">")
                    .append("<CITYNAME>").append(zone[0]).append("</CITYNAME><TOWNNAME>").append(zone[1]).append("</TOWNNAME>")
                    .append("<SECTIONNAME>").append(zone[2]).append("</SECTIONNAME><LANDNO8>").append(zone[3]).append("</LANDNO8>")
                    .append("<ZONE>").append(zone[4]).append("</ZONE></Table>");
        }
        return StandInServer.xml(xml.append("</NewDataSet></diffgr:diffgram></DataSet>").toString());
    }
}
