package tw.selnevio.mm.declmobile.search.inspect;

import android.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import tw.selnevio.mm.declmobile.component.ListDialog;
import tw.selnevio.mm.declmobile.data.AccountPermission;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.database.DECL_PHOTO;
import tw.selnevio.mm.declmobile.database.DeclareUpload;
import tw.selnevio.mm.declmobile.database.DeclareUpload1;
import tw.selnevio.mm.declmobile.database.DeclareUpload2;
import tw.selnevio.mm.declmobile.database.DeclareUpload3;
import tw.selnevio.mm.declmobile.database.DeclareUpload4;
import tw.selnevio.mm.declmobile.database.DeclareUploadSqliteHelper;

/**
 * Edit screen for one inspection record. The record arrives in data, whose runtime type must match
 * m_dcl_type, and orignalUploadData holds an earlier local inspection of it when there is one.
 */
public class AddInspectFragment extends Fragment {

    /**
     * Declaration record on display. UpdateUI casts it to DeclareUpload1 for CROP, REPLANT and
     * TRANSFER, to DeclareUpload2 for CORN and to DeclareUpload3 for RENT, while TRANSFER also
     * accepts DeclareUpload4. Any other pairing throws ClassCastException.
     */
    Object data;
    /**
     * Earlier saved inspection. When it is non-null, its values take the place of the declaration
     * values in the editable fields. When it is null, those fields start empty.
     */
    DeclareUpload orignalUploadData;
    /**
     * Class name of the object being edited. Only DeclareUpload.class.getName() is taken to mean
     * an existing local inspection, which enables delete and reuses the stored creation time.
     */
    String dataClass;
    /**
     * Only "EDIT" triggers loading of stored photos in UpdateUI. This field must not be null,
     * because UpdateUI calls equals on it.
     */
    String dataType;
    dcl_type m_dcl_type;

    TextView textView_SPP, textView_SYY, textView_EID, textView_DCL_LNDNO123,
            textView_DCL_PSTID, textView_DCL_OPID, textView_DCL_LNDNO7,
            textView_DCL_DCLNAM, textView_RITNAM, textView_DCL_TYPE,
            textView_RCEARA, textView_RCEARA2, textView_RCEARA3,
            textView_lndusea, textView_rpaya, textView_note, textView_chgcd1_type,
            textView_CHGA1, textView_CHGA2, textView_CHGA3,
            textView_CROPNAME1, textView_CROPNAME2, textView_CROPNAME3,
            textView_crf, textView_crfa, textView_DCL_CREATEID,
            textView_DD_replant, textView_lndusea_replant,
            textView_r_chgcd_n, textView_r_choice_n, textView_r_chga,
            textView_CREATETIME, textView_res_status_hint_replant, textView_res_status_hint_transfer,
            textView_res_rule_replant, textView_res_rule_transfer,
            textView_lndusea_CORN, textView_GDD_CORN, textView_GDD2_CORN, textView_CHGA1_CORN,
            textView_DD_CORN, textView_IS_RNDCHK, textView_RNDCHK_SYY, textView_RNDCHK_SPP,
            textView_cgp1, textView_cgp2, textView_lndusea_transfer, textView_DCL_LNDNO4,
            textView_note_CORN;
    EditText editText_DCL_RCEARA, editText_DCL_RCEARA2, editText_DCL_RCEARA3,
            editText_dcl_rpaya, editText_dcl_crfa, editText_DCL_LNDCHRA_replant,
            editText_r_reason, editText_r_dcl_chga, editText_DCL_LNDAREA,
            editText_DCL_LNDCHRA, editText_punish_area_replant, editText_punish_area_transfer,
            editText_RICE_RES_OTHER, editText_RES_OTHER_002, editText_DCL_LNDCHRA_002,
            editText_DCL_LNDAREA_002, editText_DCL_CHGA1_002,
            editText_DCL_CHGA1, editText_DCL_CHGA2, editText_DCL_CHGA3,
            editText_RES_DCP, editText_dcl_chgcrfa, editText_dcl_chgcrfa2, editText_dcl_chgcrfa3,
            editText_DCL_LNDCHRA_transfer, editText_punish_area_rent, editText_DCL_LNDCHRA_rent,
            editText_crf_res_dcp;
    Button button_RICE_RES, button_SAFETY_CHECK, button_RICE_RES_DCP, button_r_pass,
            button_crop_group, button_dcl_chgcrf, button_res_status_transfer,
            button_crop_group2, button_dcl_chgcrf2,
            button_crop_group3, button_dcl_chgcrf3,
            button_crop_group_replant, button_dcl_crf, button_res_status_replant,
            button_crop_group_r, button_crop_group_r2, button_crop_group_r3,
            button_DCL_CHGCD1, button_DCL_CHGCD2, button_DCL_CHGCD3,
            button_RES_002, button_RES_DCP_002, button_DCL_CHGCD1_002,
            button_delete;
    CheckBox checkBox_is_punish_CROP, checkBox_is_punish_CORN, checkBox_r_safety_check;
    LinearLayout layout_cam_images;
    ScrollView scrollView;
    ListDialog dialog_r_pass;
    View view_crf, view_crf2, view_crf3, view_rndchk;
    /**
     * photoPathList and photoNameList are filled in step and read by index, so entry i in one
     * belongs with entry i in the other.
     */
    List<String> photoPathList = new ArrayList<>();
    List<String> photoNameList = new ArrayList<>();
    /**
     * Cleared on each UpdateUI call, so pending photo deletions never carry over from a previously
     * shown record.
     */
    List<String> photoDeleteStack = new ArrayList<>();

