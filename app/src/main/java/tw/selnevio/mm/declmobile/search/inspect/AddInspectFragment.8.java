package tw.selnevio.mm.declmobile.search.inspect;

import android.app.Fragment;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.text.DecimalFormat;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.database.DeclareUpload1;
import tw.selnevio.mm.declmobile.database.DeclareUpload4;

public class AddInspectFragment extends Fragment {
    /*變更使用種類*/
    Button button_res_status_transfer;
    EditText editText_DCL_LNDCHRA_transfer;
    TextView textView_lndusea_transfer;
    /*變更作物1*/
    Button button_DCL_CHGCD1;
    EditText editText_DCL_CHGA1;
    /* 復耕作物1*/
    Button button_dcl_chgcrf;
    Button button_crop_group;
    EditText editText_dcl_chgcrfa;

    /*變更作物2*/
    Button button_DCL_CHGCD2;
    EditText editText_DCL_CHGA2;
    /*復耕作物2*/
    Button button_dcl_chgcrf2;
    Button button_crop_group2;
    EditText editText_dcl_chgcrfa2;

    /*變更作物3*/
    Button button_DCL_CHGCD3;
    EditText editText_DCL_CHGA3;
    /*復耕作物3*/
    Button button_dcl_chgcrf3;
    Button button_crop_group3;
    EditText editText_dcl_chgcrfa3;

    /*懲處面積*/
    EditText editText_punish_area_transfer;

    /*備註*/
    EditText editText_RES_DCP;

    Object data;

