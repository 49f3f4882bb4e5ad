/*
 * Holds one photo row and turns it into SQL text for the gis_sim_photo table: either an insert
 * with the SN stripped of its * or $ marker, or a delete keyed by PICPATH. isNewData and
 * isMarkDelete read the local SIM_SN markers that decide which command applies.
 */
package tw.selnevio.mm.declmobile.database;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SIM_PHOTO {
    public String SIM_SN;
    public String PICPATH;
    public String NOTE;
    public double LON;
    public double LAT;
    public Date   PHOTO_DATE;

    /**
     * Uses the first three characters of landno7 as a folder, so landno7 needs at least three;
     * e.g. 1234567 gives .../123/1234567/PICPATH.
     */
    public String getOnLineLink(String landno7) {
        return "https://photos.example/decl_photo/sim_photo/" + landno7.substring(0, 3) + "/" + landno7 + "/" + PICPATH;
    }

    public boolean isMarkDelete(){
        return  SIM_SN.equals("DEL");
    }

    public boolean isNewData(){
        return  SIM_SN.startsWith("*");
    }

    /**
     * LON and LAT are written unquoted, and text goes through quoteText; PHOTO_DATE must be
     * non-null.
     */
    public String createInsertSqlCommand() {
        StringBuilder strCmd = new StringBuilder();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sn = SIM_SN;
        if(sn.startsWith("*") || sn.startsWith("$"))
            sn = sn.substring(1);

        strCmd.append("INSERT INTO ").append("gis_sim_photo").append(" (sim_sn, picpath, note, lon, lat, photo_date)").append(" values (").append("'").append(quoteText(sn)).append("',");
        strCmd.append("'").append(quoteText(PICPATH)).append("',");
        strCmd.append("'").append(quoteText(NOTE)).append("',");
        strCmd.append(LON).append(",");
        strCmd.append(LAT).append(",");
        strCmd.append("'").append(dateFormat.format(PHOTO_DATE)).append("'");
        strCmd.append(");");

        return strCmd.toString();
    }

    public String createDeleteSqlCommand() {
        StringBuilder strCmd = new StringBuilder();

        strCmd.append("delete from ").append("gis_sim_photo").append(" where picpath = ").append("'").append(quoteText(PICPATH)).append("'");

        return strCmd.toString();
    }

    /**
     * Doubles each single quote so the value stays inside its literal, e.g. it's becomes it''s. A
     * null value becomes the text null.
     */
    private static String quoteText(String value) {
        return String.valueOf(value).replace("'", "''");
    }
}