    /**
     * Fills every widget from data and orignalUploadData for the current m_dcl_type. It always
     * resets the scroll position, the photo strip and the delete stack first, so a reused view
     * shows no leftovers from the last record. dataClass, dataType and m_dcl_type must be set
     * before this runs.
     */
    private void UpdateUI() {
        DeclareUpload tUploadData;
        DeclareUpload1 tUploadData1;
        DeclareUpload2 tUploadData2;
        DeclareUpload3 tUploadData3;
        DeclareUpload4 tUploadData4;
        // Defaults to now for a new inspection. It is replaced by the stored CREATETIME only for
        // an existing DeclareUpload whose time parses.
        Date date = new Date();
        // This pattern must match the one CREATETIME is stored with, or parse fails and the
        // creation time silently falls back to now. Example: "2020-05-01 08:30:00".
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        scrollView.scrollTo(0, 0);
        layout_cam_images.removeAllViews();
        photoDeleteStack.clear();

        textView_DCL_CREATEID.setText(AccountPermission.getAccountInfo().createid);

        // 確認是否需要刪除按鈕
        if (dataClass.equals(DeclareUpload.class.getName())) {
            // This branch requires orignalUploadData to be non-null. SERIAL_NO is read from it
            // below with no null check.
            tUploadData = orignalUploadData;
            try {
                // A parse failure is only printed, and date stays at the current time.
                date = sdf2.parse(tUploadData.CREATETIME);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs before the per-type switch below, so that switch reads whatever transferData
            // leaves in data and orignalUploadData.
            transferData();

            // 此筆資料若有指令編號，則不可刪除。
            if (tUploadData.SERIAL_NO == null) {
                button_delete.setVisibility(View.VISIBLE);
            } else {
                button_delete.setVisibility(View.GONE);
            }
        } else {
            button_delete.setVisibility(View.GONE);
        }

        textView_DCL_DCLNAM.requestFocus();

        switch (m_dcl_type) {
            case CROP:
                tUploadData1 = (DeclareUpload1) data;
                textView_DCL_DCLNAM.setText(tUploadData1.DCL_DCLNAM);
                textView_RITNAM.setText(tUploadData1.RITNAM);
                textView_DCL_TYPE.setText("稻作");
                textView_DCL_LNDNO4.setText(tUploadData1.DCL_LNDNO4);
                textView_CREATETIME.setText(sdf2.format(date));
                // The tag holds the Date object itself, so later code can read it without
                // reparsing the displayed text. The same is done in every case below.
                textView_CREATETIME.setTag(date);
                textView_SYY.setText(tUploadData1.SYY);
                textView_SPP.setText(tUploadData1.SPP);
                try {
                    // These fields go through getDisplayData by reflected Field, so their text may
                    // differ from the raw value. If a field name is missing, the fields after it
                    // stay unset and the failure is only printed.
                    textView_EID.setText(tUploadData1.getDisplayData(DeclareUpload1.class.getField("EID")));
                    textView_DCL_LNDNO123.setText(tUploadData1.getDisplayData(DeclareUpload1.class.getField("DCL_LNDNO123")));
                    textView_DCL_PSTID.setText(tUploadData1.getDisplayData(DeclareUpload1.class.getField("DCL_PSTID")));
                    textView_DCL_OPID.setText(tUploadData1.getDisplayData(DeclareUpload1.class.getField("DCL_OPID")));
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                textView_DCL_LNDNO7.setText(tUploadData1.DCL_LNDNO7);
                textView_RCEARA.setText(tUploadData1.RCEARA);
                textView_RCEARA2.setText(tUploadData1.RCEARA2);
                textView_RCEARA3.setText(tUploadData1.RCEARA3);
                textView_rpaya.setText(tUploadData1.rpaya);
                textView_lndusea.setText(tUploadData1.lndusea);
                // Reset first so a record without a prior inspection never inherits the last
                // record's checkbox state.
                checkBox_is_punish_CROP.setChecked(false);

                editText_DCL_RCEARA.setText(tUploadData1.DCL_RCEARA);
                editText_DCL_RCEARA2.setText(tUploadData1.DCL_RCEARA2);
                editText_DCL_RCEARA3.setText(tUploadData1.DCL_RCEARA3);
                editText_dcl_rpaya.setText(tUploadData1.dcl_rpaya);
                editText_RICE_RES_OTHER.setText(tUploadData1.RICE_RES_OTHER);
                editText_DCL_LNDCHRA.setText(tUploadData1.DCL_LNDCHRA);
                editText_DCL_LNDAREA.setText(tUploadData1.DCL_LNDAREA);
                textView_note.setText(DeclareUpload1.getNote(tUploadData1));

                setButtonTextAndTag(button_RICE_RES, MainData.RICE_RES,
                        tUploadData1.RICE_RES);
                setButtonTextAndTag(button_SAFETY_CHECK, MainData.SAFETY_CHECK,
                        tUploadData1.SAFETY_CHECK);
                setButtonTextAndTag(button_RICE_RES_DCP, MainData.RICE_RES_DCP,
                        tUploadData1.RICE_RES_DCP);

                if (orignalUploadData != null) {
                    // Only the exact string "Y" checks the box. A null is_punish throws
                    // NullPointerException here.
                    checkBox_is_punish_CROP.setChecked(orignalUploadData.is_punish.equals("Y"));
                }
                // Called last, after RICE_RES is on its button, so field enabling follows the
                // loaded choice.
                modifyAreaBy_RICE_RES();
                break;
            case CORN:
                tUploadData2 = (DeclareUpload2) data;
                textView_DCL_DCLNAM.setText(tUploadData2.DCL_DCLNAM);
                textView_RITNAM.setText(tUploadData2.RITNAM);
                textView_DCL_TYPE.setText("玉米");
                textView_DCL_LNDNO4.setText(tUploadData2.DCL_LNDNO4);
                textView_CREATETIME.setText(sdf2.format(date));
                textView_CREATETIME.setTag(date);
                textView_SYY.setText(tUploadData2.SYY);
                textView_SPP.setText(tUploadData2.SPP);
                try {
                    textView_EID.setText(tUploadData2.getDisplayData(DeclareUpload2.class.getField("EID")));
                    textView_DCL_LNDNO123.setText(tUploadData2.getDisplayData(DeclareUpload2.class.getField("DCL_LNDNO123")));
                    textView_DCL_PSTID.setText(tUploadData2.getDisplayData(DeclareUpload2.class.getField("DCL_PSTID")));
                    textView_DCL_OPID.setText(tUploadData2.getDisplayData(DeclareUpload2.class.getField("DCL_OPID")));
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                textView_DCL_LNDNO7.setText(tUploadData2.DCL_LNDNO7);
                textView_DD_CORN.setText(tUploadData2.DD);
                textView_GDD_CORN.setText(tUploadData2.GDD);
                textView_GDD2_CORN.setText(tUploadData2.GDD2);
                textView_CHGA1_CORN.setText(tUploadData2.CHGA1);
                textView_lndusea_CORN.setText(tUploadData2.lndusea);
                {
                    editText_DCL_CHGA1_002.setText(tUploadData2.DCL_CHGA1);
                    editText_RES_OTHER_002.setText(tUploadData2.RES_OTHER);
                    editText_DCL_LNDCHRA_002.setText(tUploadData2.DCL_LNDCHRA);
                    editText_DCL_LNDAREA_002.setText(tUploadData2.DCL_LNDAREA);
                    checkBox_is_punish_CORN.setChecked(false);
                    textView_note_CORN.setText(DeclareUpload2.getNote(tUploadData2));
                    setButtonTextAndTag(button_RES_DCP_002, MainData.RES_DCP_002,
                            tUploadData2.RES_DCP);
                    setButtonTextAndTag(button_DCL_CHGCD1_002, MainData.CropData,
                            tUploadData2.DCL_CHGCD1);
                    setButtonTextAndTag(button_RES_002, MainData.RES_CORN,
                            tUploadData2.RES);
                }
                // Runs before the punish checkbox is restored below. That order matters only if
                // modifyAreaBy_RES_CORN reads or changes that checkbox.
                modifyAreaBy_RES_CORN();
                if (orignalUploadData != null) {
                    checkBox_is_punish_CORN.setChecked(orignalUploadData.is_punish.equals("Y"));
                }
                break;
            case REPLANT: {
                tUploadData1 = (DeclareUpload1) data;
                textView_DCL_DCLNAM.setText(tUploadData1.DCL_DCLNAM);
                textView_RITNAM.setText(tUploadData1.RITNAM);
                textView_DCL_TYPE.setText("自行復耕");
                textView_DCL_LNDNO4.setText(tUploadData1.DCL_LNDNO4);
                textView_CREATETIME.setText(sdf2.format(date));
                textView_CREATETIME.setTag(date);
                textView_SYY.setText(tUploadData1.SYY);
                textView_SPP.setText(tUploadData1.SPP);
                try {
                    textView_EID.setText(tUploadData1.getDisplayData(DeclareUpload1.class.getField("EID")));
                    textView_DCL_LNDNO123.setText(tUploadData1.getDisplayData(DeclareUpload1.class.getField("DCL_LNDNO123")));
                    textView_DCL_PSTID.setText(tUploadData1.getDisplayData(DeclareUpload1.class.getField("DCL_PSTID")));
                    textView_DCL_OPID.setText(tUploadData1.getDisplayData(DeclareUpload1.class.getField("DCL_OPID")));
                    textView_crf.setText(tUploadData1.getDisplayData(DeclareUpload1.class.getField("crf")));
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                textView_DCL_LNDNO7.setText(tUploadData1.DCL_LNDNO7);
                textView_DD_replant.setText(tUploadData1.DD);
                // Maps the declared crf code to its group name. The result may be null when the
                // code is unmapped. It is used both for the group button and to pick the code list
                // for button_dcl_crf.
                String group_name = MainData.RehabilitationNumberGroupMapping.get(tUploadData1.crf);
                textView_crfa.setText(tUploadData1.crfa);
                textView_lndusea_replant.setText(tUploadData1.lndusea);
                ((ViewGroup)textView_res_status_hint_replant.getParent()).setVisibility(View.GONE);
                textView_res_status_hint_replant.setText("");

                // Declaration value set first. It is overwritten below from orignalUploadData or
                // cleared when there is no prior inspection, so it never stays visible.
                editText_DCL_LNDCHRA_replant.setText(tUploadData1.DCL_LNDCHRA);
                if (orignalUploadData != null)
                {
                    // Allowed statuses for replanting are the union of groups "G" and "X". TreeMap
                    // keeps them sorted by key, and on a duplicate key the "X" entry wins. putAll
                    // throws if either group is missing from ResStatusData.
                    Map<String, String> data_tfm = new TreeMap<>();
                    data_tfm.putAll(MainData.ResStatusData.get("G"));
                    data_tfm.putAll(MainData.ResStatusData.get("X"));
                    setButtonTextAndTag(button_res_status_replant, data_tfm, orignalUploadData.res_status);
                    // Must follow the status button so the dependent fields are enabled for the
                    // restored status.
                    modifyUIStatusByResStatusReplant();
                    if (orignalUploadData.dcl_crf == null)
                        orignalUploadData.dcl_crf = "";

                    setButtonTextAndTag(button_crop_group_replant, MainData.RehabilitationGroupNames, group_name);
                    if (group_name != null) {
                        // The code list is taken from the group only when the code maps to one.
                        // Otherwise the button gets the saved code with no list.
                        setButtonTextAndTag(button_dcl_crf, MainData.RehabilitationGroupData.get(group_name),
                                orignalUploadData.dcl_crf);
                    } else {
                        setButtonTextAndTag(button_dcl_crf, null, orignalUploadData.dcl_crf);
                    }
                    editText_dcl_crfa.setText(orignalUploadData.dcl_crfa);
                    editText_crf_res_dcp.setText(orignalUploadData.crf_res_dcp);
                    editText_punish_area_replant.setText(orignalUploadData.punish_area);
                    editText_DCL_LNDCHRA_replant.setText(orignalUploadData.DCL_LNDCHRA);
                    textView_res_rule_replant.setTag(orignalUploadData.res_rule);
                    // The tag keeps the raw res_rule and the text shows the readable form. Code
                    // that saves the record should read the tag.
                    textView_res_rule_replant.setText(resRule2String(orignalUploadData.res_rule));
                } else
                {
                    setButtonTextAndTag(button_crop_group_replant, MainData.RehabilitationGroupNames, group_name);
                    // This runs with no null check on group_name. What happens on an unmapped crf
                    // depends on setButtonTextAndTag.
                    setButtonTextAndTag(button_dcl_crf, MainData.RehabilitationGroupData.get(group_name),
                            tUploadData1.crf);
                    editText_DCL_LNDCHRA_replant.setText("");
                    editText_dcl_crfa.setText("");
                    editText_crf_res_dcp.setText("");
                    setButtonTextAndTag(button_res_status_replant, null, null);
                    textView_res_rule_replant.setText("");
                    textView_res_rule_replant.setTag(null);
                    editText_punish_area_replant.setText("");
                    // Called after every field is cleared, so the status-driven layout starts from
                    // an empty status.
                    modifyUIStatusByResStatusReplant();
                }
                break;
            }
            case RENT:
                tUploadData3 = (DeclareUpload3) data;
                // A rent record names operator and holder in other fields: dcl_opnam shows as the
                // declarant and dcl_pstnam as RITNAM.
                textView_DCL_DCLNAM.setText(tUploadData3.dcl_opnam);
                textView_RITNAM.setText(tUploadData3.dcl_pstnam);
                textView_DCL_TYPE.setText("租賃");
                textView_DCL_LNDNO4.setText(tUploadData3.DCL_LNDNO4);
                textView_CREATETIME.setText(sdf2.format(date));
                textView_CREATETIME.setTag(date);
                textView_SYY.setText(tUploadData3.SYY);
                textView_SPP.setText(tUploadData3.SPP);
                try {
                    textView_EID.setText(tUploadData3.getDisplayData(DeclareUpload3.class.getField("EID")));
                    textView_DCL_LNDNO123.setText(tUploadData3.getDisplayData(DeclareUpload3.class.getField("DCL_LNDNO123")));
                    textView_DCL_PSTID.setText(tUploadData3.getDisplayData(DeclareUpload3.class.getField("DCL_PSTID")));
                    textView_DCL_OPID.setText(tUploadData3.getDisplayData(DeclareUpload3.class.getField("dcl_opid")));
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                // A rent record has no LNDNO7, so the field is blanked instead of keeping the last
                // record's value.
                textView_DCL_LNDNO7.setText("");
                textView_r_chgcd_n.setText(tUploadData3.chgcd_n);
                textView_r_choice_n.setText(tUploadData3.choice_n);
                textView_r_chga.setText(tUploadData3.chga);
                // Only chgcd "001" swaps in the RENT_PASS_001 options. Other codes keep whatever
                // list dialog_r_pass already holds. A null chgcd throws here.
                if (tUploadData3.chgcd.equals("001")) {
                    dialog_r_pass.updateData(MainData.RENT_PASS_001);
                }
                // The raw pass code is used both as tag and as text, with no lookup.
                button_r_pass.setTag(tUploadData3.pass);
                button_r_pass.setText(tUploadData3.pass);
                editText_r_dcl_chga.setText(tUploadData3.dcl_chga);
                editText_r_reason.setText(tUploadData3.reason);

                if (orignalUploadData != null) {
                    editText_punish_area_rent.setText(orignalUploadData.punish_area);
                    editText_DCL_LNDCHRA_rent.setText(orignalUploadData.DCL_LNDCHRA);
                }

                // The safety check is editable only for chgcd "001" and "010".
                if (tUploadData3.chgcd.equals("001") ||
                        tUploadData3.chgcd.equals("010")) {
                    checkBox_r_safety_check.setEnabled(true);
                    // The stored value is applied only when it is exactly one character. Otherwise
                    // the checkbox keeps its previous state.
                    if (tUploadData3.safety_check != null &&
                            tUploadData3.safety_check.length() == 1) {
                        checkBox_r_safety_check.setChecked(tUploadData3.safety_check.equals("Y"));
                    }
                } else {
                    checkBox_r_safety_check.setEnabled(false);
                }
                // Called after the pass value is on its button, so the area fields follow it.
                modifyAreaBy_rent_pass();
                break;
            case TRANSFER:
                // TRANSFER takes two record shapes. DeclareUpload1 has up to three crops with
                // areas. DeclareUpload4 has one crop, and the second and third rows are hidden.
                if (data instanceof DeclareUpload1) {
                    tUploadData1 = (DeclareUpload1) data;
                    textView_DCL_DCLNAM.setText(tUploadData1.DCL_DCLNAM);
                    textView_RITNAM.setText(tUploadData1.RITNAM);
                    textView_DCL_TYPE.setText("轉契作與休耕");
                    textView_DCL_LNDNO4.setText(tUploadData1.DCL_LNDNO4);
                    textView_CREATETIME.setText(sdf2.format(date));
                    textView_CREATETIME.setTag(date);
                    textView_SYY.setText(tUploadData1.SYY);
                    textView_SPP.setText(tUploadData1.SPP);
                    try {
                        textView_EID.setText(tUploadData1.getDisplayData(DeclareUpload1.class.getField("EID")));
                        textView_DCL_LNDNO123.setText(tUploadData1.getDisplayData(DeclareUpload1.class.getField("DCL_LNDNO123")));
                        textView_DCL_PSTID.setText(tUploadData1.getDisplayData(DeclareUpload1.class.getField("DCL_PSTID")));
                        textView_DCL_OPID.setText(tUploadData1.getDisplayData(DeclareUpload1.class.getField("DCL_OPID")));
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                    textView_DCL_LNDNO7.setText(tUploadData1.DCL_LNDNO7);
                    textView_lndusea_transfer.setText(tUploadData1.lndusea);
                    textView_CHGA1.setText(tUploadData1.CHGA1);
                    textView_CHGA2.setText(tUploadData1.CHGA2);
                    textView_CHGA3.setText(tUploadData1.CHGA3);
                    ((View)textView_CHGA2.getParent()).setVisibility(View.VISIBLE);
                    ((View)textView_CHGA3.getParent()).setVisibility(View.VISIBLE);
                    // Shown as "code name". A null code or name appears as the text "null".
                    textView_CROPNAME1.setText(tUploadData1.CHGCD1 + " " + tUploadData1.CROPNAME1);
                    textView_CROPNAME2.setText(tUploadData1.CHGCD2 + " " + tUploadData1.CROPNAME2);
                    textView_CROPNAME3.setText(tUploadData1.CHGCD3 + " " + tUploadData1.CROPNAME3);
                    ((View)textView_CROPNAME2.getParent()).setVisibility(View.VISIBLE);
                    ((View)textView_CROPNAME3.getParent()).setVisibility(View.VISIBLE);
                    editText_DCL_CHGA1.setText(tUploadData1.DCL_CHGA1);
                    editText_DCL_CHGA2.setText(tUploadData1.DCL_CHGA2);
                    editText_DCL_CHGA3.setText(tUploadData1.DCL_CHGA3);
                    editText_RES_DCP.setText(tUploadData1.RES_DCP);
                    editText_DCL_LNDCHRA_transfer.setText(tUploadData1.DCL_LNDCHRA);
                    // Codes "01", "02" and "03" get labels. Any other code is shown inside
                    // "其他(...)". A null chgcd1_type throws NullPointerException.
                    switch(tUploadData1.chgcd1_type) {
                        case "01":
                            textView_chgcd1_type.setText("轉作");
                            break;
                        case "02":
                            textView_chgcd1_type.setText("契作");
                            break;
                        case "03":
                            textView_chgcd1_type.setText("休耕");
                            break;
                        default:
                            textView_chgcd1_type.setText("其他(" + tUploadData1.chgcd1_type + ")");
                            break;
                    }

                    ((ViewGroup)textView_res_status_hint_transfer.getParent()).setVisibility(View.GONE);
                    textView_res_status_hint_transfer.setText("");

                    setButtonTextAndTag(button_crop_group, null, null);
                    setButtonTextAndTag(button_crop_group2, null, null);
                    setButtonTextAndTag(button_crop_group3, null, null);
                    setButtonTextAndTag(button_dcl_chgcrf, null, null);
                    setButtonTextAndTag(button_dcl_chgcrf2, null, null);
                    setButtonTextAndTag(button_dcl_chgcrf3, null, null);
                    editText_dcl_chgcrfa.setText("");
                    editText_dcl_chgcrfa2.setText("");
                    editText_dcl_chgcrfa3.setText("");

                    // Only the first crop row is used for DeclareUpload1. The random-check block
                    // applies only to DeclareUpload4.
                    view_crf.setVisibility(View.VISIBLE);
                    view_crf2.setVisibility(View.GONE);
                    view_crf3.setVisibility(View.GONE);

                    button_crop_group_r.setVisibility(View.GONE);
                    button_crop_group_r2.setVisibility(View.GONE);
                    button_crop_group_r3.setVisibility(View.GONE);

                    view_rndchk.setVisibility(View.GONE);

                    setButtonTextAndTag(button_DCL_CHGCD1, MainData.CropData,
                            tUploadData1.DCL_CHGCD1);
                    setButtonTextAndTag(button_DCL_CHGCD2, MainData.CropData,
                            tUploadData1.DCL_CHGCD2);
                    setButtonTextAndTag(button_DCL_CHGCD3, MainData.CropData,
                            tUploadData1.DCL_CHGCD3);
                    // Runs once with an empty status, then again after a saved status is restored,
                    // so the layout always matches the final status.
                    modifyUIStatusByResStatusTransfer();
                    if (orignalUploadData != null) {
                        // Allowed statuses for transfer are the union of groups "G", "C" and "R".
                        // Sorted by key, later groups overwrite earlier ones on the same key.
                        Map<String, String> data_tfm = new TreeMap<>();
                        data_tfm.putAll(MainData.ResStatusData.get("G"));
                        data_tfm.putAll(MainData.ResStatusData.get("C"));
                        data_tfm.putAll(MainData.ResStatusData.get("R"));
                        setButtonTextAndTag(button_res_status_transfer, data_tfm,
                                orignalUploadData.res_status);
                        modifyUIStatusByResStatusTransfer();
                        if (orignalUploadData.dcl_chgcrf == null)
                            orignalUploadData.dcl_chgcrf = "";
                        String group_name = MainData.RehabilitationNumberGroupMapping.
                                get(orignalUploadData.dcl_chgcrf);
                        setButtonTextAndTag(button_crop_group, MainData.RehabilitationGroupNames, group_name);
                        if (group_name != null) {
                            setButtonTextAndTag(button_dcl_chgcrf, MainData.RehabilitationGroupData.get(group_name),
                                    orignalUploadData.dcl_chgcrf);
                        } else {
                            setButtonTextAndTag(button_dcl_chgcrf, null, orignalUploadData.dcl_chgcrf);
                        }
                        editText_dcl_chgcrfa.setText(orignalUploadData.dcl_chgcrfa);
                        editText_punish_area_transfer.setText(orignalUploadData.punish_area);
                        editText_DCL_LNDCHRA_transfer.setText(orignalUploadData.DCL_LNDCHRA);
                        textView_res_rule_transfer.setTag(orignalUploadData.res_rule);
                        textView_res_rule_transfer.setText(resRule2String(orignalUploadData.res_rule));
                        editText_RES_DCP.setText(orignalUploadData.RES_DCP);
                    } else {
                        setButtonTextAndTag(button_crop_group, MainData.RehabilitationGroupNames,
                                tUploadData1.crf);
                        setButtonTextAndTag(button_dcl_chgcrf, null, null);
                        editText_DCL_LNDCHRA_transfer.setText("");
                        editText_dcl_chgcrfa.setText("");
                        editText_RES_DCP.setText("");
                        setButtonTextAndTag(button_res_status_transfer, null, null);
                        textView_res_rule_transfer.setText("");
                        textView_res_rule_transfer.setTag(null);
                        editText_punish_area_transfer.setText("");
                        modifyUIStatusByResStatusTransfer();
                    }
                } else if (data instanceof DeclareUpload4) {
                    tUploadData4 = (DeclareUpload4) data;
                    textView_DCL_DCLNAM.setText(tUploadData4.DCL_DCLNAM);
                    textView_RITNAM.setText(tUploadData4.RITNAM);
                    // Here the type label comes from MEASURES_N, not a fixed string.
                    textView_DCL_TYPE.setText(tUploadData4.MEASURES_N);
                    textView_DCL_LNDNO4.setText(tUploadData4.DCL_LNDNO4);
                    textView_CREATETIME.setText(sdf2.format(date));
                    textView_CREATETIME.setTag(date);
                    textView_SYY.setText(tUploadData4.SYY);
                    textView_SPP.setText(tUploadData4.SPP);
                    try {
                        textView_EID.setText(tUploadData4.getDisplayData(DeclareUpload4.class.getField("EID")));
                        textView_DCL_LNDNO123.setText(tUploadData4.getDisplayData(DeclareUpload4.class.getField("DCL_LNDNO123")));
                        textView_DCL_PSTID.setText(tUploadData4.getDisplayData(DeclareUpload4.class.getField("DCL_PSTID")));
                        textView_DCL_OPID.setText(tUploadData4.getDisplayData(DeclareUpload4.class.getField("DCL_OPID")));
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                    textView_DCL_LNDNO7.setText(tUploadData4.DCL_LNDNO7);
                    textView_lndusea_transfer.setText(tUploadData4.LNDUSEA);
                    textView_CHGA1.setText(tUploadData4.AREA);
                    textView_CHGA2.setText("");
                    textView_CHGA3.setText("");
                    ((View)textView_CHGA2.getParent()).setVisibility(View.GONE);
                    ((View)textView_CHGA3.getParent()).setVisibility(View.GONE);
                    textView_CROPNAME1.setText(tUploadData4.CROP + " " + tUploadData4.CROP_N);
                    textView_CROPNAME2.setText("");
                    textView_CROPNAME3.setText("");
                    ((View)textView_CROPNAME2.getParent()).setVisibility(View.GONE);
                    ((View)textView_CROPNAME3.getParent()).setVisibility(View.GONE);
                    // The single declared area fills the first field. Fields two and three start
                    // at "0", not empty.
                    editText_DCL_CHGA1.setText(tUploadData4.AREA);
                    editText_DCL_CHGA2.setText("0");
                    editText_DCL_CHGA3.setText("0");
                    editText_RES_DCP.setText("");
                    editText_DCL_LNDCHRA_transfer.setText("");
                    // Same labels as chgcd1_type, except that an unknown DCL_KIND shows as is,
                    // with no wrapper.
                    switch(tUploadData4.DCL_KIND) {
                        case "01":
                            textView_chgcd1_type.setText("轉作");
                            break;
                        case "02":
                            textView_chgcd1_type.setText("契作");
                            break;
                        case "03":
                            textView_chgcd1_type.setText("休耕");
                            break;
                        default:
                            textView_chgcd1_type.setText(tUploadData4.DCL_KIND);
                            break;
                    }

                    ((ViewGroup)textView_res_status_hint_transfer.getParent()).setVisibility(View.GONE);
                    textView_res_status_hint_transfer.setText("");

                    setButtonTextAndTag(button_crop_group, null, null);
                    setButtonTextAndTag(button_dcl_chgcrf, null, null);
                    editText_dcl_chgcrfa.setText("");
                    setButtonTextAndTag(button_crop_group2, null, null);
                    setButtonTextAndTag(button_dcl_chgcrf2, null, null);
                    editText_dcl_chgcrfa2.setText("");
                    setButtonTextAndTag(button_crop_group3, null, null);
                    setButtonTextAndTag(button_dcl_chgcrf3, null, null);
                    editText_dcl_chgcrfa3.setText("");
                    // For measure "AX", the per-row crf views are replaced by the three
                    // crop_group_r buttons, which start cleared. Any other value shows the crf
                    // views. A null MEASURES throws here.
                    if (tUploadData4.MEASURES.equals("AX")) {
                        view_crf.setVisibility(View.GONE);
                        view_crf2.setVisibility(View.GONE);
                        view_crf3.setVisibility(View.GONE);
                        button_crop_group_r.setVisibility(View.VISIBLE);
                        button_crop_group_r2.setVisibility(View.VISIBLE);
                        button_crop_group_r3.setVisibility(View.VISIBLE);
                        setButtonTextAndTag(button_crop_group_r, null, null);
                        setButtonTextAndTag(button_crop_group_r2, null, null);
                        setButtonTextAndTag(button_crop_group_r3, null, null);
                    } else {
                        view_crf.setVisibility(View.VISIBLE);
                        view_crf2.setVisibility(View.VISIBLE);
                        view_crf3.setVisibility(View.VISIBLE);
                        button_crop_group_r.setVisibility(View.GONE);
                        button_crop_group_r2.setVisibility(View.GONE);
                        button_crop_group_r3.setVisibility(View.GONE);
                    }

                    view_rndchk.setVisibility(View.VISIBLE);
                    textView_IS_RNDCHK.setText(tUploadData4.IS_RNDCHK);
                    textView_RNDCHK_SYY.setText(tUploadData4.RNDCHK_SYY);
                    textView_RNDCHK_SPP.setText(tUploadData4.RNDCHK_SPP);
                    // cgp1 and cgp2 go through reflection. Any failure leaves both fields as they
                    // were, with no log.
                    try {
                        textView_cgp1.setText(tUploadData4.getDisplayData(DeclareUpload4.class.getField("cgp1")));
                        textView_cgp2.setText(tUploadData4.getDisplayData(DeclareUpload4.class.getField("cgp2")));
                    } catch (Exception e) {
                        // nothing to do
                    }
                    setButtonTextAndTag(button_DCL_CHGCD1, MainData.CropData,
                            tUploadData4.CROP);
                    setButtonTextAndTag(button_DCL_CHGCD2, MainData.CropData, null);
                    setButtonTextAndTag(button_DCL_CHGCD3, MainData.CropData, null);
                    modifyUIStatusByResStatusTransfer();
                    // The prior inspection overrides the crop codes set just above, including rows
                    // two and three, which start as null.
                    if (orignalUploadData != null) {
                        setButtonTextAndTag(button_DCL_CHGCD1, MainData.CropData,
                                orignalUploadData.DCL_CHGCD1);
                        setButtonTextAndTag(button_DCL_CHGCD2, MainData.CropData,
                                orignalUploadData.DCL_CHGCD2);
                        setButtonTextAndTag(button_DCL_CHGCD3, MainData.CropData,
                                orignalUploadData.DCL_CHGCD3);
                        {
                            Map<String, String> data_tfm = new TreeMap<>();
                            data_tfm.putAll(MainData.ResStatusData.get("G"));
                            data_tfm.putAll(MainData.ResStatusData.get("C"));
                            data_tfm.putAll(MainData.ResStatusData.get("R"));
                            setButtonTextAndTag(button_res_status_transfer, data_tfm,
                                    orignalUploadData.res_status);
                            modifyUIStatusByResStatusTransfer();
                        }
                        editText_DCL_CHGA1.setText(orignalUploadData.DCL_CHGA1);
                        editText_DCL_CHGA2.setText(orignalUploadData.DCL_CHGA2);
                        editText_DCL_CHGA3.setText(orignalUploadData.DCL_CHGA3);
                        // Only dcl_chgcrf is replaced with "". dcl_chgcrf2 and dcl_chgcrf3 go into
                        // the lookup and the buttons as they are and may be null.
                        if (orignalUploadData.dcl_chgcrf == null)
                            orignalUploadData.dcl_chgcrf = "";
                        String group_name = MainData.RehabilitationNumberGroupMapping.
                                get(orignalUploadData.dcl_chgcrf);
                        String group_name2 = MainData.RehabilitationNumberGroupMapping.
                                get(orignalUploadData.dcl_chgcrf2);
                        String group_name3 = MainData.RehabilitationNumberGroupMapping.
                                get(orignalUploadData.dcl_chgcrf3);
                        setButtonTextAndTag(button_crop_group, MainData.RehabilitationGroupNames, group_name);
                        setButtonTextAndTag(button_crop_group2, MainData.RehabilitationGroupNames, group_name2);
                        setButtonTextAndTag(button_crop_group3, MainData.RehabilitationGroupNames, group_name3);
                        if (group_name != null) {
                            setButtonTextAndTag(button_dcl_chgcrf, MainData.RehabilitationGroupData.get(group_name),
                                    orignalUploadData.dcl_chgcrf);
                        } else {
                            setButtonTextAndTag(button_dcl_chgcrf, null, orignalUploadData.dcl_chgcrf);
                        }
                        if (group_name2 != null) {
                            setButtonTextAndTag(button_dcl_chgcrf2, MainData.RehabilitationGroupData.get(group_name2),
                                    orignalUploadData.dcl_chgcrf2);
                        } else {
                            setButtonTextAndTag(button_dcl_chgcrf2, null, orignalUploadData.dcl_chgcrf2);
                        }
                        if (group_name3 != null) {
                            setButtonTextAndTag(button_dcl_chgcrf3, MainData.RehabilitationGroupData.get(group_name3),
                                    orignalUploadData.dcl_chgcrf3);
                        } else {
                            setButtonTextAndTag(button_dcl_chgcrf3, null, orignalUploadData.dcl_chgcrf3);
                        }
                        editText_dcl_chgcrfa.setText(orignalUploadData.dcl_chgcrfa);
                        editText_dcl_chgcrfa2.setText(orignalUploadData.dcl_chgcrfa2);
                        editText_dcl_chgcrfa3.setText(orignalUploadData.dcl_chgcrfa3);
                        editText_punish_area_transfer.setText(orignalUploadData.punish_area);
                        editText_DCL_LNDCHRA_transfer.setText(orignalUploadData.DCL_LNDCHRA);
                        textView_res_rule_transfer.setTag(orignalUploadData.res_rule);
                        textView_res_rule_transfer.setText(resRule2String(orignalUploadData.res_rule));
                        editText_RES_DCP.setText(orignalUploadData.RES_DCP);
                    } else {
                        setButtonTextAndTag(button_crop_group, MainData.RehabilitationGroupNames, null);
                        setButtonTextAndTag(button_crop_group2, MainData.RehabilitationGroupNames, null);
                        setButtonTextAndTag(button_crop_group3, MainData.RehabilitationGroupNames, null);
                        setButtonTextAndTag(button_dcl_chgcrf, null, null);
                        setButtonTextAndTag(button_dcl_chgcrf2, null, null);
                        setButtonTextAndTag(button_dcl_chgcrf3, null, null);
                        editText_DCL_LNDCHRA_transfer.setText("");
                        editText_dcl_chgcrfa.setText("");
                        editText_dcl_chgcrfa2.setText("");
                        editText_dcl_chgcrfa3.setText("");
                        editText_RES_DCP.setText("");
                        setButtonTextAndTag(button_res_status_transfer, null, null);
                        textView_res_rule_transfer.setText("");
                        textView_res_rule_transfer.setTag(null);
                        editText_punish_area_transfer.setText("");
                        modifyUIStatusByResStatusTransfer();
                    }
                }
                break;
        }
        // 若為編輯模式 ， 請載入論證照片資訊
        if (dataType.equals("EDIT")){
            Log.w(AddInspectFragment.class.getSimpleName(), "Load database image");
            try {
                // Looked up by name, so this works for any record class with these public String
                // fields. If one is missing, the whole photo load is skipped and the exception is
                // printed.
                Field field_DCL_LNDNO123 = data.getClass().getField("DCL_LNDNO123"); //讀取指定欄位
                Field field_DCL_LNDNO4 = data.getClass().getField("DCL_LNDNO4"); //讀取指定欄位
                Field field_SYY = data.getClass().getField("SYY"); //讀取指定欄位
                Field field_SPP = data.getClass().getField("SPP"); //讀取指定欄位
                Field field_EID = data.getClass().getField("EID"); //讀取指定欄位

                String DCL_LNDNO123 = ((String) field_DCL_LNDNO123.get(data)); // 取得指定欄位資料
                String DCL_LNDNO4 = ((String) field_DCL_LNDNO4.get(data)); // 取得指定欄位資料
                String SYY = ((String) field_SYY.get(data)); // 取得指定欄位資料
                String SPP = ((String) field_SPP.get(data)); // 取得指定欄位資料
                String EID = ((String) field_EID.get(data)); // 取得指定欄位資料

                // The first character of DCL_LNDNO123 is the city and the next two are the town.
                // Example: "ABC" gives city "A" and town "BC". A value shorter than 3 characters
                // throws, and no photos load.
                String mCity = DCL_LNDNO123.substring(0,1);
                String mTown = DCL_LNDNO123.substring(1,3);
                // The database instance is chosen from the first 3 characters of EID together with
                // DCL_LNDNO123, so EID must have at least 3 characters.
                DeclareUploadSqliteHelper mDeclareUploadSqliteHelper = DeclareUploadSqliteHelper.getInstance(getActivity(), EID.substring(0, 3), DCL_LNDNO123);
                List<DECL_PHOTO> photos_all = mDeclareUploadSqliteHelper.getPhotoDataBy(mCity, mTown, DCL_LNDNO123, DCL_LNDNO4, SYY,
                        SPP);
                Log.w(AddInspectFragment.class.getSimpleName(), "find photos_all count " + photos_all.size() + " in database");
                photoPathList.clear();
                photoNameList.clear();
                for( DECL_PHOTO decl_photo : photos_all) {
                    Boolean isExist = new File(MainData.PHOTO_FOLDER + decl_photo.flnam).exists();
                    String path;
                    if(isExist) {
                        path = "file://" + MainData.PHOTO_FOLDER + decl_photo.flnam;
                    } else {
                        path = decl_photo.getOnLineLink();
                    }
                    photoPathList.add(path);
                    photoNameList.add(decl_photo.flnam);
                }
                // Called only after both lists are rebuilt. If any step before this throws, the
                // old photo lists remain, but the layout was already emptied.
                refreshPhotoLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