    /**
     * Validates the inspection form against the declared areas. Returns false on the first failing
     * rule after showing a toast, so at most one message appears per call. Rules run in order:
     * change area range, crop selection, then formulas 2-1 to 2-4, then the composite status "U".
     */
    private boolean checkTransferInputData() {
        DeclareUpload1 declareUpload = null;
        DeclareUpload4 declareData = null;
        if (data instanceof DeclareUpload1)
            declareUpload = (DeclareUpload1) data;
        if (data instanceof DeclareUpload4)
            declareData = (DeclareUpload4) data;

        DecimalFormat df = new DecimalFormat("#.####");
        float apply_total_area = 0, apply_area = 0, apply_area2 = 0, apply_area3 = 0;
        // For DeclareUpload1 the declared area is CHGA1 + CHGA2 + CHGA3. For DeclareUpload4 only
        // AREA counts, and areas 2 and 3 stay 0.
        if (declareUpload != null) {
            apply_area = string2Float(declareUpload.CHGA1);
            apply_area2 = string2Float(declareUpload.CHGA2);
            apply_area3 = string2Float(declareUpload.CHGA3);
        }
        if (declareData != null) {
            apply_area = string2Float(declareData.AREA);
        }
        apply_total_area = apply_area + apply_area2 + apply_area3;

        float agree_restore_area = string2Float(editText_dcl_chgcrfa.getText().toString());
        float agree_restore_area2 = string2Float(editText_dcl_chgcrfa2.getText().toString());
        float agree_restore_area3 = string2Float(editText_dcl_chgcrfa3.getText().toString());
        float agree_total_restore_area = agree_restore_area + agree_restore_area2 + agree_restore_area3;

        float agree_area = string2Float(editText_DCL_CHGA1.getText().toString());
        float agree_area2 = string2Float(editText_DCL_CHGA2.getText().toString());
        float agree_area3 = string2Float(editText_DCL_CHGA3.getText().toString());
        float agree_total_area = agree_area + agree_area2 + agree_area3;

        float change_area = string2Float(editText_DCL_LNDCHRA_transfer.getText().toString());
        float land_use_area = 0;
        try {
            // Rounds the land-use area to at most four decimals before comparing, so that 0.123456
            // becomes 0.1235. A failed conversion aborts validation with its own toast.
            land_use_area = string2Float(df.format(string2Float(textView_lndusea_transfer.getText().toString())));
        } catch (Exception e) {
            Toast.makeText(getActivity(), "權利面積轉換異常", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }
        float punish_area = string2Float(editText_punish_area_transfer.getText().toString());

        //    change_area            <= land_use_area
        if ((change_area) > (land_use_area)
                || (change_area < 0))
        {
            Toast.makeText(getActivity(), "變更面積異常", Toast.LENGTH_LONG).show();
            return false;
        }
        //    若有核定作物，必須有作物通過判定(詳細如處置狀態參考)

        //準則1  変更作物・復耕作物の登録チェック
        if (agree_area != 0 && (button_DCL_CHGCD1.getTag() == null || button_DCL_CHGCD1.getTag().equals(""))) {
            Toast.makeText(getActivity(), "未選擇作物1", Toast.LENGTH_LONG).show();
            return false;
        }
        if (agree_area2 != 0 && (button_DCL_CHGCD2.getTag() == null || button_DCL_CHGCD2.getTag().equals(""))) {
            Toast.makeText(getActivity(), "未選擇作物2", Toast.LENGTH_LONG).show();
            return false;
        }
        if (agree_area3 != 0 && (button_DCL_CHGCD3.getTag() == null || button_DCL_CHGCD3.getTag().equals(""))) {
            Toast.makeText(getActivity(), "未選擇作物3", Toast.LENGTH_LONG).show();
            return false;
        }
        if (agree_restore_area > 0
                && (button_dcl_chgcrf.getTag() == null || button_crop_group.getTag() == null
                || button_dcl_chgcrf.getTag().equals("") || button_crop_group.getTag().equals(""))
        ) {
            Toast.makeText(getActivity(), "請選擇復耕作物", Toast.LENGTH_LONG).show();
            return false;
        }
        if (agree_restore_area2 > 0
                && (button_dcl_chgcrf2.getTag() == null || button_crop_group2.getTag() == null
                || button_dcl_chgcrf2.getTag().equals("") || button_crop_group2.getTag().equals(""))
        ) {
            Toast.makeText(getActivity(), "請選擇復耕作物2", Toast.LENGTH_LONG).show();
            return false;
        }
        if (agree_restore_area3 > 0
                && (button_dcl_chgcrf3.getTag() == null || button_crop_group3.getTag() == null
                || button_dcl_chgcrf3.getTag().equals("") || button_crop_group3.getTag().equals(""))
        ) {
            Toast.makeText(getActivity(), "請選擇復耕作物3", Toast.LENGTH_LONG).show();
            return false;
        }
        // 2 處置公式
        if (button_res_status_transfer.getTag() == null || button_res_status_transfer.getTag().equals("")) {
            Toast.makeText(getActivity(), "請選擇現地勘查情形", Toast.LENGTH_LONG).show();
            return false;
        }
        // 2-1 公式 1
        switch (button_res_status_transfer.getTag().toString()) {
            case "A":
            case "C":
                if (!intEqual(apply_total_area, agree_total_area)) {
                    Toast.makeText(getActivity(), "作物總核定面積必須為申報面積", Toast.LENGTH_LONG).show();
                    return false;
                }
                break;
            case "B":
            case "H":
            case "T":
                if (agree_area != 0 || agree_area2 != 0 || agree_area3 != 0) {
                    Toast.makeText(getActivity(), "核定面積應為0", Toast.LENGTH_LONG).show();
                    return false;
                }
                break;
            case "D":
            case "E":
                String gdd, kind;
                if (agree_total_area <= 0) {
                    Toast.makeText(getActivity(), "核定面積為0，應屬申報不符", Toast.LENGTH_LONG).show();
                    return false;
                }
                if (intEqual(agree_total_area, apply_total_area)) {
                    Toast.makeText(getActivity(), "限制：核定面積<申報面積", Toast.LENGTH_LONG).show();
                    return false;
                }
                // Exactly one of declareUpload and declareData is expected to be set here; if data
                // is neither type, this line throws a NullPointerException.
                gdd = (declareUpload != null) ? declareUpload.GDD : declareData.GDD;
                kind = (declareUpload != null) ? declareUpload.chgcd1_type : declareData.DCL_KIND;
                // Uses the four-argument overload of intEqual, comparing the declared area with
                // the cultivable area GDD. A match means the declaration did not deduct any area,
                // so D and E are rejected, and the message depends on the kind code.
                if (intEqual(apply_total_area, string2Float(gdd), 4)) {
                    if (kind.equals("01") || kind.equals("02"))
                        Toast.makeText(getActivity(), "申報面積不可等於可耕面積，申報時未扣除面積，應選擇「種植非獎勵作物」", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getActivity(), "申報面積不可等於可耕面積，申報時未扣除面積，應選擇「種植其它作物」", Toast.LENGTH_LONG).show();
                    return false;
                }
                break;
            case "G":
                if (intGrater(agree_total_area + agree_total_restore_area, apply_total_area)) {
                    Toast.makeText(getActivity(), "核定面積+復耕面積應小於等於申報面積", Toast.LENGTH_LONG).show();
                    return false;
                }
                break;
            default:
                if (!intGrater(apply_total_area, agree_total_area)) {
                    Toast.makeText(getActivity(), "作物總核定面積異常，應小於申報面積", Toast.LENGTH_LONG).show();
                    return false;
                }
        }
        // 2-2 公式 2
        //申報面積 - 核定面積
        float apply_sub_agree = apply_total_area - agree_total_area;
        switch (button_res_status_transfer.getTag().toString()) {
            case "I":
            case "J":
            case "K":
            case "L":
                if (change_area <= 0) {
                    Toast.makeText(getActivity(), "必須有變更面積(大於0)", Toast.LENGTH_LONG).show();
                    return false;
                }
                break;
            case "U":
                if (change_area < 0) {
                    Toast.makeText(getActivity(), "變更面積可大於或等於0", Toast.LENGTH_LONG).show();
                    return false;
                }
                break;
            default:
                if (change_area != 0) {
                    Toast.makeText(getActivity(), "不可有變更面積(亦不可輸入)", Toast.LENGTH_LONG).show();
                    return false;
                }
        }
        // Applies to every status. For example, declared 1.0 with approved 0.6 allows a change
        // area of at most 0.4.
        if (intGrater(change_area, apply_sub_agree)) {
            Toast.makeText(getActivity(), "變更面積不可 大於(申報面積 - 核定面積)", Toast.LENGTH_LONG).show();
            return false;
        }

        // 2-3 公式 3
        // apply_sub_agree = （申報面積 - 核定面積）
        switch (button_res_status_transfer.getTag().toString()) {
            case "F":
            case "G":
                if (!intEqual(punish_area, apply_sub_agree)) {
                    Toast.makeText(getActivity(), "懲處面積為[申報面積-核定面積]", Toast.LENGTH_LONG).show();
                    return false;
                }
                break;
            case "U":
                if (intGrater(punish_area, apply_sub_agree)) {
                    Toast.makeText(getActivity(), "懲處面積不可超過[申報面積-核定面積]", Toast.LENGTH_LONG).show();
                    return false;
                }
                break;
            default:
                if (punish_area != 0) {
                    Toast.makeText(getActivity(), "不懲處，懲處欄位禁止輸入", Toast.LENGTH_LONG).show();
                    return false;
                }
                break;
        }

        // 2-4 公式 4
        //復耕面積=0
        switch (button_res_status_transfer.getTag().toString()) {
            case "F":
            case "G":
            case "U":
            case "X":
                float restore_and_punish = agree_total_area
                        + change_area
                        + Math.max(agree_total_restore_area, punish_area);

                // Enforces 0 <= approved + change + max(restore, punish) <= declared, and also 0
                // <= approved < declared. For example, declared 1.0, approved 0.5, change 0.2,
                // restore 0.1 and punish 0.3 sum to 1.0 and pass.
                if (intGrater(0f, restore_and_punish)
                        || intGrater(restore_and_punish, apply_total_area)
                        || intGrater(0f, agree_total_area)
                        || intGrater(agree_total_area, apply_total_area)
                        || intEqual(agree_total_area, apply_total_area)
                ) {
                    Toast.makeText(getActivity(), "0 <= 核定 + 變更 + MAX(懲處,復耕) <= 申報，且 0 <= 核定 < 申報", Toast.LENGTH_LONG).show();
                    return false;//agree_total_area = [核定總面積]  agree_total_restore_area = [復耕總面積]
                }
                break;
            default:
                // Outside F, G, U and X, all three restore areas must be exactly 0.
                // autoUpdateValueTransfer writes "0" into them for those statuses.
                if (!(agree_restore_area == 0 && agree_restore_area2 == 0 && agree_restore_area3 == 0)) {
                    Toast.makeText(getActivity(), "核定復耕面積為0(亦不可輸入)", Toast.LENGTH_LONG).show();
                    return false;
                }
        }


        // 3 處置筆數 (假設為U 則必須滿足)
        switch (button_res_status_transfer.getTag().toString()) {
            case "U":
                if (editText_RES_DCP.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "複合樣態備註不得為空白", Toast.LENGTH_LONG).show();
                    return false;
                }
                // A composite case needs at least one of approved, change and punish area to be
                // non-zero. It also must not put the whole declared area into change alone or into
                // punishment alone.
                if (intEqual(agree_total_area, 0)
                        && change_area == 0
                        && punish_area == 0
                ) {
                    Toast.makeText(getActivity(), "複合樣態適用於同時有申報不符、勘查不合格、變更使用其中兩種類別以上時，懲處面積、變更面積、核定面積不可皆為0", Toast.LENGTH_LONG).show();
                    return false;
                }
                if (intEqual(apply_total_area, change_area)
                ) {
                    Toast.makeText(getActivity(), "變更面積不可等於申報面積，若整筆為變更面積，應選擇變更使用類，若有多種情形請擇一即可！並善用備註欄位註記。", Toast.LENGTH_LONG).show();
                    return false;
                }
                if (intEqual(apply_total_area, punish_area)
                ) {
                    Toast.makeText(getActivity(), "懲處面積不可等於申報面積，若整筆為懲處面積，應選擇申報不符類，若有多種情形請擇一即可！並善用備註欄位註記。", Toast.LENGTH_LONG).show();
                    return false;
                }
                if (intGrater(agree_total_area + change_area + Math.max(agree_total_restore_area, punish_area), apply_total_area)) {
                    Toast.makeText(getActivity(), "核定面積+變更面積+MAX(懲處面積,復耕面積)<=申報面積", Toast.LENGTH_LONG).show();
                    return false;
                }
        }
        return true;
    }

