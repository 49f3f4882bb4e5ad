package tw.selnevio.mm.declmobile.search.inspect;

import android.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.database.DeclareUpload1;
import tw.selnevio.mm.declmobile.database.DeclareUpload4;

public class AddInspectFragment extends Fragment {

    /** button */
    Button button_RICE_RES;
    Button button_RICE_RES_DCP;
    Button button_SAFETY_CHECK;
    Button button_res_status_transfer;
    Button button_res_status_replant;

    /** EditText */
    EditText editText_RICE_RES_OTHER;
    EditText editText_DCL_LNDAREA;
    EditText editText_DCL_LNDCHRA;
    EditText editText_DCL_RCEARA;
    EditText editText_DCL_RCEARA2;
    EditText editText_DCL_RCEARA3;
    EditText editText_dcl_rpaya;

    /** TextView */
    TextView textView_lndusea;
    TextView textView_RCEARA;
    TextView textView_RCEARA2;
    TextView textView_RCEARA3;
    TextView textView_rpaya;
    TextView textView_res_status_hint_transfer;
    TextView textView_res_status_hint_replant;

    /** CheckBox */
    CheckBox checkBox_is_punish_CROP;

    Object data;
    DecimalFormat decimalFormat;

    /**
     * 依據原因代碼, 顯示說明文字
     */
    private void showHintByResStatusTransfer() {
        TextView resStatusHintTextView = textView_res_status_hint_transfer;
        String text = "";

        // With no tag, text stays empty and the hint and its parent are hidden below.
        if (button_res_status_transfer.getTag() != null) {
            switch (button_res_status_transfer.getTag().toString()) {
                case "B":
                    text = "選擇初勘不合格者，請於造冊前修正為實際勘查情形，否則將無法造冊。";
                    break;
                case "D":
                case "E": {

                    // The D and E hints depend on the record type. If data is neither
                    // DeclareUpload1 nor DeclareUpload4, or the totals differ, no hint is shown.
                    Object data = this.data;
                    if (data instanceof DeclareUpload1) {

                        DeclareUpload1 object = (DeclareUpload1) data;

                        if (object.GDD != null && !object.GDD.trim().isEmpty()) {
                            // Both sides are formatted to four decimals before comparing, so float
                            // noise is ignored. For example, GDD "1.2" against CHGA parts 0.5 +
                            // 0.7 gives "1.2000" on both sides and counts as equal.
                            String DCLGD1_DCLGD2_DCLGD3_total = String.format("%.4f", Float.parseFloat(object.GDD));
                            String CHGA1_CHGA2_CHGA3_total = String.format("%.4f", string2Float(object.CHGA1) + string2Float(object.CHGA2) + string2Float(object.CHGA3));

                            if (DCLGD1_DCLGD2_DCLGD3_total.equals(CHGA1_CHGA2_CHGA3_total)) {
                                // Kinds "01" and "02" point the user to the non-incentive crop
                                // option. Every other kind points to the other-crop option.
                                if (object.chgcd1_type.equals("01") || object.chgcd1_type.equals("02")) {
                                    text = "申報時未扣除面積，應選擇「種植非獎勵作物」";
                                } else {
                                    text = "申報時未扣除面積，應選擇「種植其它作物」";
                                }
                            }
                        }
                    }

                    Object data2 = this.data;
                    if (data2 instanceof DeclareUpload4) {
                        DeclareUpload4 object = (DeclareUpload4) data2;

                        if (object.GDD != null && !object.GDD.trim().isEmpty()) {
                            String DCLGD1_DCLGD2_DCLGD3_total = String.format("%.4f", Float.parseFloat(object.GDD));
                            String CHGA1_CHGA2_CHGA3_total = String.format("%.4f", string2Float(object.AREA));

                            if (DCLGD1_DCLGD2_DCLGD3_total.equals(CHGA1_CHGA2_CHGA3_total)) {
                                if (object.DCL_KIND.equals("01") || object.DCL_KIND.equals("02")) {
                                    text = "申報時未扣除面積，應選擇「種植非獎勵作物」";
                                } else {
                                    text = "申報時未扣除面積，應選擇「種植其它作物」";
                                }
                            }
                        }
                    }
                    break;
                }
                case "U":
                    text = "複合樣態適用於同時申報不符、勘查不合格、變更使用其中兩種類別以上時使用，若僅為同一類別中不同原因多選(如:勘查不合格類別中的施用除草劑及田間管理不善)，請選擇該類別其中一項原因即可，並善用備註欄位註記。";
                    break;
                default:
                    break;
            }
        }

        // The parent ViewGroup is toggled together with the TextView, so the whole hint row
        // disappears when there is no text.
        if (!text.isEmpty()) {
            resStatusHintTextView.setVisibility(View.VISIBLE);
            ((android.view.ViewGroup) resStatusHintTextView.getParent()).setVisibility(View.VISIBLE);

            resStatusHintTextView.setText(text);
        } else {
            resStatusHintTextView.setVisibility(View.GONE);
            ((android.view.ViewGroup) resStatusHintTextView.getParent()).setVisibility(View.GONE);
        }
    }

