/*
 * Holds one upload declaration as public String fields and builds INSERT and UPDATE statements for
 * a declares_upload table by walking those fields with reflection, so each public field name is
 * also its column name. Both builders skip null fields and the DCL_DCLNAM fields, quote text
 * values, and write the fields named in DECIMAL_LIST as bare numbers through toDecimalSql. The
 * UPDATE finds its row by ten key fields rather than SERIAL_NO, so those fields must already hold
 * the stored values.
 */
package tw.selnevio.mm.declmobile.database;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DeclareUpload implements Serializable {

    public String SERIAL_NO;
    public String IS_IMPORT;
    public String SYY;
    public String SPP;
    public String PT_ID;
    public String EID;
    public String DCL_PSTID;
    public String DCL_DCLNAM2;
    public String DCL_DCLNAM3;
    public String DCL_DCLNAM4;
    public String DCL_DCLNAM5;
    public String DCL_DCLNAM6;
    public String DCL_DCLNAM1;
    public String DCL_OPID;

    public String DCL_LNDNO;
    public String DCL_LNDNO123;
    public String DCL_LNDNO4;
    public String DCL_LNDNO7;
    public String DCL_TYPE;

    public String DCL_RCEARA;
    public String DCL_RCEARA2;
    public String DCL_RCEARA3;

    public String chgcd;
    public String DCL_CHGCD1;
    public String DCL_CHGCD2;
    public String DCL_CHGCD3;
    public String DCL_CHGCD1_002;

    public String DCL_LNDCHRA;
    public String DCL_LNDAREA;
    public String DCL_CHGA1;
    public String DCL_CHGA2;
    public String DCL_CHGA3;
    public String DCL_CHGA1_002;
    public String DCL_LNDCHRA_002;
    public String DCL_LNDAREA_002;

    public String dcl_chgcrf;
    public String dcl_chgcrf2;
    public String dcl_chgcrf3;
    public String dcl_chgcrfa;
    public String dcl_chgcrfa2;
    public String dcl_chgcrfa3;
    public String punish_area;
    public String crf_res;
    public String crf_res_dcp;
    public String RES;
    public String RES_DCP;
    public String RES_002;
    public String RES_DCP_002;
    public String r_reason;
    public String r_pass;
    public String res_rule;
    public String res_status;
    public String rpaya;
    public String RES_OTHER_002;
    public String r_safety_check;
    public String r_dcl_chga;
    public String dcl_rpaya;
    public String dcl_crf;
    public String dcl_crfa;

    public String insertid;
    public String inserttime;
    public String UPDID;
    public String UPDTIME;
    public String CREATEID;
    public String CREATETIME;
    public String SAFETY_CHECK;
    public String disaster_area;
    public String is_punish;
    public String RICE_RES;
    public String RICE_RES_DCP;
    public String RICE_RES_OTHER;
    public String ORG1;
    public String ORG2;
    public String ORG3;

    /**
     * Names here must match field names exactly. A listed field is written unquoted as a number,
     * and an empty one becomes NULL, or 0 for punish_area on insert.
     */
    private static List<String> DECIMAL_LIST = new ArrayList<String>();
    static {
        DECIMAL_LIST.add("DCL_RCEARA");
        DECIMAL_LIST.add("DCL_RCEARA2");
        DECIMAL_LIST.add("DCL_RCEARA3");
        DECIMAL_LIST.add("DCL_LNDCHRA");
        DECIMAL_LIST.add("DCL_LNDAREA");
        DECIMAL_LIST.add("DCL_CHGA1");
        DECIMAL_LIST.add("DCL_CHGA2");
        DECIMAL_LIST.add("DCL_CHGA3");
        DECIMAL_LIST.add("DCL_CHGA1_002");
        DECIMAL_LIST.add("DCL_LNDCHRA_002");
        DECIMAL_LIST.add("DCL_LNDAREA_002");
        DECIMAL_LIST.add("dcl_chgcrfa");
        DECIMAL_LIST.add("dcl_chgcrfa2");
        DECIMAL_LIST.add("dcl_chgcrfa3");
        DECIMAL_LIST.add("rpaya");
        DECIMAL_LIST.add("dcl_rpaya");
        DECIMAL_LIST.add("disaster_area");
        DECIMAL_LIST.add("dcl_crfa");
        DECIMAL_LIST.add("r_dcl_chga");
        DECIMAL_LIST.add("punish_area");
    }

    public String createInsertSqlCommand() {
        String key_sql = "";
        String value_sql = "";
        // getFields returns public fields in no guaranteed order, so the column order may vary.
        // Each name still stays paired with its value because both lists grow in the same step.
        for (Field field : DeclareUpload.class.getFields()) {
            try {
                // Names skipped here never appear as columns, even when set.
                if (field.getName().equals("$change"))
                    continue;
                if (field.getName().equals("serialVersionUID"))
                    continue;
                if (field.getName().startsWith("DCL_DCLNAM"))
                    continue;
                // Null fields are left out of the statement rather than written as NULL.
                if (field.get(this) == null)
                    continue;
                String value;
                // A non-numeric decimal value makes BigDecimal throw before anything is appended;
                // the catch prints it and the field is dropped from the statement.
                if (DECIMAL_LIST.contains(field.getName())) {
                    String data = (String) field.get(this);
                    if (field.getName().equals("punish_area"))
                        value = toDecimalSql(data, "0");
                    else
                        value = toDecimalSql(data, "NULL");
                } else {
                    value = "'" + escapeSql(field.get(this)) + "'";
                }
                key_sql = key_sql + field.getName() + ",";
                value_sql = value_sql + value + ",";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Drops the trailing comma. This step sits outside the try, so if every field was skipped,
        // substring(0, -1) on the empty string throws StringIndexOutOfBoundsException to the
        // caller.
        key_sql = key_sql.substring(0, key_sql.length()-1);
        value_sql = value_sql.substring(0, value_sql.length()-1);
        String sql = "INSERT INTO declares_upload (" + key_sql + ") values (" + value_sql + ")";
        return sql;
    }

    public String createUpdateSqlCommand() {
        String update_set_value = "";
        for (Field field : DeclareUpload.class.getFields()) {
            try {
                if (field.getName().equals("$change"))
                    continue;
                if (field.getName().equals("serialVersionUID"))
                    continue;
                if (field.getName().startsWith("DCL_DCLNAM"))
                    continue;
                // SERIAL_NO is kept out of the SET list, so an update never changes it.
                if (field.getName().equals("SERIAL_NO"))
                    continue;
                if (field.get(this) == null)
                    continue;
                String value;
                if (DECIMAL_LIST.contains(field.getName())) {
                    String data = (String) field.get(this);
                    // Unlike the insert, an empty punish_area becomes NULL here.
                    value = toDecimalSql(data, "NULL");
                } else {
                    value = "'" + escapeSql(field.get(this)) + "'";
                }
                update_set_value = update_set_value + field.getName() + "=" + value + ",";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        update_set_value = update_set_value.substring(0, update_set_value.length()-1);

        // Rows are found by these ten fields. escapeSql turns a null into the text null, so a null
        // key matches only rows holding that literal text.
        String where = "SYY='" + escapeSql(SYY) + "' and SPP='" + escapeSql(SPP) + "' and PT_ID='" + escapeSql(PT_ID) + "' and EID='" + escapeSql(EID) + "'" +
                " and DCL_PSTID='" + escapeSql(DCL_PSTID) + "' and DCL_OPID='" + escapeSql(DCL_OPID) + "' and DCL_LNDNO='" + escapeSql(DCL_LNDNO) + "'" +
                " and DCL_LNDNO7='" + escapeSql(DCL_LNDNO7) + "' and CREATETIME='" + escapeSql(CREATETIME) + "' and DCL_TYPE='" + escapeSql(DCL_TYPE) + "'";
        String sql = "update declares_upload set " + update_set_value + " where " + where;
        return sql;
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(Object value) {
        // String.valueOf turns null into the four letters null, which callers then quote like any
        // other text.
        return String.valueOf(value).replace("'", "''");
    }

    // Writes a decimal value as a plain numeric literal, or the given default when empty
    private static String toDecimalSql(String data, String empty) {
        // Length is checked before trimming, so whitespace-only text is not treated as empty; trim
        // then gives "", which BigDecimal rejects, and the field is dropped. Example: " 12.50 "
        // becomes 12.50 and "1E+3" becomes 1000.
        if (data.length() <= 0)
            return empty;
        return new BigDecimal(data.trim()).toPlainString();
    }

}
