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
import tw.selnevio.mm.declmobile.database.DeclareUpload3;

public class AddInspectFragment extends Fragment {
    Button button_RES_002;
    Button button_RES_DCP_002;
    CheckBox checkBox_is_punish_CORN;
    EditText editText_crf_res_dcp;          // 複合樣態備註

    Button button_dcl_crf;                  // 核定作物
    Button button_res_status_replant;       // 現地勘查情形
    Button button_r_pass;
    EditText editText_DCL_LNDCHRA_replant;  // 變更面積
    EditText editText_punish_area_replant;  // 歸戶面積
    EditText editText_dcl_crfa;             // 核定面積
    EditText editText_r_reason;

    TextView textView_res_rule_replant;

    EditText editText_DCL_LNDCHRA_rent;
    EditText editText_punish_area_rent;
    EditText editText_r_dcl_chga;
    TextView textView_r_chga;

    /**
     * This holds a DeclareUpload1 for replant checks or a DeclareUpload3 for rent checks. Each
     * method casts it to the type it needs.
     */
    Object data;
    /**
     * Each inspection type carries a fixed number, 1 to 5, reachable through getValue.
     */
    enum dcl_type {
        CROP(1),
        TRANSFER(2),
        CORN(3),
        REPLANT(4),
        RENT(5);
        private int value;
        private dcl_type(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    private void modifyPunishByRES_DCP_002() {
        // The tag text selects the case. A tag value outside "1" to "3" changes nothing, and a
        // null tag throws on toString.
        switch (button_RES_002.getTag().toString()) {
            case "1":
                checkBox_is_punish_CORN.setChecked(false);
                checkBox_is_punish_CORN.setEnabled(false);
                break;
            case "2":
                // Low survival or stunted plants always clear and lock the punish box. Otherwise
                // case "2" forces punishment and case "3" leaves it to the user.
                if (button_RES_DCP_002.getTag().equals("存活率未達 50%") || button_RES_DCP_002.getTag().equals("植株矮小")) {
                    checkBox_is_punish_CORN.setChecked(false);
                    checkBox_is_punish_CORN.setEnabled(false);
                } else {
                    checkBox_is_punish_CORN.setChecked(true);
                    checkBox_is_punish_CORN.setEnabled(false);
                }
                break;
            case "3":
                if (button_RES_DCP_002.getTag().equals("存活率未達 50%") || button_RES_DCP_002.getTag().equals("植株矮小")) {
                    checkBox_is_punish_CORN.setChecked(false);
                    checkBox_is_punish_CORN.setEnabled(false);
                } else {
                    checkBox_is_punish_CORN.setChecked(false);
                    checkBox_is_punish_CORN.setEnabled(true);
                }
                break;


        }
    }

    private boolean checkReplantInputData() {
        boolean result = true;
        Log.e("AddInspectFragment", "checkReplantInputData");

        float _crfa = string2Float(((DeclareUpload1)data).crfa);                               // 申報面積
        float _crf_res_dcp = string2Float(editText_dcl_crfa.getText().toString());              // 核定面積
        float _DCL_LNDCHRA = string2Float(editText_DCL_LNDCHRA_replant.getText().toString());  // 變更面積
        float _punish_area = string2Float(editText_punish_area_replant.getText().toString());  // 懲處面積

        // step.1. 核定面積 - 不大於申報面積、不小於 0
        if (intGrater(_crf_res_dcp, _crfa)) {
            Toast.makeText(getActivity(), "核定面積不可大於申報面積", Toast.LENGTH_LONG).show();
            result = false;
            return result;
        }else if (_crf_res_dcp < 0) {
            Toast.makeText(getActivity(), "核定面積不可小於0", Toast.LENGTH_LONG).show();
            result = false;
            return result;
        }

        // step.2. 變更面積 - 不小於 0
        if (_DCL_LNDCHRA < 0) {
            Toast.makeText(getActivity(),"變更面積不可小於0", Toast.LENGTH_LONG).show();
            result = false;
            return result;
        }

        // step.3. 變更面積 - 不大於(申報面積 - 核定面積)
        if (intGrater(_DCL_LNDCHRA , ( _crfa - _crf_res_dcp))) {
            Toast.makeText(getActivity(),"變更面積不可 大於(申報面積 - 核定面積)", Toast.LENGTH_LONG).show();
            result = false;
            return result;
        }

        // step.4. 懲處面積 - 不大於 申報面積 - 核定面積
        if (intGrater(_punish_area , ( _crfa - _crf_res_dcp))) {
            Toast.makeText(getActivity(),"懲處面積不可超過[申報面積-核定面積]", Toast.LENGTH_LONG).show();
            result = false;
            return result;
        }

        // A missing or empty status tag skips every status check and fails with the selection
        // prompt.
        if (button_res_status_replant.getTag() != null && !button_res_status_replant.getTag().equals("")) {
            // 核定面積 > 0 && 核定作物 = 空 -> 核定作物為必填
            _crf_res_dcp = string2Float(editText_dcl_crfa.getText().toString());
            if ((_crf_res_dcp > 0) &&
                    (button_dcl_crf.getTag() == null || (button_dcl_crf.getTag().equals("")))) {
                Toast.makeText(getActivity(), "請選擇核定作物", Toast.LENGTH_LONG).show();
                result = false;
                return result;
            }
            // 現地勘查情形等於 "A" -> 核定面積 = 申報面積
            if (button_res_status_replant.getTag().toString().equals("A") ) {
                if (!intEqual(_crf_res_dcp, _crfa)) {
                    Toast.makeText(getActivity(), "核定面積必須為申報面積", Toast.LENGTH_LONG).show();
                    result = false;
                    return result;
                }
            } else {
                // 核定面積 - 大於等於 0、小於申報面積
                if (_crf_res_dcp < 0
                        || _crf_res_dcp >= _crfa || intEqual(_crf_res_dcp, _crfa)) {
                    Toast.makeText(getActivity(), "核定面積應大於等於０並 小於申報面積", Toast.LENGTH_LONG).show();
                    result = false;
                    return result;
                }
            }

            // 現地勘查情形等於 "I"、"J"、"K"、"L" -> 變更面積 > 0；等於 "U" -> 變更面積 >= 0
            switch (button_res_status_replant.getTag().toString()) {
                case "I":
                case "J":
                case "K":
                case "L":
                    if (_DCL_LNDCHRA <= 0) {
                        Toast.makeText(getActivity(), "必須有變更面積(大於 0)", Toast.LENGTH_LONG).show();
                        result = false;
                        return result;
                    }
                    break;
                case "U":
                    if (_DCL_LNDCHRA < 0) {
                        Toast.makeText(getActivity(), "變更面積可大於或等於0", Toast.LENGTH_LONG).show();
                        result = false;
                        return result;
                    }
                    break;
            }

            switch (button_res_status_replant.getTag().toString()) {
                case "Q":
                    break;
                case "U":
                    if (intGrater(_punish_area , ( _crfa - _crf_res_dcp))) {
                        Toast.makeText(getActivity(),"懲處面積不可超過[申報面積-核定面積]", Toast.LENGTH_LONG).show();
                        result = false;
                        return result;
                    }

                    break;
                default:
                    // 現地勘查情形不等於 "Q" && 不等於 "U", 懲處面積 = 0
                    if (!(_punish_area == 0)) {
                        Toast.makeText(getActivity(), "不懲處，懲處欄位禁止輸入", Toast.LENGTH_LONG).show();
                        result = false;
                        return result;
                    }
                    break;
            }

            switch (button_res_status_replant.getTag().toString()) {
                case "U":
                    if (editText_crf_res_dcp.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getActivity(), "複合樣態備註不得為空白", Toast.LENGTH_LONG).show();
                        result = false;
                        return result;
                    } else {
                        // A composite case must carry at least one non-zero area among approved,
                        // change and punish.
                        if (_crf_res_dcp == 0 && _DCL_LNDCHRA == 0 && _punish_area == 0) {
                            Toast.makeText(getActivity(), "複合樣態適用於同時有申報不符、勘查不合格、變更使用其中兩種類別以上時，懲處面積、變更面積、核定面積不可皆為0", Toast.LENGTH_LONG).show();
                            result = false;
                            return result;
                        } else {
                            // These comparisons are exact float equality, unlike the rounded
                            // comparisons above.
                            if (_crfa == _DCL_LNDCHRA) {
                                Toast.makeText(getActivity(), "變更面積不可等於申報面積，若整筆為變更面積，應選擇變更使用類，若有多種情形請擇一即可！並善用備註欄位註記。", Toast.LENGTH_LONG).show();
                                result = false;
                                return result;
                            }
                            if (_crfa == _punish_area) {
                                Toast.makeText(getActivity(), "懲處面積不可等於申報面積，若整筆為懲處面積，應選擇申報不符類，若有多種情形請擇一即可！並善用備註欄位註記。", Toast.LENGTH_LONG).show();
                                result = false;
                                return result;
                            }
                        }
                    }
                    break;
            }

        } else {
            Toast.makeText(getActivity(), "請選擇現地勘查情形", Toast.LENGTH_LONG).show();
            result = false;
        }

        return result;
    }

