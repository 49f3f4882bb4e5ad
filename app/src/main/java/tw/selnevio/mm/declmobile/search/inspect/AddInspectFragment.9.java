package tw.selnevio.mm.declmobile.search.inspect;
import android.app.Fragment;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.text.DecimalFormat;
import java.util.Map;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.database.DeclareUpload1;
import tw.selnevio.mm.declmobile.database.DeclareUpload2;
import tw.selnevio.mm.declmobile.database.DeclareUpload4;

public class AddInspectFragment extends Fragment{

    Object data;
    TextView textView_CHGA1_CORN;
    CheckBox checkBox_is_punish_CORN;

    Button button_res_status_transfer;
    EditText editText_DCL_CHGA1;
    EditText editText_DCL_CHGA2;
    EditText editText_DCL_CHGA3;
    Button button_DCL_CHGCD1, button_DCL_CHGCD2, button_DCL_CHGCD3;
    EditText editText_dcl_chgcrfa, editText_dcl_chgcrfa2, editText_dcl_chgcrfa3;
    Button button_crop_group, button_crop_group2, button_crop_group3;
    Button button_dcl_chgcrf, button_dcl_chgcrf2, button_dcl_chgcrf3;
    TextView textView_res_rule_transfer;
    EditText editText_DCL_LNDCHRA_transfer;
    EditText editText_punish_area_transfer;

    Button button_RES_002;

    Button button_RES_DCP_002;
    EditText editText_DCL_LNDCHRA_002;
    EditText editText_RES_OTHER_002;
    EditText editText_DCL_LNDAREA_002;
    EditText editText_DCL_CHGA1_002;

    private void clearResRuleTransfer(){
        textView_res_rule_transfer.setText("");
        textView_res_rule_transfer.setTag(null);
    }

