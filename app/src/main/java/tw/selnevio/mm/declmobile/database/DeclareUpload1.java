/*
 * Holds one declaration row as public String fields and turns it into text for display. getNote
 * builds a review summary, the three static getters return fixed, ordered lists of fields for
 * crop, transfer and replant views, and getDisplayData renders one such field. The lists hold
 * field names that are resolved by reflection, so a caller takes a list and passes each Field with
 * this object to getDisplayData. Codes for town, result and rehabilitation are turned into names
 * through lookups in MainData, and ID fields are masked.
 */
package tw.selnevio.mm.declmobile.database;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tw.selnevio.mm.declmobile.data.MainData;

public class DeclareUpload1 implements Serializable {

    public String SYY;
    public String SPP;
    public String PT_ID;
    public String EID;
    public String DCL_PSTID;
    public String DCL_DCLNAM;
    public String DCL_DCLNAM_FULL;
    public String DCL_DCLDTA;
    public String DCL_LNDNO;
    public String DCL_LNDNO123;
    public String DCL_LNDNO4;
    public String DCL_LNDNO7;

    public String SECTIONNAME;

    public String RCEARA;
    public String DCL_RCEARA;

    public String RCEARA2;
    public String DCL_RCEARA2;

    public String RCEARA3;
    public String DCL_RCEARA3;

    public String DCL_LNDCHRA;
    public String DCL_LNDAREA;

    public String CHGA1;
    public String DCL_CHGA1;

    public String CHGA2;
    public String DCL_CHGA2;

    public String CHGA3;
    public String DCL_CHGA3;

    public String DCL_OPID;

    public String rpaya;
    public String dcl_rpaya;

    public String DD;
    public String GDD;
    public String GDD2;

    public String RES;
    public String RES_DCP;

    public String RITNAM;
    public String RITNAM_FULL;
    public String NUM;

    public String CHGCD1;
    public String CROPNAME1;


    public String ORG1;
    public String Type2;
    public String Type3;
    public String Area2;
    public String Area3;

    public String ORG1_O;
    public String ORG2_O;
    public String ORG3_O;



    public String CHGCD2;
    public String CROPNAME2;
    public String ORG2;

    public String CHGCD3;
    public String CROPNAME3;
    public String ORG3;

    public String area;

    public String DCL_CHGCD1;
    public String CROPNAME11;
    public String DCL_CHGCD2;
    public String CROPNAME22;
    public String DCL_CHGCD3;
    public String CROPNAME33;

    public String crf;
    public String crfa;

    public String SAFETY_CHECK;
    public String RICE_RES;
    public String RICE_RES_DCP;
    public String RICE_RES_OTHER;

    public String gis_effect;  //G_審核結果
    public String LND72;
    public String chgcd1_type;
    public String lndusea;
    public String type1;
    public String type1_name;
    public String Type2_name;
    public String Type3_name;

    public String Area4;

    /**
     * gis_effect picks the heading: 1, 2 and 3 give 合格, 部分合格 and 不合格, and any other value gives 無
     * alone. A null gis_effect makes the String switch throw NullPointerException, which is not
     * caught here.
     */
    public static String getNote(DeclareUpload1 declare_real) {
        String note = "";
        switch (declare_real.gis_effect) {
            case "1":
                note = "合格\n";
                break;
            case "2":
                note = "部分合格\n";
                break;
            case "3":
                note = "不合格\n";
                break;
        }
        if (!note.equals("")) {
            note = note + "建議面積:\n";
            // Each area is shown with its label only when it parses above zero. With area "1.5",
            // Area2 "" and Area3 "0", only (稉)1.5 is added; labels follow one another with no
            // separator.
            float area = string2Float(declare_real.area);
            float area2 = string2Float(declare_real.Area2);
            float area3 = string2Float(declare_real.Area3);
            note = note + (area>0?"(稉)" + declare_real.area:"");
            note = note + (area2>0?"(秈)" + declare_real.Area2:"");
            note = note + (area3>0?"(糯)" + declare_real.Area3:"");
            // The three reason names are joined with spaces, and a null name prints as null.
            note = note + "\n原因為:" + declare_real.type1_name + " " + declare_real.Type2_name + " " + declare_real.Type3_name;
        } else {
            note = "無";
        }
        return note;
    }

