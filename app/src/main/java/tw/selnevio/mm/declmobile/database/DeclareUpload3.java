/*
 * Holds one declaration record as public String fields and formats the fields listed in
 * rendDisplayVars for display. A caller takes the ordered Field list from getRentDisplayFields and
 * passes each Field to getDisplayData on a record. That method applies per-field formatting,
 * masking or lookups, and otherwise reads the raw value by reflection. getNote here builds no
 * text.
 */
package tw.selnevio.mm.declmobile.database;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tw.selnevio.mm.declmobile.data.MainData;

public class DeclareUpload3 implements Serializable {
    public String EID;
    public String DCL_PSTID;
    public String DCL_LNDNO4;
    public String NUM;
    public String DCL_LNDNO123;
    public String SYY;
    public String SPP;
    public String cgp1;
    public String cgp2;
    public String PT_ID;
    public String choice_n;
    public String choice;
    public String rest_n;
    public String rest;
    public String reason;
    public String rmk;
    public String lndusea;
    public String lndara;
    public String lndarea;
    public String lnd72;
    public String lnd72_n;
    public String chgcd;
    public String chgcd_n;
    public String chga;
    public String dcl_chgcd;
    public String dcl_chgcd_n;
    public String dcl_chga;
    public String dcl_opnam;
    public String dcl_opid;
    public String dcl_pstnam;
    public String ryear;
    public String rsyypp; //租期起日(民國年-月)
    public String reyypp; //租期訖日(民國年-月)
    public String safety_check; //是否通過安檢
    public String dcl_lndno123_n;
    public String pass;


    /**
     * Exceptions are caught and the current str is returned, usually "". Fields without a case
     * return the raw value, which may be null.
     */
    public String getDisplayData(Field f) {
        String str = "";
        try {
            String fieldName = f.getName();
            switch (fieldName) {
                case "EID":
                    str = EID.substring(0, 3);
                    str = str + " " + MainData.TownData.get(str.substring(0, 1)).get(str);
                    break;
                case "DCL_LNDNO123":
                    // The section name comes from MainData.AllSectionData keyed by the full
                    // DCL_LNDNO123 value, so a missing key appends "null".
                    str = DCL_LNDNO123 + " " + MainData.AllSectionData.get(DCL_LNDNO123);
                    break;
                case "rsyypp":
                case "reyypp":
                    str = (String) f.get(this);
                    // A hyphen is inserted after the third character, so "11205" becomes "112-05".
                    // Shorter values are shown unchanged. A null value returns null, because str
                    // is already assigned when length() throws.
                    if (str.length() >= 4)
                        str = str.substring(0, 3) + "-" + str.substring(3);
                    break;
                case "safety_check":
                    // "1" shows as "是" and "0" as "否"; any other value shows as "". A null value
                    // also ends as "" through the caught exception.
                    if (!safety_check.equals("")) {
                        if (safety_check.equals("1")) {
                            str = "是";
                        } else if (safety_check.equals("0")) {
                            str = "否";
                        }
                    }
                    break;
                case "DCL_PSTID":
                    str = "***" + DCL_PSTID.substring(3, 5) + "***" + DCL_PSTID.substring(8);
                    break;
                case "dcl_opid":
                    // Same masking as DCL_PSTID: "A123456789" becomes "***34***89".
                    str = "***" + dcl_opid.substring(3, 5) + "***" + dcl_opid.substring(8);
                    break;
                case "cgp1":
                    String[] cgp1a = cgp1.split(" ");
                    str = cgp1a[0];
                    break;
                case "cgp2":
                    String[] cgp2a = cgp2.split(" ");
                    str = cgp2a[0];
                    break;
                default:
                    str = (String) f.get(this);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return str;
    }

    /**
     * Field names in display order. getRentDisplayFields resolves them by exact, case-sensitive
     * name.
     */
    private static List<String> rendDisplayVars = new ArrayList<>();

    static {
        rendDisplayVars.add("SYY");
        rendDisplayVars.add("SPP");
        rendDisplayVars.add("cgp1");
        rendDisplayVars.add("cgp2");
        rendDisplayVars.add("EID");
        rendDisplayVars.add("DCL_LNDNO123");
        rendDisplayVars.add("DCL_LNDNO4");

        rendDisplayVars.add("dcl_opnam");
        rendDisplayVars.add("dcl_opid");
        rendDisplayVars.add("dcl_pstnam");
        rendDisplayVars.add("DCL_PSTID");
        rendDisplayVars.add("rsyypp");
        rendDisplayVars.add("ryear");
        rendDisplayVars.add("reyypp");
        rendDisplayVars.add("lnd72_n");
        rendDisplayVars.add("rest_n");
        rendDisplayVars.add("choice_n");
        rendDisplayVars.add("chgcd_n");
        rendDisplayVars.add("chga");
        rendDisplayVars.add("dcl_chga");
        rendDisplayVars.add("pass");
        rendDisplayVars.add("reason");
        rendDisplayVars.add("rmk");
    }

    /**
     * Names with no matching public field are logged and skipped, and the remaining fields keep
     * the list order. A new list is built on each call.
     */
    public static List<Field> getRentDisplayFields() {
        List<Field> fields = new ArrayList<>();
        for (String f : rendDisplayVars) {
            try {
                Field field = DeclareUpload3.class.getField(f);
                fields.add(field);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return fields;
    }

    /**
     * Always returns an empty string whatever the record holds.
     */
    public static String getNote(DeclareUpload3 upload) {
        String noteStr = "";

        return noteStr;
    }

    /**
     * Null, empty or unparsable text returns 0.
     */
    private static float string2Float(final String str) {
        float f = 0;
        if ((null != str) && !str.equals("")) {
            try {
                f = Float.parseFloat(str);
            } catch (Exception ignored) {
            }
        }
        return f;
    }
}