    /**
     * Works out the result rule from the chosen status, the declared areas and the areas the user
     * typed. It shows the rule text and stores the rule key as the view tag, then returns that
     * key.
     */
    private String setResRuleTransfer() {
        Log.e("AddInspectFragment", "setResRuleTransfer");

        DeclareUpload1 declareUpload1 = null;
        DeclareUpload4 declareUpload4 = null;

        if(data instanceof DeclareUpload1)
            declareUpload1 = (DeclareUpload1)data;

        if(data instanceof DeclareUpload4)
            declareUpload4 = (DeclareUpload4)data;

        float punish_area;
        float chga1, chga2, chga3;
        float chga_land;

        if(declareUpload1 != null) {
            chga1 = string2Float(declareUpload1.CHGA1);
            chga2 = string2Float(declareUpload1.CHGA2);
            chga3 = string2Float(declareUpload1.CHGA3);
        }else{
            chga1 = 0;
            chga2 = 0;
            chga3 = 0;
        }

        // A DeclareUpload4 record has a single area, and it is put in the first slot. Slots two
        // and three stay 0 because the DeclareUpload1 branch did not run.
        if(declareUpload4 != null)
            chga1 = string2Float(declareUpload4.AREA);

        float total_chga = chga1 + chga2 + chga3;

        float user_chga1 = string2Float(editText_DCL_CHGA1.getText().toString());
        float user_chga2 = string2Float(editText_DCL_CHGA2.getText().toString());
        float user_chga3 = string2Float(editText_DCL_CHGA3.getText().toString());

        float user_chga_sum = user_chga1 + user_chga2 + user_chga3;

        chga_land = string2Float(editText_DCL_LNDCHRA_transfer.getText().toString());
        punish_area = string2Float(editText_punish_area_transfer.getText().toString());

        // If "ALL" or a requested key is missing from the map, resRule becomes null or this
        // throws. The rule keys used below must therefore exist in MainData.ResRuleData.
        Map<String,String> resRuleData = MainData.ResRuleData.get("ALL");

        // An unmatched status leaves both values empty. That clears the shown rule and also
        // returns an empty tag.
        String resRule="", res_rule_tag="";

        String CHGCD1="",CHGCD2="",CHGCD3="";

        if(declareUpload1 != null) {
            CHGCD1 = declareUpload1.CHGCD1;
            CHGCD2 = declareUpload1.CHGCD2;
            CHGCD3 = declareUpload1.CHGCD3;
        }else if(declareUpload4 != null) {
            CHGCD1 = declareUpload4.CROP;
            CHGCD2 = "";
            CHGCD3 = "";
        }

        // The tag decides both the rule key and the rule text, and it must be set first. A null
        // tag throws here, because only modifyUIStatusByResStatusTransfer checks for null before
        // reaching this switch.
        switch (button_res_status_transfer.getTag().toString()){
            case "A":
                // An empty declared crop code is never counted as a change, so only codes that are
                // filled in are compared with the crop chosen on the matching button.
                if((!CHGCD1.isEmpty() && !CHGCD1.equals(button_DCL_CHGCD1.getTag())) ||
                   (!CHGCD2.isEmpty() && !CHGCD2.equals(button_DCL_CHGCD2.getTag())) ||
                   (!CHGCD3.isEmpty() && !CHGCD3.equals(button_DCL_CHGCD3.getTag()))   ) { //作物別變更
                    resRule = resRuleData.get("B");
                    res_rule_tag = "B";
                }else{
                    resRule = resRuleData.get("A");
                    res_rule_tag = "A";
                }

                break;
            case "B":
            case "P":
            case "Q":
            case "R":
            case "S":
            case "T":
                // An exact float comparison with zero. Any nonzero user-entered area, however
                // small, selects the second rule.
                if(user_chga_sum == 0) {
                    resRule = resRuleData.get("G");
                    res_rule_tag = "G";
                }else{
                    resRule = resRuleData.get("H");
                    res_rule_tag = "H";
                }
                break;
            case "C":
            case "D":
            case "E":
                resRule = resRuleData.get("B");
                res_rule_tag = "B";
                break;
            case "F":
            case "G":
            case "H":
                if(user_chga_sum == 0) {
                    resRule = resRuleData.get("C");
                    res_rule_tag = "C";
                }else{
                    resRule = resRuleData.get("D");
                    res_rule_tag = "D";
                }
                break;
            case "I":
            case "J":
            case "K":
            case "L":
                if(user_chga_sum == 0) {
                    resRule = resRuleData.get("E");
                    res_rule_tag = "E";
                }else{
                    resRule = resRuleData.get("F");
                    res_rule_tag = "F";
                }
                break;
            case "U":
            case "X":
                // The key is built in the fixed order D, F, H, so combinations read like "DF" or
                // "DH". It is empty when no area applies, and that empty key is passed to
                // resRule2String as it is.
                String resRuleKey = "";
                if(punish_area > 0) //違規
                    resRuleKey += "D";

                if(chga_land > 0) //面積變更
                    resRuleKey += "F";

                // This is the area still unexplained once penalty, land-character change and
                // user-entered areas are taken out. For example, declared 1.0 minus punish 0.2,
                // land change 0.3 and user sum 0.4 leaves 0.1, so "H" is added. Float sums can
                // leave a small positive remainder, and that also adds "H".
                float humanChange = total_chga - punish_area - chga_land - user_chga_sum;

                if(humanChange > 0) //人工
                    resRuleKey += "H";

                resRule = resRule2String(resRuleKey);
                res_rule_tag = resRuleKey;
                break;
        }

        textView_res_rule_transfer.setText(resRule);
        textView_res_rule_transfer.setTag(res_rule_tag);

        return res_rule_tag;
    }

