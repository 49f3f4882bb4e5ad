/*
 * Holds one photo record and renders it as SQL text for a decl_photo table, plus a link built from
 * its location fields. Statements are plain strings with values quoted inline by getString and
 * escapeSql, so callers execute them as given.
 */
package tw.selnevio.mm.declmobile.database;

public class DECL_PHOTO {

    public String decl_photo_sn;
    public String city_id;
    public String town_id;
    public String new_section;
    public String landno8;
    public String photo_x;
    public String photo_y;
    public String flnam;
    public String direction;
    public String syy;
    public String spp;
    public String mapno;
    public String upddate;
    public String target_x;
    public String target_y;
    public String photo_date;


    /**
     * Writes twelve columns; decl_photo_sn, mapno, target_x and target_y are left out. Fields
     * passed through getString become SQL NULL when null.
     */
    public String createInsertSql() {
        String sql = "";
        sql = "INSERT INTO decl_photo (city_id, town_id, new_section, landno8, photo_x, photo_y, flnam, direction, syy, spp, photo_date, upddate) values (";
        sql = sql + getString(city_id) + ",";
        sql = sql + getString(town_id) + ",";
        sql = sql + getString(new_section) + ",";
        sql = sql + getString(landno8) + ",";
        sql = sql + getString(photo_x) + ",";
        sql = sql + getString(photo_y) + ",";
        sql = sql + getString(flnam) + ",";
        sql = sql + getString(direction) + ",";
        // syy and spp are placed without quotes, so they must hold numeric text; a null prints as
        // null, which SQL reads as NULL.
        sql = sql + syy + ",";
        sql = sql + spp + ",";
        // These two are quoted directly, so a null date is stored as the text null rather than SQL
        // NULL.
        sql = sql + "'" + escapeSql(photo_date) + "',";
        sql = sql + "'" + escapeSql(upddate) + "')";
        return sql;
    }

    public String createDeleteSql() {
        String sql = "";
        // Rows are matched by file name alone, so every row sharing this flnam is removed.
        sql = "delete from decl_photo where flnam = '" + escapeSql(flnam) + "'";
        return sql;
    }

    public String getOnLineLink() {
        String server_url = "https://decl-server.example";
        // Parts are joined with no separator between the codes: city_id "A", town_id "01", syy
        // "110", spp "2" and flnam "p.jpg" give .../decl_photo/A01/1102/p.jpg. A null part appears
        // as null.
        return server_url + "/decl_photo/" + city_id + town_id + "/" + syy + spp + "/" + flnam;
    }

    private String getString(String str) {
        if (str==null) {
            return "NULL";
        } else {
            return "'" + escapeSql(str) + "'";
        }
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String str) {
        return String.valueOf(str).replace("'", "''");
    }

}