    private void showHintByResStatusReplant() {
        // A null tag leaves the replant hint exactly as it was. Unlike the transfer hint, it is
        // not hidden.
        if (button_res_status_replant.getTag() != null) {
            TextView resStatusHintTextView = textView_res_status_hint_replant;
            CharSequence text = "";

            switch (button_res_status_replant.getTag().toString()) {
                case "B":
                    resStatusHintTextView.setVisibility(View.VISIBLE);
                    ((android.view.ViewGroup) resStatusHintTextView.getParent()).setVisibility(View.VISIBLE);
                    text = "選擇初勘不合格者，請於造冊前修正為實際勘查情形，否則將無法造冊。";
                    resStatusHintTextView.setText(text);
                    break;
                case "U":
                    resStatusHintTextView.setVisibility(View.VISIBLE);
                    ((android.view.ViewGroup) resStatusHintTextView.getParent()).setVisibility(View.VISIBLE);
                    text = "複合樣態適用於同時申報不符、勘查不合格、變更使用其中兩種類別以上時使用，若僅為同一類別中不同原因多選(如:勘查不合格類別中的施用除草劑及田間管理不善)，請選擇該類別其中一項原因即可，並善用備註欄位註記。";
                    resStatusHintTextView.setText(text);
                    break;
                default:
                    resStatusHintTextView.setVisibility(View.GONE);
                    ((android.view.ViewGroup) resStatusHintTextView.getParent()).setVisibility(View.GONE);
                    resStatusHintTextView.setText("");
                    break;
            }
        }
    }