    /**
     * Turns the area and crop inputs on or off to match the chosen status. For some statuses it
     * also fills in default values first.
     */
    private void modifyUIStatusByResStatusTransfer(){
        Log.e("AddInspectFragment", "modifyUIStatusByResStatusTransfer");

        DeclareUpload1 declareUpload1 = null;
        DeclareUpload4 declareUpload4 = null;

        if(data instanceof DeclareUpload1)
            declareUpload1 = (DeclareUpload1)data;

        if(data instanceof DeclareUpload4)
            declareUpload4 = (DeclareUpload4)data;

        if(button_res_status_transfer.getTag() == null) {
            showHintByResStatusTransfer();
            return;
        }

        boolean enableChgA;
        boolean enableLndChr;
        boolean enablePunish;
        boolean enableCHGCrf;

        switch (button_res_status_transfer.getTag().toString()){
            case "A":
            // Falls through on purpose: "A" and "C" reset the default values and then enable the
            // change-area inputs, like "D" and "E".
            case "C":
                setTransferDefaultValue();
            case "D":
            case "E":
            default:
                enableChgA = true;
                break;
            case "B":
            case "H":
            case "T":
                enableChgA = false;
                break;
        }

        switch (button_res_status_transfer.getTag().toString()){
            case "I":
            case "J":
            case "K":
            case "L":
            case "U":
                enableLndChr = true;
                break;
            default:
                enableLndChr = false;
                break;
        }

        switch (button_res_status_transfer.getTag().toString()){
            case "U":
                enablePunish = true;
                break;
            default:
                enablePunish = false;
                break;
        }

        switch (button_res_status_transfer.getTag().toString()){
            case "F":
            case "G":
                // Falls through to "U", so "F" and "G" seed the crop-area field and then enable
                // the crop pickers just as "U" does.
                setTransferDefaultValue();
            case "U":
                enableCHGCrf = true;
                button_crop_group.setEnabled(true);
                button_dcl_chgcrf.setEnabled(true);
                button_crop_group2.setEnabled(true);
                button_dcl_chgcrf2.setEnabled(true);
                button_crop_group3.setEnabled(true);
                button_dcl_chgcrf3.setEnabled(true);
                break;
            // "X" fills the crop areas from the declared values but locks their text inputs. Only
            // the crop and crop-group buttons stay usable.
            case "X":
                setTransferDefaultValue();
                enableCHGCrf = false;
                button_crop_group.setEnabled(true);
                button_dcl_chgcrf.setEnabled(true);
                button_crop_group2.setEnabled(true);
                button_dcl_chgcrf2.setEnabled(true);
                button_crop_group3.setEnabled(true);
                button_dcl_chgcrf3.setEnabled(true);
                break;
            default:
                // Any other status clears the crop selections as well as disabling them, so no
                // stale crop choice remains.
                enableCHGCrf = false;
                setButtonTextAndTag(button_crop_group, null, null);
                setButtonTextAndTag(button_dcl_chgcrf, null, null);
                setButtonTextAndTag(button_crop_group2, null, null);
                setButtonTextAndTag(button_dcl_chgcrf2, null, null);
                setButtonTextAndTag(button_crop_group3, null, null);
                setButtonTextAndTag(button_dcl_chgcrf3, null, null);
                button_crop_group.setEnabled(false);
                button_dcl_chgcrf.setEnabled(false);
                button_crop_group2.setEnabled(false);
                button_dcl_chgcrf2.setEnabled(false);
                button_crop_group3.setEnabled(false);
                button_dcl_chgcrf3.setEnabled(false);
                break;
        }

        // data is assumed to be a DeclareUpload1 or a DeclareUpload4; any other type throws here.
        // For type "03", statuses "H" and "T" also lock the crop-code buttons, not only "B".
        if((declareUpload1 != null?declareUpload1.chgcd1_type:declareUpload4.DCL_KIND).equals("03")) {
            switch (button_res_status_transfer.getTag().toString()) {
                case "B":
                case "H":
                case "T":
                    button_DCL_CHGCD1.setEnabled(false);
                    button_DCL_CHGCD2.setEnabled(false);
                    button_DCL_CHGCD3.setEnabled(false);
                    break;
                default:
                    button_DCL_CHGCD1.setEnabled(true);
                    button_DCL_CHGCD2.setEnabled(true);
                    button_DCL_CHGCD3.setEnabled(true);
                    break;
            }
        }else{ //作物別不為03
            switch (button_res_status_transfer.getTag().toString()) {
                case "B":
                    button_DCL_CHGCD1.setEnabled(false);
                    button_DCL_CHGCD2.setEnabled(false);
                    button_DCL_CHGCD3.setEnabled(false);
                    break;
                default:
                    button_DCL_CHGCD1.setEnabled(true);
                    button_DCL_CHGCD2.setEnabled(true);
                    button_DCL_CHGCD3.setEnabled(true);
                    break;
            }
        }

        editText_DCL_CHGA1.setEnabled(enableChgA);
        editText_DCL_CHGA2.setEnabled(enableChgA);
        editText_DCL_CHGA3.setEnabled(enableChgA);
        editText_DCL_LNDCHRA_transfer.setEnabled(enableLndChr);
        editText_punish_area_transfer.setEnabled(enablePunish);

        editText_dcl_chgcrfa.setEnabled(enableCHGCrf);
        editText_dcl_chgcrfa2.setEnabled(enableCHGCrf);
        editText_dcl_chgcrfa3.setEnabled(enableCHGCrf);

        //set hint
        showHintByResStatusTransfer();
    }