    /**
     * Returns 0 for null, empty or unparsable text, so callers cannot tell those cases apart from
     * a real zero.
     */
    private static float string2Float(String value) {
        float f = 0;
        try {
            if (value==null || value.equals(""))
                return 0;
            f = Float.parseFloat(value);
        } catch (Exception e) {
        }
        return f;
    }

    /**
     * Order here is the order returned by getTransferDisplayFields. Each entry must be the exact
     * name of a public field, or the getter prints the lookup error and leaves that entry out.
     */
    private static List<String> transferDisplayVars = new ArrayList<String>();
    static {
        transferDisplayVars.add("SYY");
        transferDisplayVars.add("SPP");
        transferDisplayVars.add("EID");
        transferDisplayVars.add("DCL_PSTID");
        transferDisplayVars.add("DCL_DCLNAM");
        transferDisplayVars.add("DCL_DCLDTA");
        transferDisplayVars.add("DCL_LNDNO123");
        transferDisplayVars.add("DCL_LNDNO4");
        transferDisplayVars.add("DCL_LNDNO7");
        transferDisplayVars.add("RITNAM");
        transferDisplayVars.add("DD");
        transferDisplayVars.add("GDD");
        transferDisplayVars.add("GDD2");
        transferDisplayVars.add("CHGCD1");
        transferDisplayVars.add("ORG1_O");
        transferDisplayVars.add("CHGA1");
        transferDisplayVars.add("CHGCD2");
        transferDisplayVars.add("ORG2_O");
        transferDisplayVars.add("CHGA2");
        transferDisplayVars.add("CHGCD3");
        transferDisplayVars.add("ORG3_O");
        transferDisplayVars.add("CHGA3");
    }

    /**
     * Shares its first thirteen names with the other two lists, then adds the RCEARA pairs, the
     * rpaya pair, lndusea and the rice and safety fields.
     */
    private static List<String> cropDisplayVars = new ArrayList<String>();
    static {
        cropDisplayVars.add("SYY");
        cropDisplayVars.add("SPP");
        cropDisplayVars.add("EID");
        cropDisplayVars.add("DCL_PSTID");
        cropDisplayVars.add("DCL_DCLNAM");
        cropDisplayVars.add("DCL_DCLDTA");
        cropDisplayVars.add("DCL_LNDNO123");
        cropDisplayVars.add("DCL_LNDNO4");
        cropDisplayVars.add("DCL_LNDNO7");
        cropDisplayVars.add("RITNAM");
        cropDisplayVars.add("DD");
        cropDisplayVars.add("GDD");
        cropDisplayVars.add("GDD2");
        cropDisplayVars.add("RCEARA");
        cropDisplayVars.add("DCL_RCEARA");
        cropDisplayVars.add("RCEARA2");
        cropDisplayVars.add("DCL_RCEARA2");
        cropDisplayVars.add("RCEARA3");
        cropDisplayVars.add("DCL_RCEARA3");
        cropDisplayVars.add("rpaya");
        cropDisplayVars.add("dcl_rpaya");
        cropDisplayVars.add("lndusea");
        cropDisplayVars.add("RICE_RES");
        cropDisplayVars.add("RICE_RES_DCP");
        cropDisplayVars.add("RICE_RES_OTHER");
        cropDisplayVars.add("SAFETY_CHECK");
    }

    /**
     * Has the same thirteen leading names, then crf and crfa.
     */
    private static List<String> replantDisplayVars = new ArrayList<String>();
    static {
        replantDisplayVars.add("SYY");
        replantDisplayVars.add("SPP");
        replantDisplayVars.add("EID");
        replantDisplayVars.add("DCL_PSTID");
        replantDisplayVars.add("DCL_DCLNAM");
        replantDisplayVars.add("DCL_DCLDTA");
        replantDisplayVars.add("DCL_LNDNO123");
        replantDisplayVars.add("DCL_LNDNO4");
        replantDisplayVars.add("DCL_LNDNO7");
        replantDisplayVars.add("RITNAM");
        replantDisplayVars.add("DD");
        replantDisplayVars.add("GDD");
        replantDisplayVars.add("GDD2");
        replantDisplayVars.add("crf");
        replantDisplayVars.add("crfa");
    }