    private void autoUpdateValueReplant() {
        Log.e("AddInspectFragment", "autoUpdateValueReplant");

        float _crfa = string2Float(((DeclareUpload1)data).crfa);                                // 申報面積
        float _crf_res_dcp = string2Float(editText_dcl_crfa.getText().toString());              // 核定面積

        if (button_res_status_replant.getTag() != null && !button_res_status_replant.getTag().equals("")) {
            _crf_res_dcp = string2Float(editText_dcl_crfa.getText().toString());

            // 現地勘查情形等於 "A" : 核定面積 = 申報面積
            if (button_res_status_replant.getTag().toString().equals("A") ) {
                // The approved field is rewritten first, and then re-read. This lets the following
                // steps see the forced value instead of the one read above.
                editText_dcl_crfa.setText("" + _crfa);
                _crf_res_dcp = string2Float(editText_dcl_crfa.getText().toString());
            }

            // 核定面積 = 0 && 現地勘查情形等於 "I"、"J"、"K"、"L", 變更面積 = 申報面積
            switch (button_res_status_replant.getTag().toString()) {
                case "I":
                case "J":
                case "K":
                case "L":
                    // The change area is filled with the whole declared area only when nothing is
                    // approved. When part is approved, the user's value is kept.
                    if (_crf_res_dcp == 0) {
                        editText_DCL_LNDCHRA_replant.setText("" + _crfa);
                    }
                    break;
                case "U":
                    break;
                default:
                    // Statuses other than I/J/K/L/U clear the change area, which matches
                    // checkReplantInputData allowing change area only where it is editable.
                    editText_DCL_LNDCHRA_replant.setText("");
                    break;
            }

            //懲處面積
            switch (button_res_status_replant.getTag().toString()) {
                case "Q":
                    // The subtraction is formatted to at most six decimals, so float noise does
                    // not reach the field. For example, 1.2 - 0.5 shows as "0.7" rather than a
                    // long float tail.
                    DecimalFormat df = new DecimalFormat("#.######");
                    editText_punish_area_replant.setText(df.format(_crfa-_crf_res_dcp));
                    break;
                case "U":
                    break;
                default:
                    // Only "Q" derives a punish area and only "U" leaves it to the user; every
                    // other status empties it. That empty value is what the default branch of the
                    // validation expects as zero.
                    editText_punish_area_replant.setText("");
                    break;
            }
        }
    }