    /**
     * Fills the area fields with defaults for the current status, reading the tag without a null
     * check. "A" copies the declared areas into the change inputs, and "X" copies them into the
     * crop-area inputs.
     */
    private void setTransferDefaultValue() {

        DeclareUpload1 declareUpload1 = null;
        DeclareUpload4 declareUpload4 = null;

        if(data instanceof DeclareUpload1)
            declareUpload1 = (DeclareUpload1)data;

        if(data instanceof DeclareUpload4)
            declareUpload4 = (DeclareUpload4)data;

        float chga1 = 0, chga2 = 0, chga3 = 0;
        if(declareUpload1 != null){
            chga1 = string2Float(declareUpload1.CHGA1);
            chga2 = string2Float(declareUpload1.CHGA2);
            chga3 = string2Float(declareUpload1.CHGA3);
        }

        if(declareUpload4 != null){
            chga1 = string2Float(declareUpload4.AREA);
        }

        // This pattern drops trailing zeros and keeps up to 6 decimals, so 0.5f is shown as "0.5".
        DecimalFormat df = new DecimalFormat("#.######");

        float default_static = 0, total_decl_chg = 0, chgcrfa = 0;
        float chga1_set, chga2_set, chga3_set, is_change;
        switch (button_res_status_transfer.getTag().toString()){
            case "A":
                // Plain float concatenation is used here, not df, so a value may show as "1.0" or
                // in exponent form.
                editText_DCL_CHGA1.setText(chga1 + "");
                editText_DCL_CHGA2.setText(chga2 + "");
                editText_DCL_CHGA3.setText(chga3 + "");
                break;
            case "X":
                editText_dcl_chgcrfa.setText(df.format(chga1));
                editText_dcl_chgcrfa2.setText(df.format(chga2));
                editText_dcl_chgcrfa3.setText(df.format(chga3));
                break;
            case "G":
            case "F":
                chga1_set = string2Float(editText_DCL_CHGA1.getText().toString());
                chga2_set = string2Float(editText_DCL_CHGA2.getText().toString());
                chga3_set = string2Float(editText_DCL_CHGA3.getText().toString());

                is_change = chga1_set + chga2_set + chga3_set;
                default_static = chga1 + chga2 + chga3;
                // The crop area is the declared total minus what the user already entered as
                // changed. For example, 1.2 minus 0.5 gives 0.7, and this can go negative if more
                // was entered than declared. Only the first crop-area field is written.
                total_decl_chg = default_static - is_change;

                chgcrfa = total_decl_chg;

                editText_dcl_chgcrfa.setText(df.format(chgcrfa));
                break;
        }
    }