    /**
     * The switch matches the button's displayed text. Any other text leaves the fields untouched,
     * but updateCropPunish still runs.
     */
    private void modifyAreaBy_RICE_RES() {
        switch (button_RICE_RES.getText().toString()) {
            case "合格":
                // 核定面積皆為申報面積
                editText_DCL_RCEARA.setText(textView_RCEARA.getText());
                editText_DCL_RCEARA2.setText(textView_RCEARA2.getText());
                editText_DCL_RCEARA3.setText(textView_RCEARA3.getText());
                editText_dcl_rpaya.setText(textView_rpaya.getText());

                // 將核定面積unable
                editText_DCL_RCEARA.setEnabled(false);
                editText_DCL_RCEARA2.setEnabled(false);
                editText_DCL_RCEARA3.setEnabled(false);
                editText_dcl_rpaya.setEnabled(false);

                // 【勘查原因】
                setButtonTextAndTag(button_RICE_RES_DCP, MainData.RICE_RES_DCP, null);
                button_RICE_RES_DCP.setEnabled(false);

                setButtonTextAndTag(button_SAFETY_CHECK, MainData.RICE_RES_DCP, null);
                button_SAFETY_CHECK.setEnabled(false);

                checkBox_is_punish_CROP.setChecked(false);
                checkBox_is_punish_CROP.setEnabled(false);

                // The inspection areas are cleared on a pass. Together with the emptiness checks
                // in checkCropInputData, this keeps the area-sum rules from running.
                editText_DCL_LNDCHRA.setText("");
                editText_DCL_LNDAREA.setText("");

                editText_DCL_LNDCHRA.setEnabled(false);
                editText_DCL_LNDAREA.setEnabled(false);
                break;
            case "部分合格":
                // A partial pass unlocks every field but keeps the current values, so the user
                // edits from whatever was shown before.
                editText_DCL_RCEARA.setEnabled(true);
                editText_DCL_RCEARA2.setEnabled(true);
                editText_DCL_RCEARA3.setEnabled(true);
                editText_dcl_rpaya.setEnabled(true);

                button_RICE_RES_DCP.setEnabled(true);
                button_SAFETY_CHECK.setEnabled(true);
                checkBox_is_punish_CROP.setEnabled(true);

                editText_DCL_LNDCHRA.setEnabled(true);
                editText_DCL_LNDAREA.setEnabled(true);
                break;
            case "不合格":
                // A fail forces all four approved areas to "0" and locks them. The reason and
                // inspection areas stay editable.
                editText_DCL_RCEARA.setText("0");
                editText_DCL_RCEARA2.setText("0");
                editText_DCL_RCEARA3.setText("0");
                editText_dcl_rpaya.setText("0");

                editText_DCL_RCEARA.setEnabled(false);
                editText_DCL_RCEARA2.setEnabled(false);
                editText_DCL_RCEARA3.setEnabled(false);
                editText_dcl_rpaya.setEnabled(false);

                button_RICE_RES_DCP.setEnabled(true);
                button_SAFETY_CHECK.setEnabled(true);
                checkBox_is_punish_CROP.setEnabled(true);

                editText_DCL_LNDCHRA.setEnabled(true);
                editText_DCL_LNDAREA.setEnabled(true);
                break;
        }

        // This runs after every branch so the punish state follows the new enabled and checked
        // values.
        updateCropPunish();
    }