    /**
     * Refills dependent fields after the status or the areas change, so that
     * checkTransferInputData can pass. It does nothing when no status is selected. Each switch
     * reads the status tag again rather than caching it.
     */
    private void autoUpdateValueTransfer() {
        Log.e("AddInspectFragment", "autoUpdateValueTransfer");
        DeclareUpload1 declareUpload = null;
        DeclareUpload4 declareData = null;
        if (data instanceof DeclareUpload1)
            declareUpload = (DeclareUpload1) data;
        if (data instanceof DeclareUpload4)
            declareData = (DeclareUpload4) data;

        // 申報面積
        float apply_total_area =0, apply_area = 0, apply_area2 = 0, apply_area3 = 0;
        if (declareUpload != null) {
            apply_area = string2Float(declareUpload.CHGA1);
            apply_area2 = string2Float(declareUpload.CHGA2);
            apply_area3 = string2Float(declareUpload.CHGA3);
        }
        if (declareData != null) {
            apply_area = string2Float(declareData.AREA);
        }
        apply_total_area = apply_area + apply_area2 + apply_area3;

        float agree_area = string2Float(editText_DCL_CHGA1.getText().toString());
        float agree_area2 = string2Float(editText_DCL_CHGA2.getText().toString());
        float agree_area3 = string2Float(editText_DCL_CHGA3.getText().toString());

        // 2-1 公式 1
        if (button_res_status_transfer.getTag() != null && !button_res_status_transfer.getTag().equals("")) {
            switch (button_res_status_transfer.getTag().toString()) {
                case "B":
                case "H":
                case "T":
                    // The fields are cleared and the local copies are zeroed, so the change-area
                    // rule below sees the new values.
                    editText_DCL_CHGA1.setText("0");
                    editText_DCL_CHGA2.setText("0");
                    editText_DCL_CHGA3.setText("0");
                    agree_area=0;
                    agree_area2=0;
                    agree_area3=0;
                    break;
                case "A":
                case "C":
                case "D":
                case "E":
                case "G":
                default:
                    break;
            }
            // 2-2 公式 1
            switch (button_res_status_transfer.getTag().toString()) {
                case "I":
                case "J":
                case "K":
                case "L":
                    // The whole declared area is prefilled as change area only when nothing is
                    // approved. Otherwise the user's entry is kept.
                    if (agree_area + agree_area2 + agree_area3 == 0) {
                        editText_DCL_LNDCHRA_transfer.setText(apply_total_area + "");
                    }
                    break;
                case "U":
                    break;
                default :
                    editText_DCL_LNDCHRA_transfer.setText("");
                    break;
            }
            // 2-3 公式 1
            switch (button_res_status_transfer.getTag().toString()) {
                case "F":
                case "G":
                    DecimalFormat f = new DecimalFormat("#.######");
                    // The edit texts are read again here instead of using the locals, so the
                    // amounts zeroed above are included. For example, declared 1.2 with approved
                    // 0.5 gives punish 0.7, formatted to at most six decimals.
                    float p_area = (
                            apply_total_area
                                    - (string2Float(editText_DCL_CHGA1.getText().toString()) + string2Float(editText_DCL_CHGA2.getText().toString()) + string2Float(editText_DCL_CHGA3.getText().toString()))
                    );
                    editText_punish_area_transfer.setText(f.format(p_area));
                    break;
                // "Q" clears the punish area, the same as the default branch.
                case "Q"://清除懲處面積
                    editText_punish_area_transfer.setText("");
                    break;
                case "U":
                    break;
                default:
                    editText_punish_area_transfer.setText("");
                    break;
            }
            // 3
            String kind = (declareUpload != null) ? declareUpload.chgcd1_type : declareData.DCL_KIND;
            // Only kind "03" brings back the declared crops for H and T, whose approved areas were
            // just zeroed.
            if (kind.equals("03")) {
                // 自動帶回申報作物
                switch (button_res_status_transfer.getTag().toString()) {
                    case "H":
                    case "T":
                        String t = "";
                        String chgcd1;
                        String chgcd2 = "";
                        String chgcd3 = "";
                        // A DeclareUpload4 supplies only CROP, so crops 2 and 3 are set only when
                        // they are non-empty codes from a DeclareUpload1.
                        chgcd1 = ((declareUpload != null) ? declareUpload.CHGCD1 : ((declareData != null) ? declareData.CROP : t));
                        chgcd2 = (declareUpload != null) ? declareUpload.CHGCD2 : chgcd2;
                        chgcd3 = (declareUpload != null) ? declareUpload.CHGCD3 : chgcd3;
                        button_DCL_CHGCD1.setTag(chgcd1);
                        // The button text is looked up by crop code, while the tag keeps the code
                        // that the crop checks test.
                        button_DCL_CHGCD1.setText(MainData.CropData.get(chgcd1));
                        if (!chgcd2.equals("")) {
                            button_DCL_CHGCD2.setTag(chgcd2);
                            button_DCL_CHGCD2.setText(MainData.CropData.get(chgcd2));
                        }
                        if (!chgcd3.equals("")) {
                            button_DCL_CHGCD3.setTag(chgcd3);
                            button_DCL_CHGCD3.setText(MainData.CropData.get(chgcd3));
                        }
                        break;
                    default:
                        break;
                }
            }

            // 2-1 公式 1 判定不合格->復耕面積歸0
            switch (button_res_status_transfer.getTag().toString()) {
                // These four statuses keep the restore areas. Every other status resets them to
                // "0", matching the formula 2-4 rule.
                case "F":
                case "G":
                case "U":
                case "X":
                    break;
                default:
                    editText_dcl_chgcrfa.setText("0");
                    editText_dcl_chgcrfa2.setText("0");
                    editText_dcl_chgcrfa3.setText("0");
                    break;
            }
        }//if select

    }
}
