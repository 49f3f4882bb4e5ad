/*
 * Holds one uploaded declaration record as public String fields and turns chosen fields into
 * display text. A caller gets the ordered Field list from getCornDisplayFields, then calls
 * getDisplayData on a record for each Field. That method formats some fields through lookup tables
 * in MainData, masks identifiers, or reads the raw value by reflection. getNote separately builds
 * a summary text from gis_effect, area and type1_name.
 */
package tw.selnevio.mm.declmobile.database;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tw.selnevio.mm.declmobile.data.MainData;

public class DeclareUpload2 implements Serializable {
    public String PT_ID;
    public String Area2;
    public String Area3;
    public String lndusea;
    public String area;
    public String Type2_name;
    public String Type3_name;
    public String type1_name;
    public String Type2;
    public String Type3;
    public String type1;

    public String EID;
    public String DCL_LNDNO123;
    public String SECTIONNAME;
    public String DCL_PSTID;
    public String DCL_DCLNAM;
    public String RITNAM;
    public String DCL_DCLNAM_FULL;
    public String RITNAM_FULL;
    public String DCL_LNDNO;
    public String DCL_LNDNO4;
    public String DCL_LNDNO7;
    public String DD;
    public String GDD;
    public String GDD2;
    public String CHGA1;
    public String DCL_CHGCD1;
    public String DCL_CHGA1;
    public String DCL_OPID;
    public String RES;
    public String RES_DCP;
    public String RES_OTHER;
    public String DCL_DCLDTA;
    public String gis_effect;

    public String SYY;
    public String SPP;
    public String rndchk_syy;
    public String rndchk_spp;
    public String cgp1;
    public String cgp2;

    public String is_rndchk;
    public String DCL_LNDCHRA;
    public String DCL_LNDAREA;
    public String NUM;

    /**
     * Any exception inside the switch is caught, and whatever str held at that moment is returned,
     * usually "". Fields without a case return their raw value, which can be null.
     */
    public String getDisplayData(Field f) {
        String str = "";
        try {
            String fieldName = f.getName();
            switch (fieldName) {
                case "EID":
                    // The first three characters of EID are kept, and the town name is appended by
                    // looking up the table for the first character and then the three-character
                    // code. For example "ABC9" gives "ABC " plus TownData.get("A").get("ABC"). If
                    // that lookup throws, str stays as the bare code.
                    str = EID.substring(0, 3);
                    str = str + " " + MainData.TownData.get(str.substring(0, 1)).get(str);
                    break;
                case "DCL_LNDNO123":
                    str = DCL_LNDNO123 + " " + SECTIONNAME;
                    break;
                case "RES":
                    str = MainData.RES_CORN.get(RES);
                    break;
                case "DCL_CHGCD1":
                    str = MainData.CropData.get(DCL_CHGCD1);
                    break;
                case "DCL_PSTID":
                    // Only indices 3–4 and everything from index 8 are kept, so "A123456789"
                    // becomes "***34***89". Values shorter than 8 characters throw, and the method
                    // returns "".
                    str = "***" + DCL_PSTID.substring(3, 5) + "***" + DCL_PSTID.substring(8);
                    break;
                case "DCL_OPID":
                    str = "***" + DCL_OPID.substring(3, 5) + "***" + DCL_OPID.substring(8);
                    break;
                case "cgp1":
                    // Only the text before the first space is shown, so "abc def" shows as "abc".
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
     * Field names in top-to-bottom display order. Each name must match a public field exactly,
     * including case, or getCornDisplayFields drops it.
     */
    private static List<String> cornDisplayVars = new ArrayList<>();

    static {
        //顯示版面上下順序
        cornDisplayVars.add("SYY");
        cornDisplayVars.add("SPP");
        cornDisplayVars.add("rndchk_syy");
        cornDisplayVars.add("rndchk_spp");
        cornDisplayVars.add("cgp1");
        cornDisplayVars.add("cgp2");
        cornDisplayVars.add("is_rndchk");

        cornDisplayVars.add("EID");
        cornDisplayVars.add("DCL_PSTID");
        cornDisplayVars.add("DCL_DCLNAM");
        cornDisplayVars.add("DCL_DCLDTA");
        cornDisplayVars.add("DCL_LNDNO123");
        cornDisplayVars.add("DCL_LNDNO4");
        cornDisplayVars.add("DCL_LNDNO7");
        cornDisplayVars.add("RITNAM");

        cornDisplayVars.add("DD");
        cornDisplayVars.add("lndusea");

        cornDisplayVars.add("GDD");
        cornDisplayVars.add("GDD2");
        cornDisplayVars.add("CHGA1");
        cornDisplayVars.add("DCL_CHGCD1");
        cornDisplayVars.add("DCL_CHGA1");

        cornDisplayVars.add("RES");
        cornDisplayVars.add("RES_DCP");
        cornDisplayVars.add("RES_OTHER");

        cornDisplayVars.add("DCL_LNDCHRA");
        cornDisplayVars.add("DCL_LNDAREA");
    }

    /**
     * Each listed name is resolved with getField and the list order is kept. A name with no
     * matching public field is logged and skipped, so the result can be shorter than the name
     * list.
     */
    public static List<Field> getCornDisplayFields() {
        List<Field> fields = new ArrayList<>();
        for (String f : cornDisplayVars) {
            try {
                Field field = DeclareUpload2.class.getField(f);
                fields.add(field);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return fields;
    }

    /**
     * gis_effect must not be null, because switching on a null String throws NullPointerException.
     * The values "1", "2" and "3" each pick a label; any other value yields "無".
     */
    public static String getNote(DeclareUpload2 upload) {
        String gisEffectStr = "";
        switch (upload.gis_effect) {
            case "1":
                gisEffectStr = "合格\n";
                break;
            case "2":
                gisEffectStr = "部分合格\n";
                break;
            case "3":
                gisEffectStr = "不合格\n";
                break;
        }
        String noteStr = "";
        if (!gisEffectStr.equals("")) {
            noteStr = gisEffectStr + "建議面積:\n";
            // The area text is appended as written only when it parses above zero. "12.5" is
            // appended, while "0", "" or "abc" leave the line empty.
            float areaF = string2Float(upload.area);
            noteStr += (areaF > 0) ? upload.area : "";
            noteStr += "\n原因為:" + upload.type1_name;
        } else {
            noteStr = "無";
        }

        return noteStr;
    }

    /**
     * Null, empty or unparsable text all return 0, the same as a real zero.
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