    private void clearResRuleReplant() {
        textView_res_rule_replant.setText("");
        textView_res_rule_replant.setTag(null);
    }

    private String setResRuleReplant() {
        Log.e("AddInspectFragment", "setResRuleReplant");

        float _crfa = string2Float(((DeclareUpload1)data).crfa);                               // 申報面積
        float _crf_res_dcp = string2Float(editText_dcl_crfa.getText().toString());              // 核定面積
        float _DCL_LNDCHRA = string2Float(editText_DCL_LNDCHRA_replant.getText().toString());  // 變更面積
        float _punish_area = string2Float(editText_punish_area_replant.getText().toString());  // 懲處面積

        String result = "";
        String ch = "";
        // Every status except "U" takes its rule text from the "G" table. Within those statuses,
        // the sub-key depends on whether the approved area is exactly zero.
        Map<String, String> tempMap = MainData.ResRuleData.get("G");

        switch (button_res_status_replant.getTag().toString()) {
            case "A":
                result = tempMap.get("A");
                ch = "A";
                break;
            case "I":
            case "J":
            case "K":
            case "L":
                if (_crf_res_dcp == 0) {
                    result = tempMap.get("E");
                    ch = "E";
                } else {
                    result = tempMap.get("F");
                    ch = "F";
                }
                break;
            case "M":
            case "N":
            case "O":
            case "P":
            case "R":
                if (_crf_res_dcp == 0) {
                    result = tempMap.get("G");
                    ch = "G";
                } else {
                    result = tempMap.get("H");
                    ch = "H";
                }
                break;
            case "Q":
                if ((_crf_res_dcp == 0)) {
                    result = tempMap.get("C");
                    ch = "C";
                } else {
                    result = tempMap.get("D");
                    ch = "D";
                }
                break;
            case "U":
                // For composite status "U" the rule code is built from parts in the fixed order D,
                // F, H. D is added when there is punish area, and F when there is change area. H
                // is added when area remains after subtracting punish, change and approved area.
                // Example: declared 1.0, punish 0.2, change 0, approved 0.5 leaves 0.3, giving
                // "DH".
                ch = ch + ((_punish_area > 0) ? "D" : "");
                ch = ch + ((_DCL_LNDCHRA > 0) ? "F" : "");
                ch = ch + (intGrater(_crfa - _punish_area - _DCL_LNDCHRA - _crf_res_dcp, 0) ? "H" : "");
                // Each letter is looked up in the "ALL" rule table rather than the "G" table used
                // for the other statuses.
                result = resRule2String(ch);
                break;
        }

        // The tag keeps the rule code letters and the text keeps the readable rule, so later code
        // can read the code without parsing the display.
        textView_res_rule_replant.setText(result);
        textView_res_rule_replant.setTag(ch);

        return ch;
    }