    /**
     * Checks the corn inspection input and shows a toast for the first problem found. It returns
     * false to block saving, and data must be a DeclareUpload2.
     */
    private boolean checkCornInputData() {

        DeclareUpload2 declareUpload2 = (DeclareUpload2)data;
        String toastMessage = "";

        //1.檢查是否勘查結果有選取
        if(button_RES_002.getTag() == null || button_RES_002.getTag().equals("")) {
            toastMessage = "請選擇勘查結果";
            Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
            return false;
        }

        //2.檢查各勘查結果資料是否正確
        float user_input_effect;
        switch (button_RES_002.getTag().toString()){
            case "1":
                checkBox_is_punish_CORN.setChecked(false);
                break;
            case "2":
                if(button_RES_DCP_002.getTag() == null || button_RES_DCP_002.getTag().equals("")) {
                    toastMessage = "請選擇原因";
                    Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
                    return false;
                }

                if(button_RES_DCP_002.getTag().equals("建物或其他固定設施") ||
                        button_RES_DCP_002.getTag().equals("交通使用") ||
                        button_RES_DCP_002.getTag().equals("森林使用(雜木,竹林等)") ||
                        button_RES_DCP_002.getTag().equals("草地森林荒地")) {

                    if(editText_DCL_LNDCHRA_002.getText().toString().trim().equals("")){
                        toastMessage = "應輸入勘查之變更面積";
                        Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
                        return false;
                    }

                }
                break;
            case "3":
                if(button_RES_DCP_002.getTag() == null || button_RES_DCP_002.getTag().equals("")) {
                    toastMessage = "請選擇原因";
                    Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
                    return false;
                }

                user_input_effect = string2Float(editText_DCL_CHGA1_002.getText().toString());
                // The approved area has to be strictly between 0 and the declared corn area. An
                // area equal to the declared value is refused.
                if(user_input_effect >= string2Float(textView_CHGA1_CORN.getText().toString()) || user_input_effect <= 0) {
                    toastMessage = "請檢查核定面積";
                    Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
                    return false;
                }

                if(button_RES_DCP_002.getTag().equals("建物或其他固定設施") ||
                        button_RES_DCP_002.getTag().equals("交通使用") ||
                        button_RES_DCP_002.getTag().equals("森林使用(雜木,竹林等)") ||
                        button_RES_DCP_002.getTag().equals("草地森林荒地")) {

                    if(editText_DCL_LNDCHRA_002.getText().toString().trim().equals("")){
                        toastMessage = "應輸入勘查之變更面積";
                        Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
                        return false;
                    }else{
                        float landChrArea = 0;
                        try{
                            // Text that cannot be parsed leaves the value at 0, so the check below
                            // also rejects it.
                            landChrArea = Float.parseFloat(editText_DCL_LNDCHRA_002.getText().toString().trim());
                        }catch (Exception e) {
                        }

                        if (landChrArea <= 0) {
                            toastMessage = "勘查之變更面積必須大於０";
                            Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                }
                break;
        }

        //3.判釋違規選項
        modifyPunishByRES_DCP_002();

        //4.勘查之可耕面積不可小於核定面積
        if(!editText_DCL_LNDAREA_002.getText().toString().trim().equals("")) {
            user_input_effect = string2Float(editText_DCL_CHGA1_002.getText().toString());
            if (string2Float(editText_DCL_LNDAREA_002.getText().toString()) < user_input_effect) {
                toastMessage = "[勘查之可耕面積]應大於等於[核定面積]";
                Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
                return false;
            }
        }

        //5.判斷是否有變更，如有變更，是否有填寫備註。
        if((!declareUpload2.area.equals("") && !editText_DCL_CHGA1_002.getText().toString().equals(declareUpload2.area)) ||
                (!declareUpload2.gis_effect.equals("") && !button_RES_002.getTag().equals(declareUpload2.gis_effect)) ||
                (!declareUpload2.type1_name.equals("") && !button_RES_DCP_002.getTag().equals(declareUpload2.type1_name))) {
            if(editText_RES_OTHER_002.getText().toString().trim().equals("")){
                toastMessage = "請填寫備註";
                Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return true;
    }

    /**
     * Sets the corn inputs for the inspection result. "1" restores the declared area and clears
     * all other inputs, and "2" forces the approved area to 0.
     */
    private void modifyAreaBy_RES_CORN() {

        if(button_RES_002.getTag() != null) {

            DeclareUpload2 declareUpload2 = (DeclareUpload2) data;

            switch (button_RES_002.getTag().toString()) {
                case "1":
                    editText_DCL_CHGA1_002.setEnabled(false);
                    editText_DCL_CHGA1_002.setText(declareUpload2.CHGA1);

                    button_RES_DCP_002.setEnabled(false);

                    editText_DCL_LNDCHRA_002.setEnabled(false);
                    editText_DCL_LNDAREA_002.setEnabled(false);

                    checkBox_is_punish_CORN.setChecked(false);

                    editText_RES_OTHER_002.setText("");
                    editText_DCL_LNDCHRA_002.setText("");
                    editText_DCL_LNDAREA_002.setText("");
                    setButtonTextAndTag(button_RES_DCP_002, MainData.RES_DCP_002, null);
                    break;
                case "2":

                    editText_DCL_CHGA1_002.setEnabled(false);
                    editText_DCL_CHGA1_002.setText("0");

                    button_RES_DCP_002.setEnabled(true);

                    editText_RES_OTHER_002.setEnabled(true);

                    editText_DCL_LNDCHRA_002.setEnabled(true);
                    editText_DCL_LNDAREA_002.setEnabled(true);
                    break;
                case "3":
                    editText_DCL_CHGA1_002.setEnabled(true);

                    button_RES_DCP_002.setEnabled(true);

                    editText_RES_OTHER_002.setEnabled(true);

                    editText_DCL_LNDCHRA_002.setEnabled(true);
                    editText_DCL_LNDAREA_002.setEnabled(true);
                    break;
            }
        }

        // This runs even when no result is selected, so the punishment state always follows the
        // current inputs.
        modifyPunishByRES_DCP_002();

    }


}