    /**
     * Checks run in order and stop at the first failure with a single Toast and false. Moving a
     * check changes which message the user sees first.
     */
    private boolean checkCropInputData() {
        if (button_RICE_RES.getText().toString().equals("部分合格")) {
            // 申報面積
            float declArea1 = string2Float(textView_RCEARA.getText().toString());
            float declArea2 = string2Float(textView_RCEARA2.getText().toString());
            float declArea3 = string2Float(textView_RCEARA3.getText().toString());
            float declArea4 = string2Float(textView_rpaya.getText().toString());
            // 核定面積
            float resultArea1 = string2Float(editText_DCL_RCEARA.getText().toString());
            float resultArea2 = string2Float(editText_DCL_RCEARA2.getText().toString());
            float resultArea3 = string2Float(editText_DCL_RCEARA3.getText().toString());
            float resultArea4 = string2Float(editText_dcl_rpaya.getText().toString());
            float resultAreaTotal = ( resultArea1 + resultArea2 + resultArea3 + resultArea4);
            // The approved total must be strictly below the declared total. For example, declared
            // 1.0 + 0.5 = 1.5: an approved total of 1.5 is rejected and 1.4 passes.
            if(resultAreaTotal >= ( declArea1 + declArea2 + declArea3 + declArea4)){
                Toast.makeText(getActivity(), "核定總面積不得大於等於申報面積", Toast.LENGTH_LONG).show();
                return false;
            }
            // This is reached only when the total is below the declared sum, so it catches an
            // all-zero approval for a partial pass.
            if(resultAreaTotal == 0){
                Toast.makeText(getActivity(), "總面積不得為0", Toast.LENGTH_LONG).show();
                return false;
            }
            // Even with a valid total, each approved field must not exceed its own declared field.
            // For example, declared 1.0 / 0.5 with approved 0 / 0.6 fails here.
            if ((resultArea1 > declArea1 && resultArea1 > 0)
                    || (resultArea2 > declArea2 && resultArea2 > 0)
                    || (resultArea3 > declArea3 && resultArea3 > 0)
                    || (resultArea4 > declArea4 && resultArea4 > 0)
                    ) {
                Toast.makeText(getActivity(), "核定面積有誤，不得大於該項申報面積", Toast.LENGTH_LONG).show();
                return false;
            }
            if ((button_RICE_RES_DCP.getTag() == null || button_RICE_RES_DCP.getTag().equals(""))) {
                Toast.makeText(getActivity(), "部分合格須選擇原因", Toast.LENGTH_LONG).show();
                return false;
            }
        } else if (button_RICE_RES.getText().toString().equals("不合格")) {
            // 不合格時, 需填寫備註
            if (editText_RICE_RES_OTHER.getText().toString().trim().equals("")) {
                Toast.makeText(getActivity(), "請填寫備註", Toast.LENGTH_LONG).show();
                return false;
            }

            float[] data = {
                    string2Float(editText_DCL_RCEARA.getText().toString()),
                    string2Float(editText_DCL_RCEARA2.getText().toString()),
                    string2Float(editText_DCL_RCEARA3.getText().toString())
            };
            // Only the first three approved areas are tested for zero here.
            if (!(data[0] == 0.0f && data[1] == 0.0f && data[2] == 0.0f)) {
                Toast.makeText(getActivity(), "不合格時，核定面積為0", Toast.LENGTH_LONG).show();
                return false;
            }
        }
            /* 需填寫備註 */
        if (button_RICE_RES_DCP.getTag() != null
                && button_RICE_RES_DCP.getTag().equals("其它")
                && editText_RICE_RES_OTHER.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), "請填寫備註", Toast.LENGTH_LONG).show();
            return false;
        }

            /* 勘查原因需填寫勘查用變更面積與勘查用可耕面積 */
        List<String> DCPList = new ArrayList<>();
        DCPList.add("果樹、苗木等長期作物");
        DCPList.add("建物或其他固定設施");
        DCPList.add("交通使用");
        DCPList.add("森林、竹林");

        /* 勘查原因需填寫勘查用變更面積與勘查用可耕面積 */
        if (button_RICE_RES_DCP.getTag() != null && DCPList.contains(button_RICE_RES_DCP.getTag())) {
            // 勘查用變更面積與勘查用可耕面積，勘查原因有選該欄位，皆須填寫
            if ((editText_DCL_LNDCHRA.getText().toString().trim().equals(""))
                    || (editText_DCL_LNDAREA.getText().toString().trim().equals(""))) {

                Toast.makeText(getActivity(), "請填寫勘查用變更面積、勘查用可耕面積", Toast.LENGTH_LONG).show();
                return false;
            }

            float reason_ForestLandCHNG = 0;

            // A failed parse leaves the value at 0, which the next check rejects.
            try {
                reason_ForestLandCHNG = Float.parseFloat(editText_DCL_LNDCHRA.getText().toString().trim());
            } catch (Exception e) {
            }

            if (reason_ForestLandCHNG <= 0) {
                Toast.makeText(getActivity(), "勘查之變更面積必須大於０", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        /* 勘查用變更面積與勘查用可耕面積欄位填寫時, 相加須等於權利面積 */
        if (!editText_DCL_LNDCHRA.getText().toString().trim().equals("")
                && !editText_DCL_LNDAREA.getText().toString().trim().equals("")) {

            // The flag starts true, so if any of the three values fails to parse, the sum rule is
            // not enforced.
            boolean rightsFarmAreaRule = true;
            try {
                float editText_DCL_LNDCHRA_value = Float.parseFloat(editText_DCL_LNDCHRA.getText().toString().trim());
                float editText_DCL_LNDAREA_value = Float.parseFloat(editText_DCL_LNDAREA.getText().toString().trim());
                float textView_lndusea_value = Float.parseFloat(textView_lndusea.getText().toString().trim());

                // Both sides go through decimalFormat first, so values that agree once formatted
                // count as equal despite float rounding.
                if (!decimalFormat.format(textView_lndusea_value).equals(decimalFormat.format(editText_DCL_LNDCHRA_value + editText_DCL_LNDAREA_value))) {
                    Toast.makeText(getActivity(), "勘查之變更面積, 勘查之可耕面積相加不等於權利面積", Toast.LENGTH_LONG).show();
                    rightsFarmAreaRule = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!rightsFarmAreaRule) {
                return false;
            }

            /* 勘查用可耕面積, 不得小於勘查用核定面積總和 */
            boolean checkSeedingArea = true;

            try {
                float editText_DCL_LNDAREA_value = string2Float(editText_DCL_LNDAREA.getText().toString().trim());
                float editText_DCL_RCEARA_value = string2Float(editText_DCL_RCEARA.getText().toString());
                float editText_DCL_RCEARA2_value = string2Float(editText_DCL_RCEARA2.getText().toString());
                float editText_DCL_RCEARA3_value = string2Float(editText_DCL_RCEARA3.getText().toString());
                float editText_dcl_rpaya_value = string2Float(editText_dcl_rpaya.getText().toString());

                // The farmable area must cover the sum of all four approved areas, including
                // dcl_rpaya.
                if (editText_DCL_LNDAREA_value < (editText_DCL_RCEARA_value + editText_DCL_RCEARA2_value + editText_DCL_RCEARA3_value + editText_dcl_rpaya_value)) {
                    Toast.makeText(getActivity(), "勘查之可耕面積小於總核定面積 (稉秈糯給)", Toast.LENGTH_LONG).show();
                    checkSeedingArea = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!checkSeedingArea) {
                return false;
            }
        }

        /* 補充說明檢查 */ {
            // 若勘查用變更面積或勘查用可耕面積未填寫, 則兩欄皆清空
            if (editText_DCL_LNDCHRA.getText().toString().trim().equals("")
                    || editText_DCL_LNDAREA.getText().toString().trim().equals("")) {
                editText_DCL_LNDCHRA.setText("");
                editText_DCL_LNDAREA.setText("");
            }

            DeclareUpload1 object = (DeclareUpload1) this.data;
            /* 若是委外審查資料, 且核定內容與委外審查資料不同, 需填寫備註 */
            float oldData0 = string2Float(object.area);
            float oldData1 = string2Float(object.Area2);
            float oldData2 = string2Float(object.Area3);
            float oldData3 = string2Float(object.Area4);

            float newData0 = string2Float(editText_DCL_RCEARA.getText().toString());
            float newData1 = string2Float(editText_DCL_RCEARA2.getText().toString());
            float newData2 = string2Float(editText_DCL_RCEARA3.getText().toString());
            float newData3 = string2Float(editText_dcl_rpaya.getText().toString());

            // A non-empty gis_effect means the record carries outsourced review data. Only then
            // must any difference from that data be explained in the remark.
            if (!object.gis_effect.equals("")) {
                // The comparison is exact on parsed floats, so any edit to an approved area, even
                // a small one, needs a remark.
                if ((newData0 != oldData0) || (newData1 != oldData1) || (newData2 != oldData2) || (newData3 != oldData3)) {
                    if (editText_RICE_RES_OTHER.getText().toString().trim().equals("")) {
                        Toast.makeText(getActivity(), "核定面積與委外審查資料不同，請填寫備註", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }

                // The stored result is compared with the button tag, not its displayed text.
                if (!object.RICE_RES.equals(button_RICE_RES.getTag())) {
                    if (editText_RICE_RES_OTHER.getText().toString().trim().equals("")) {
                        Toast.makeText(getActivity(), "核定結果與委外審查資料不同，請填寫備註", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }

                if (!object.RICE_RES_DCP.equals(button_RICE_RES_DCP.getTag())) {
                    if (editText_RICE_RES_OTHER.getText().toString().trim().equals("")) {
                        Toast.makeText(getActivity(), "勘查原因與委外審查資料不同，請填寫備註", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            }
        }

        return true;
    }

}