    private void modifyUIStatusByResStatusReplant() {
        Log.e("AddInspectFragment", "modifyUIStatusByResStatusReplant");
        DeclareUpload1 data = (DeclareUpload1)this.data;
        // 核定面積
        // 變更面積
        // 歸戶面積

        // 現地勘查情形: 不等於 "A" -> 核定面積可編輯
        // 現地勘查情形: 等於 "I"、"J"、"K"、"L"、"U" -> 變更面積可編輯
        // 現地勘查情形: 等於 "U", -> 歸戶面積可編
        boolean enableInputDcl_crf = false;
        boolean enableInputDCL_LNDCHRA = false;
        boolean enableInputInspapl = false;

        // A null status tag leaves the fields' enabled state as it was. The hint is still
        // refreshed below.
        if (button_res_status_replant.getTag() != null) {
            // Only "A" locks the approved area, because autoUpdateValueReplant forces it to equal
            // the declared area.
            if (!button_res_status_replant.getTag().toString().equals("A")) {
                enableInputDcl_crf = true;
            }

            switch (button_res_status_replant.getTag().toString()) {
                case "J":
                case "I":
                case "K":
                case "L":
                case "U":
                    enableInputDCL_LNDCHRA = true;
                    break;
            }

            switch (button_res_status_replant.getTag().toString()) {
                case "U":
                    enableInputInspapl = true;
                    break;
            }

            editText_dcl_crfa.setEnabled(enableInputDcl_crf);
            editText_DCL_LNDCHRA_replant.setEnabled(enableInputDCL_LNDCHRA);
            editText_punish_area_replant.setEnabled(enableInputInspapl);

        }

        // set hint
        showHintByResStatusReplant();
    }

    private boolean checkRentInputData() {
        boolean result = true;
        Log.e("AddInspectFragment", "checkRentInputData");
        DeclareUpload3 data = (DeclareUpload3)this.data;

        // A blank approved area is rejected here. string2Float would otherwise read it as 0 and
        // let it pass the range checks.
        if (editText_r_dcl_chga.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), "核定面積為必填",Toast.LENGTH_LONG).show();
            result = false;
            return result;
        }

        float _chga = string2Float(data.chga);                                                  // 申請面積
        float _r_dcl_chga = string2Float(editText_r_dcl_chga.getText().toString());             // 核定面積
        float _DCL_LNDCHRA = string2Float(editText_DCL_LNDCHRA_rent.getText().toString());      // 變更面積
        float _punish_area = string2Float(editText_punish_area_rent.getText().toString());      // 懲處面積

        // step.1. 核定面積 - 不大於申請面積
        if (_r_dcl_chga > _chga) {
            Toast.makeText(getActivity(), "核定面積不可大於申報面積", Toast.LENGTH_LONG).show();
            result = false;
            return result;
        }

        // step.2. 變更面積 - 不大於(申請面積 - 核定面積)
        if (intGrater(_DCL_LNDCHRA , ( _chga - _r_dcl_chga))) {
            Toast.makeText(getActivity(),"變更面積需小於等於 【申報面積 - 核定面積】", Toast.LENGTH_LONG).show();
            result = false;
            return result;
        }

        // step.3. 懲處面積 - 不大於 申請面積 - 核定面積
        if (intGrater(_punish_area , ( _chga - _r_dcl_chga))) {
            Toast.makeText(getActivity(),"懲處面積需小於等於 【申報面積 - 核定面積】", Toast.LENGTH_LONG).show();
            result = false;
            return result;
        }

