/*
 * Holds one declaration record as public String fields and formats those named in
 * transferReplantDisplayVars for display. A caller gets the ordered Field list from
 * getTransferReplantDisplayFields and asks a record for each field's text through getDisplayData.
 * That method substitutes lookup names, masks the id, or reads the raw value by reflection.
 * getNote returns no text.
 */
package tw.selnevio.mm.declmobile.database;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tw.selnevio.mm.declmobile.data.MainData;

public class DeclareUpload4 implements Serializable {
    public String EID;
    public String DCL_PSTID;
    public String DCL_DCLNAM;
    public String DCL_DCLNAM_FULL;
    public String DCL_DCLDTA;
    public String DCL_LNDNO123;
    public String SECTIONNAME;
    public String DCL_LNDNO4;
    public String DCL_LNDNO7;
    public String DCL_OPID;
    public String DCL_KIND;

    public String SYY;
    public String SPP;
    public String RNDCHK_SYY;
    public String RNDCHK_SPP;
    public String cgp1;
    public String cgp2;

    public String IS_RNDCHK;
    public String PT_ID;
    public String MEASURES;//移轉栽培措施
    public String AREA;//移轉驗區面積
    public String RES_STATUS;//補植後狀況
    public String RITNAM;
    public String RITNAM_FULL;
    public String DD;//應植期限
    public String GDD;//實際栽培日期
    public String GDD2;//植期大格
    public String CROP;//補植作物別代碼
    public String CROP_N;//補植作物別名稱
    public String MEASURES_N;//補植栽培措施
    public String LNDUSEA;//使用分區
    public String DCL_LNDNO;
    public String NUM;
    public String LND72;//使用地目

    /**
     * Exceptions are caught and the current str is returned, usually "". Fields without a case
     * return their raw value, which may be null.
     */
    public String getDisplayData(Field f) {
        String str = "";
        try {
            String fieldName = f.getName();
            switch (fieldName) {
                case "EID":
                    str = EID.substring(0, 3);
                    // If the town lookup throws, the result is just the three-character code taken
                    // from EID.
                    str = str + " " + MainData.TownData.get(str.substring(0, 1)).get(str);
                    break;
                case "DCL_LNDNO123":
                    // A section code missing from AllSectionData shows as the code followed by
                    // "null".
                    str = DCL_LNDNO123 + " " + MainData.AllSectionData.get(DCL_LNDNO123);
                    break;
                case "DCL_PSTID":
                    // Keeps indices 3–4 and the tail from index 8, so "A123456789" becomes
                    // "***34***89". Values shorter than 8 characters give "".
                    str = "***" + DCL_PSTID.substring(3, 5) + "***" + DCL_PSTID.substring(8);
                    break;
                case "CROP":
                    // The code fields CROP and MEASURES display their companion name fields,
                    // CROP_N and MEASURES_N, rather than the code itself.
                    str = CROP_N;
                    break;
                case "MEASURES":
                    str = MEASURES_N;
                    break;
                case "cgp1":
                    // Only the text before the first space is shown.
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
     * Field names in top-to-bottom display order. Matching is case-sensitive, so these must follow
     * this class's spellings such as RNDCHK_SYY and IS_RNDCHK.
     */
    private static List<String> transferReplantDisplayVars = new ArrayList<>();

    static {
        //顯示版面上下順序
        transferReplantDisplayVars.add("SYY");
        transferReplantDisplayVars.add("SPP");
        transferReplantDisplayVars.add("RNDCHK_SYY");
        transferReplantDisplayVars.add("RNDCHK_SPP");
        transferReplantDisplayVars.add("cgp1");
        transferReplantDisplayVars.add("cgp2");
        transferReplantDisplayVars.add("IS_RNDCHK");

        transferReplantDisplayVars.add("EID");
        transferReplantDisplayVars.add("DCL_PSTID");
        transferReplantDisplayVars.add("DCL_DCLNAM");
        transferReplantDisplayVars.add("DCL_DCLDTA");
        transferReplantDisplayVars.add("DCL_LNDNO123");
        transferReplantDisplayVars.add("DCL_LNDNO4");
        transferReplantDisplayVars.add("DCL_LNDNO7");
        transferReplantDisplayVars.add("RITNAM");

        transferReplantDisplayVars.add("MEASURES"); //移轉栽培措施
        transferReplantDisplayVars.add("DD");
        transferReplantDisplayVars.add("GDD");
        transferReplantDisplayVars.add("GDD2");
        transferReplantDisplayVars.add("CROP");
        transferReplantDisplayVars.add("AREA");
    }

    /**
     * Unmatched names are logged and skipped, so the returned list keeps the order of the names
     * that resolve.
     */
    public static List<Field> getTransferReplantDisplayFields() {
        List<Field> fields = new ArrayList<>();
        for (String f : transferReplantDisplayVars) {
            try {
                Field field = DeclareUpload4.class.getField(f);
                fields.add(field);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return fields;
    }

    /**
     * Always returns an empty string.
     */
    public static String getNote(DeclareUpload4 upload) {
        String noteStr = "";

        return noteStr;
    }

    /**
     * Null, empty or unparsable text returns 0, which is indistinguishable from a parsed zero.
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