    /**
     * Builds a new list on each call and resolves names with getField, which sees only public
     * fields.
     */
    public static List<Field> getCropDisplayFields() {
        List<Field> list = new ArrayList<Field>();
        for (String data : cropDisplayVars) {
            try {
                Field field = DeclareUpload1.class.getField(data);
                list.add(field);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Uses the same lookup as getCropDisplayFields, over the transfer names.
     */
    public static List<Field> getTransferDisplayFields() {
        List<Field> list = new ArrayList<Field>();
        for (String data : transferDisplayVars) {
            try {
                Field field = DeclareUpload1.class.getField(data);
                list.add(field);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Uses the same lookup as getCropDisplayFields, over the replant names.
     */
    public static List<Field> getReplantDisplayFields() {
        List<Field> list = new ArrayList<Field>();
        for (String data : replantDisplayVars) {
            try {
                Field field = DeclareUpload1.class.getField(data);
                list.add(field);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Any exception inside is printed, and the value built so far is returned; that value is ""
     * unless a case assigned it before failing.
     */
    public String getDisplayData(Field field) {
        String data = "";
        try {
            switch (field.getName()) {
                case "EID":
                    // Takes the first three characters of EID as the town code and looks up its
                    // name under the code's first character. If EID is shorter than three
                    // characters the result is "", and if the lookup throws it is the bare prefix.
                    data = EID.substring(0,3);
                    data = data + " " + MainData.TownData.get(data.substring(0,1)).get(data);
                    break;
                case "DCL_LNDNO123":
                    // Each code-and-name case joins the code with its companion name field by one
                    // space; a null part prints as null.
                    data = DCL_LNDNO123 + " " + SECTIONNAME;
                    break;
                case "CHGCD1":
                    data = CHGCD1 + " " + CROPNAME1;
                    break;
                case "CHGCD2":
                    data = CHGCD2 + " " + CROPNAME2;
                    break;
                case "CHGCD3":
                    data = CHGCD3 + " " + CROPNAME3;
                    break;
                case "DCL_CHGCD1":
                    data = DCL_CHGCD1 + " " + CROPNAME11;
                    break;
                case "DCL_CHGCD2":
                    data = DCL_CHGCD2 + " " + CROPNAME22;
                    break;
                case "DCL_CHGCD3":
                    data = DCL_CHGCD3 + " " + CROPNAME33;
                    break;
                case "RES":
                    // RES and RICE_RES codes are replaced by their text from MainData, and the
                    // code itself is not shown.
                    data = MainData.RES.get(RES);
                    break;
                case "RICE_RES":
                    data = MainData.RICE_RES.get(RICE_RES);
                    break;
                case "SAFETY_CHECK":
                    // A null SAFETY_CHECK throws here and yields "", and values other than 1 and 0
                    // also leave "".
                    if (!SAFETY_CHECK.equals(""))
                    {
                        if (SAFETY_CHECK.equals("1"))
                            data = "是";
                        else if (SAFETY_CHECK.equals("0"))
                            data = "否";
                    }
                    break;
                case "crf":
                    if (crf != null && !crf.isEmpty())
                    {
                        // crf is first mapped to a group, then its name is read from that group's
                        // table and prefixed with the group's name and a space; if any lookup
                        // throws, the result is "".
                        String group = MainData.RehabilitationNumberGroupMapping.get(crf);
                        String name = MainData.RehabilitationGroupData.get(group).get(crf);
                        String groupName = MainData.RehabilitationGroupNames.get(group);
                        data = groupName + " " + name;
                    }
                    break;
                case "DCL_PSTID":
                    // Masks the ID, keeping characters four and five and everything from the ninth
                    // on, so ABCDEFGHIJ shows as ***DE***IJ. Values shorter than eight characters
                    // throw and yield "".
                    data = "***" + DCL_PSTID.substring(3,5) + "***" + DCL_PSTID.substring(8);
                    break;
                case "DCL_OPID":
                    // Uses the same masking as DCL_PSTID.
                    data = "***" + DCL_OPID.substring(3,5) + "***" + DCL_OPID.substring(8);
                    break;
                default:
                    // Every other field is returned as stored, so a null field gives null rather
                    // than "".
                    data = (String) field.get(this);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

}