        // step.4. 依據是否合格修正 勘查面積 與 變更面積
        if (button_r_pass.getTag() != null && !button_r_pass.getTag().equals("")) {
            // The areas above were read before this call, so the checks below use the values as
            // the user entered them.
            modifyAreaBy_rent_pass();

            switch (button_r_pass.getTag().toString()) {
                case "部分合格":
                case "再生稻":
                    if (_r_dcl_chga < 0) {
                        Toast.makeText(getActivity(),"核定面積需大於0" , Toast.LENGTH_LONG).show();
                        result = false;
                        return result;
                    }
                    break;
                case "合格":
                    // Exact equality is required between approved area and requested area for a
                    // full pass.
                    if (!(_r_dcl_chga == _chga)) {
                        Toast.makeText(getActivity(), "核定面積需等於申報面積" , Toast.LENGTH_LONG).show();
                        result = false;
                        return result;
                    }
                    break;
                case "不合格":
                    if (!(_r_dcl_chga == 0)) {
                        Toast.makeText(getActivity(), "核定面積只能為0" , Toast.LENGTH_LONG).show();
                        result = false;
                        return result;
                    }
                    break;
            }
        } else {
            Toast.makeText(getActivity(), "請選擇勘查結果" , Toast.LENGTH_LONG).show();
            result = false;
            return result;
        }

        // The length limit counts Java chars, so each CJK character counts as one.
        if (editText_r_reason.getText().toString().length() > 50) {
            Toast.makeText(getActivity(), "輸入原因字數不得超過50字", Toast.LENGTH_LONG).show();
            result = false;
            return result;
        }

        return result;
    }

    private void modifyAreaBy_rent_pass() {
        if (button_r_pass.getTag() != null) {
            switch (button_r_pass.getTag().toString()) {
                case "部分合格":
                case "再生稻":
                    editText_r_dcl_chga.setEnabled(true);
                    editText_DCL_LNDCHRA_rent.setEnabled(true);
                    editText_punish_area_rent.setEnabled(true);
                    break;
                case "合格":
                    editText_r_dcl_chga.setEnabled(false);
                    // A full pass copies the displayed requested area into the approved field and
                    // clears change and punish.
                    editText_r_dcl_chga.setText(textView_r_chga.getText());

                    editText_DCL_LNDCHRA_rent.setEnabled(false);
                    editText_DCL_LNDCHRA_rent.setText("");

                    editText_punish_area_rent.setEnabled(false);
                    editText_punish_area_rent.setText("");
                    break;
                case "不合格":
                    editText_r_dcl_chga.setEnabled(false);
                    // A failed inspection fixes the approved area at zero but still allows change
                    // and punish input.
                    editText_r_dcl_chga.setText("0.0000");

                    editText_DCL_LNDCHRA_rent.setEnabled(true);

                    editText_punish_area_rent.setEnabled(true);
                    break;
            }
        }
    }

    private String resRule2String(String resRule) {
        Map<String, Map<String, String>> resRuleData = MainData.ResRuleData;
        char[] charRuleArray = resRule.toCharArray();
        String result = "";

        for (char data: charRuleArray) {
            String chData = String.valueOf(data);

            result = result + (String) resRuleData.get("ALL").get(chData) + ",";
        }

        // An empty rule code yields no separator to strip. Returning early keeps substring from
        // being called with -1.
        if (result.length() == 0) {
            return result;
        }

        // This drops the trailing comma added after the last entry.
        return result.substring(0, result.length() - 1);
    }

    /**
     * Null, empty and unparseable text all become 0. An untouched field therefore passes the "not
     * below 0" checks and counts as zero area.
     */
    private float string2Float(String str) {
        float result = 0;
        if (str != null && !str.equals("")) {
            try {
                result = Float.parseFloat(str);
            } catch (Exception ex) {
            }
        }

        return result;
    }

    /**
     * 浮點數字 依指定小數 - 位後是否相等
     */
    private boolean intEqual(float a, float b, int index) {
        // The scale factor is 10^index. With index 6, both values are rounded to millionths before
        // comparing, which absorbs float noise such as 0.1f + 0.2f against 0.3f.
        float mui_value = (float)Math.pow(10, index);
        return (Math.round(a*mui_value) == Math.round(b*mui_value));
    }

    /**
     * 浮點數字 小數 6 位後是否相等
     */
    private boolean intEqual(float a, float b) {
        // The default precision is six decimal places, the same scale intGrater uses.
        return intEqual(a, b, 6);
    }

    /**
     * 浮點數字 小數 6 位後 a 是否大於 b
     */
    private boolean intGrater(float a, float b) {
        // Both sides are scaled by 10^6 and rounded, so differences below the sixth decimal place
        // do not count as greater. For example, 0.3000001 is not greater than 0.3.
        return Math.round(a*1000000) > Math.round(b*1000000);
    }
}
