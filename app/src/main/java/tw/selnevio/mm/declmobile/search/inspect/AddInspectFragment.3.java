package tw.selnevio.mm.declmobile.search.inspect;

import android.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.Map;
import java.util.TreeMap;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.component.ListDialog;
import tw.selnevio.mm.declmobile.data.MainData;

/**
 * Inspection entry screen with one group of views per inspection kind (rice, changed cultivation,
 * the second cultivation layout, replanting, voluntary exit), each group with its own dialogs and
 * key listener.
 */
public class AddInspectFragment extends Fragment{
    LinearLayout layout_cam_images;

    TextView textView_DCL_DCLNAM,textView_RITNAM,textView_DCL_TYPE;
    TextView textView_DCL_LNDNO123,textView_DCL_LNDNO4;
    TextView textView_CREATETIME, textView_DCL_CREATEID;
    TextView textView_RCEARA, textView_RCEARA2, textView_RCEARA3;
    EditText editText_DCL_RCEARA,editText_DCL_RCEARA2,editText_DCL_RCEARA3;
    TextView textView_EID,textView_DCL_PSTID,textView_DCL_LNDNO7,textView_DCL_OPID;
    TextView textView_SYY,textView_SPP;
    EditText editText_DCL_LNDCHRA;
    TextView textView_lndusea;
    TextView textView_note;
    EditText editText_RICE_RES_OTHER;
    CheckBox checkBox_is_punish_CROP; //註銷時使用

    Button button_send, button_check, button_cam, button_back,  button_online, button_delete;
    Button  button_RICE_RES, button_SAFETY_CHECK, button_RICE_RES_DCP;
    ListDialog dialog_RICE_RES, dialog_SAFETY_CHECK, dialog_RICE_RES_DCP;

    EditText editText_DCL_LNDAREA;
    EditText editText_dcl_rpaya;

    //變更耕作資訊用變數
    EditText editText_DCL_CHGA1,editText_DCL_CHGA2,editText_DCL_CHGA3;
    EditText editText_dcl_chgcrfa,editText_dcl_chgcrfa2,editText_dcl_chgcrfa3;
    TextView textView_CHGA1,textView_CHGA2,textView_CHGA3;
    TextView textView_CROPNAME1, textView_CROPNAME2, textView_CROPNAME3;
    TextView textView_ORG1_O, textView_ORG2_O, textView_ORG3_O;
    TextView textView_chgcd1_type;
    TextView textView_cgp1, textView_cgp2;

    Button  button_DCL_CHGCD1,  button_DCL_CHGCD2, button_DCL_CHGCD3,  button_res_status_transfer, button_dcl_chgcrf, button_dcl_chgcrf2, button_dcl_chgcrf3;
    ListDialog dialog_DCL_CHGCD1,dialog_DCL_CHGCD2, dialog_DCL_CHGCD3, dialog_RES_DCP,  dialog_RES, dialog_dcl_chgcrf, dialog_crop_group, dialog_res_status_transfer;

    EditText editText_RES_DCP;

    EditText editText_punish_area_transfer;
    EditText editText_DCL_LNDCHRA_transfer;

    Button button_crop_group, button_crop_group2, button_crop_group3;
    Button button_crop_group_r, button_crop_group_r2,button_crop_group_r3;

    EditText editText_RES_OTHER_002, editText_DCL_CHGA1_002, editText_DCL_LNDCHRA_002, editText_DCL_LNDAREA_002; //調整GDD參數
    Button button_DCL_CHGCD1_002, button_RES_002, button_RES_DCP_002;
    TextView textView_DD_CORN, textView_lndusea_CORN,textView_CHGA1_CORN, textView_GDD_CORN,textView_GDD2_CORN;
    ListDialog dialog_DCL_CHGCD1_002, dialog_RES_DCP_002, dialog_RES_002;
    CheckBox checkBox_is_punish_CORN;

    ScrollView scrollView;

    TextView textView_crf, textView_crfa, textView_DD_replant, textView_lndusea_replant;
    TextView textView_IS_RNDCHK, textView_RNDCHK_SYY, textView_RNDCHK_SPP;
    EditText editText_dcl_crfa, editText_DCL_LNDCHRA_replant, editText_crf_res_dcp;
    EditText editText_punish_area_replant;
    Button button_dcl_crf, button_crop_group_replant, button_res_status_replant;
    ListDialog  dialog_dcl_crf, dialog_res_status_replant,dialog_crop_group_replant;

    EditText editText_r_reason, editText_r_dcl_chga, editText_DCL_LNDCHRA_rent,  editText_punish_area_rent;
    Button button_r_pass;
    ListDialog dialog_r_pass;

    CheckBox checkBox_r_safety_check;

    /**
     * Binds every view and dialog from the inflated layout, so it must run once the layout exists
     * and before any handler reads these fields. findViewById returns null for an id missing from
     * the layout, and the setOnClickListener or addTextChangedListener calls right after a lookup
     * would then throw.
     */
    private void loadViews(View mainView){
        scrollView = (ScrollView)mainView.findViewById(R.id.scrollView);

        //計畫資料
        textView_DCL_DCLNAM = (TextView)mainView.findViewById(R.id.textView_DCL_DCLNAM);
        textView_RITNAM = (TextView)mainView.findViewById(R.id.textView_RITNAM);
        textView_DCL_TYPE = (TextView)mainView.findViewById(R.id.textView_DCL_TYPE);
        textView_DCL_LNDNO123 = (TextView)mainView.findViewById(R.id.textView_DCL_LNDNO123);//鄉鎮段號
        textView_DCL_LNDNO4 = (TextView)mainView.findViewById(R.id.textView_DCL_LNDNO4);

        textView_CREATETIME=(TextView)mainView.findViewById(R.id.textView_CREATETIME);
        textView_DCL_CREATEID = (TextView)mainView.findViewById(R.id.textView_DCL_CREATEID);

        textView_SYY = (TextView)mainView.findViewById(R.id.textView_SYY);
        textView_SPP = (TextView)mainView.findViewById(R.id.textView_SPP);

        textView_EID = (TextView)mainView.findViewById(R.id.textView_EID);
        textView_DCL_PSTID = (TextView)mainView.findViewById(R.id.textView_DCL_PSTID);
        textView_DCL_LNDNO7 = (TextView)mainView.findViewById(R.id.textView_DCL_LNDNO7);
        textView_DCL_OPID = (TextView)mainView.findViewById(R.id.textView_DCL_OPID);

        //檢查項目底部
        button_send = (Button) mainView.findViewById(R.id.button_send);//確定
        // Listeners are attached right after each lookup, so a button works as soon as loadViews
        // returns. Nothing here disables them.
        button_send.setOnClickListener(button_send_onclick);

        button_check = (Button) mainView.findViewById(R.id.button_check);//檢查
        button_check.setOnClickListener(button_check_onclick);

        button_cam = (Button)mainView.findViewById(R.id.button_cam);
        button_cam.setOnClickListener(button_cam_onclick);

        layout_cam_images = (LinearLayout)mainView.findViewById(R.id.layout_cam_image);

        button_back = (Button)mainView.findViewById(R.id.button_back);//返回
        button_back.setOnClickListener(button_back_onclick);

        button_online = (Button)mainView.findViewById(R.id.button_online);//連線
        button_online.setOnClickListener(button_online_onclick);

        button_delete = (Button)mainView.findViewById(R.id.button_delete);//刪除
        button_delete.setOnClickListener(button_delete_onclick);


        editText_DCL_RCEARA = (EditText)mainView.findViewById(R.id.editText_DCL_RCEARA);
        editText_DCL_RCEARA2 = (EditText)mainView.findViewById(R.id.editText_DCL_RCEARA2);
        editText_DCL_RCEARA3 = (EditText)mainView.findViewById(R.id.editText_DCL_RCEARA3);
        editText_dcl_rpaya = (EditText)mainView.findViewById(R.id.editText_dcl_rpaya);//受災比例
        editText_RICE_RES_OTHER = (EditText) mainView.findViewById(R.id.editText_RICE_RES_OTHER);//編輯項目(稻熱病)
        //顯示區域面積1~3
        editText_DCL_LNDCHRA = (EditText)mainView.findViewById(R.id.editText_DCL_LNDCHRA);
        editText_DCL_LNDAREA = (EditText)mainView.findViewById(R.id.editText_DCL_LNDAREA);
        // Text watchers fire on every change, including setText from code. Filling these fields
        // from saved data will therefore run the same handlers as user typing.
        editText_DCL_LNDCHRA.addTextChangedListener(on_editText_LNDCHRA_change);
        editText_DCL_LNDAREA.addTextChangedListener(on_editText_LNDAREA_change);

        textView_RCEARA = (TextView)mainView.findViewById(R.id.textView_RCEARA);// 申報面積
        textView_RCEARA2= (TextView)mainView.findViewById(R.id.textView_RCEARA2);
        textView_RCEARA3= (TextView)mainView.findViewById(R.id.textView_RCEARA3);

        textView_rpaya = (TextView)mainView.findViewById(R.id.textView_rpaya);//是否為受災戶
        textView_lndusea = (TextView)mainView.findViewById(R.id.textView_lndusea);//耕作狀況
        textView_note = (TextView)mainView.findViewById(R.id.textView_note);//是否顯示稻熱病

        checkBox_is_punish_CROP = (CheckBox) mainView.findViewById(R.id.checkBox_is_punish_CROP);//註銷註記

        //調整稻熱病參數
        button_RICE_RES = (Button) mainView.findViewById(R.id.button_RICE_RES);//免徵代碼
        button_SAFETY_CHECK = (Button) mainView.findViewById(R.id.button_SAFETY_CHECK);//產銷履歷
        button_RICE_RES_DCP = (Button) mainView.findViewById(R.id.button_RICE_RES_DCP);//災害事由

        button_RICE_RES.setOnClickListener(button_RICE_RES_onclick);
        button_SAFETY_CHECK.setOnClickListener(button_SAFETY_CHECK_onclick);
        button_RICE_RES_DCP.setOnClickListener(button_RICE_RES_DCP_onclick);

        // ListDialog needs the activity, so this method must run while the fragment is attached;
        // getActivity() is null before attach or after detach.
        dialog_RICE_RES = new ListDialog(getActivity(), MainData.RICE_RES, "RICE_RES");//免徵項目
        dialog_SAFETY_CHECK = new ListDialog(getActivity(), MainData.SAFETY_CHECK, "SAFETY_CHECK");//產銷履歷抽查結果
        dialog_RICE_RES_DCP = new ListDialog(getActivity(), MainData.RICE_RES_DCP, "RICE_RES_DCP");//災害事由

        // All rice dialogs share cropOnKeyListener, so the listener must work out which dialog
        // sent the key event and not assume one.
        dialog_RICE_RES.setOnKeyListener(cropOnKeyListener);
        dialog_SAFETY_CHECK.setOnKeyListener(cropOnKeyListener);
        dialog_RICE_RES_DCP.setOnKeyListener(cropOnKeyListener);

        //變更耕作資訊用變數
        editText_DCL_CHGA1 = (EditText)mainView.findViewById(R.id.editText_DCL_CHGA1);
        editText_DCL_CHGA2 = (EditText)mainView.findViewById(R.id.editText_DCL_CHGA2);
        editText_DCL_CHGA3 = (EditText)mainView.findViewById(R.id.editText_DCL_CHGA3);

        editText_dcl_chgcrfa = (EditText)mainView.findViewById(R.id.editText_dcl_chgcrfa);
        editText_dcl_chgcrfa2 = (EditText)mainView.findViewById(R.id.editText_dcl_chgcrfa2);
        editText_dcl_chgcrfa3 = (EditText)mainView.findViewById(R.id.editText_dcl_chgcrfa3);

        editText_punish_area_transfer = (EditText)mainView.findViewById(R.id.editText_punish_area_transfer);
        editText_DCL_LNDCHRA_transfer = (EditText)mainView.findViewById(R.id.editText_DCL_LNDCHRA_transfer);
        textView_lndusea_transfer= (TextView)mainView.findViewById(R.id.textView_lndusea_transfer);
        textView_res_rule_transfer = (TextView)mainView.findViewById(R.id.textView_res_rule_transfer);
        // Only the LNDCHRA field of the transfer group gets a watcher. The punish area field next
        // to it changes without any callback.
        editText_DCL_LNDCHRA_transfer.addTextChangedListener(on_editText_LNDCHRA_transfer_change);


        textView_CHGA1= (TextView)mainView.findViewById(R.id.textView_CHGA1);
        textView_CHGA2 = (TextView)mainView.findViewById(R.id.textView_CHGA2);
        textView_CHGA3 = (TextView)mainView.findViewById(R.id.textView_CHGA3);
        textView_CROPNAME1 = (TextView)mainView.findViewById(R.id.textView_CROPNAME1);
        textView_CROPNAME2 = (TextView)mainView.findViewById(R.id.textView_CROPNAME2);
        textView_CROPNAME3= (TextView)mainView.findViewById(R.id.textView_CROPNAME3);
        textView_ORG1_O = (TextView)mainView.findViewById(R.id.textView_ORG1_O);
        textView_ORG2_O = (TextView)mainView.findViewById(R.id.textView_ORG2_O);
        textView_ORG3_O = (TextView)mainView.findViewById(R.id.textView_ORG3_O);

        // The original-value labels start hidden. Any code that needs them must make them visible
        // again after this point.
        textView_ORG1_O.setVisibility(View.GONE);
        textView_ORG2_O.setVisibility(View.GONE);
        textView_ORG3_O.setVisibility(View.GONE);

        textView_chgcd1_type = (TextView)mainView.findViewById(R.id.textView_chgcd1_type);
        textView_res_status_hint_transfer = (TextView)mainView.findViewById(R.id.textView_res_status_hint_transfer);

        textView_cgp1 = (TextView)mainView.findViewById(R.id.textView_cgp1);
        textView_cgp2= (TextView)mainView.findViewById(R.id.textView_cgp2);

        textView_RNDCHK_SYY = (TextView)mainView.findViewById(R.id.textView_RNDCHK_SYY);
        textView_RNDCHK_SPP = (TextView)mainView.findViewById(R.id.textView_RNDCHK_SPP);
        textView_IS_RNDCHK = (TextView)mainView.findViewById(R.id.textView_IS_RNDCHK);

        //編輯項目
        editText_RES_DCP = (EditText) mainView.findViewById(R.id.editText_RES_DCP);//其他用，使用者手動輸入

        //變更耕作按鈕
        button_DCL_CHGCD1 = (Button) mainView.findViewById(R.id.button_DCL_CHGCD1);//耕作資料1
        button_DCL_CHGCD2 = (Button) mainView.findViewById(R.id.button_DCL_CHGCD2);//耕作資料2
        button_DCL_CHGCD3 = (Button) mainView.findViewById(R.id.button_DCL_CHGCD3);//耕作資料3

        button_res_status_transfer= (Button)mainView.findViewById(R.id.button_res_status_transfer);//免徵代碼

        button_dcl_chgcrf = (Button) mainView.findViewById(R.id.button_dcl_chgcrf);//認定
        button_dcl_chgcrf2 = (Button) mainView.findViewById(R.id.button_dcl_chgcrf2);
        button_dcl_chgcrf3 = (Button) mainView.findViewById(R.id.button_dcl_chgcrf3);

        button_crop_group = (Button)mainView.findViewById(R.id.button_crop_group);//轉作濕田
        button_crop_group2 = (Button)mainView.findViewById(R.id.button_crop_group2);
        button_crop_group3 = (Button)mainView.findViewById(R.id.button_crop_group3);

        button_crop_group_r = (Button)mainView.findViewById(R.id.button_crop_group_r);//休耕濕田
        button_crop_group_r2 = (Button)mainView.findViewById(R.id.button_crop_group_r2);
        button_crop_group_r3 = (Button)mainView.findViewById(R.id.button_crop_group_r3);

        view_crf = (View) mainView.findViewById(R.id.view_crf);
        view_crf2 = (View) mainView.findViewById(R.id.view_crf2);
        view_crf3 = (View) mainView.findViewById(R.id.view_crf3);
        view_rndchk = (View) mainView.findViewById(R.id.view_rndchk);


        button_DCL_CHGCD1.setOnClickListener(button_DCL_CHGCD1_onclick);
        button_DCL_CHGCD2.setOnClickListener(button_DCL_CHGCD2_onclick);
        button_DCL_CHGCD3.setOnClickListener(button_DCL_CHGCD3_onclick);
        button_dcl_chgcrf.setOnClickListener(button_dcl_chgcrf_onclick);
        // All three chgcrf buttons share one listener, so the handler must tell rows 1 to 3 apart
        // by the clicked view.
        button_dcl_chgcrf2.setOnClickListener(button_dcl_chgcrf_onclick);
        button_dcl_chgcrf3.setOnClickListener(button_dcl_chgcrf_onclick);

        // The three crop group buttons and the three _r buttons all use one listener. The handler
        // must tell the six views apart, and all of them open the same dialog_crop_group.
        button_crop_group.setOnClickListener(button_crop_group_onclick);
        button_crop_group2.setOnClickListener(button_crop_group_onclick);
        button_crop_group3.setOnClickListener(button_crop_group_onclick);

        button_crop_group_r.setOnClickListener(button_crop_group_onclick);
        button_crop_group_r2.setOnClickListener(button_crop_group_onclick);
        button_crop_group_r3.setOnClickListener(button_crop_group_onclick);
        button_res_status_transfer.setOnClickListener(button_res_status_transfer_onclick);

        dialog_RES= new ListDialog(getActivity(), MainData.RES, "RES");//免徵項目
        // The three crop dialogs show the same MainData.CropData list. Only the tag string tells
        // their selections apart, so each tag must stay unique.
        dialog_DCL_CHGCD1 = new ListDialog(getActivity(), MainData.CropData, "DCL_CHGCD1");
        dialog_DCL_CHGCD2 = new ListDialog(getActivity(), MainData.CropData, "DCL_CHGCD2");
        dialog_DCL_CHGCD3 = new ListDialog(getActivity(), MainData.CropData, "DCL_CHGCD3");
        dialog_RES_DCP = new ListDialog(getActivity(), MainData.RES_DCP, "RES_DCP");//災害事由
        dialog_crop_group  = new ListDialog(getActivity(), MainData.RehabilitationGroupNames, "CropGroupNames");
        // These two dialogs get no item map at construction, unlike the others, so their items
        // have to come from somewhere else before they are shown.
        dialog_dcl_chgcrf = new ListDialog(getActivity(), "dcl_chgcrf");
        dialog_res_status_transfer = new ListDialog(getActivity(), "res_status_transfer");

        // Every dialog in the changed cultivation group uses transferOnKeyListener, including the
        // ones opened from the chgcrf and crop group buttons.
        dialog_RES.setOnKeyListener(transferOnKeyListener);
        dialog_DCL_CHGCD1.setOnKeyListener(transferOnKeyListener);
        dialog_DCL_CHGCD2.setOnKeyListener(transferOnKeyListener);
        dialog_DCL_CHGCD3.setOnKeyListener(transferOnKeyListener);
        dialog_RES_DCP.setOnKeyListener(transferOnKeyListener);
        dialog_crop_group.setOnKeyListener(transferOnKeyListener);
        dialog_dcl_chgcrf.setOnKeyListener(transferOnKeyListener);
        dialog_res_status_transfer.setOnKeyListener(transferOnKeyListener);

        //變更耕作調整version 2
        editText_DCL_CHGA1_002 = (EditText)mainView.findViewById(R.id.editText_DCL_CHGA1_002);
        button_RES_DCP_002 = (Button) mainView.findViewById(R.id.button_RES_DCP_002);//編輯項目
        editText_RES_OTHER_002 = (EditText) mainView.findViewById(R.id.editText_RES_OTHER_002);//編輯項目 使用者自行輸入

        editText_DCL_LNDCHRA_002 = (EditText)mainView.findViewById(R.id.editText_DCL_LNDCHRA_002);
        editText_DCL_LNDAREA_002= (EditText)mainView.findViewById(R.id.editText_DCL_LNDAREA_002);
        // The second layout has its own LNDCHRA and LNDAREA watchers, separate from the rice ones
        // at the top. Changing one pair does not trigger the other.
        editText_DCL_LNDCHRA_002.addTextChangedListener(on_editText_LNDCHRA_002_change);
        editText_DCL_LNDAREA_002.addTextChangedListener(on_editText_LNDAREA_002_change);

        button_DCL_CHGCD1_002 = (Button)mainView.findViewById(R.id.button_DCL_CHGCD1_002);//第一期作物
        button_RES_002 = (Button) mainView.findViewById(R.id.button_RES_002);//免徵項目
        textView_DD_CORN = (TextView)mainView.findViewById(R.id.textView_DD_CORN);
        textView_lndusea_CORN = (TextView)mainView.findViewById(R.id.textView_lndusea_CORN);
        textView_CHGA1_CORN = (TextView)mainView.findViewById(R.id.textView_CHGA1_CORN);
        textView_GDD_CORN = (TextView)mainView.findViewById(R.id.textView_GDD_CORN);
        textView_GDD2_CORN = (TextView)mainView.findViewById(R.id.textView_GDD2_CORN);
        textView_note_CORN= (TextView)mainView.findViewById(R.id.textView_note_CORN);
        checkBox_is_punish_CORN = (CheckBox)mainView.findViewById(R.id.checkBox_is_punish_CORN);

        button_DCL_CHGCD1_002.setOnClickListener(button_DCL_CHGCD1_002_onclick);
        button_RES_002.setOnClickListener(button_RES_002_onclick);
        button_RES_DCP_002.setOnClickListener(button_RES_DCP_002_onclick);

        // This reuses MainData.CropData under a separate tag, so choices made here stay apart from
        // DCL_CHGCD1 in the changed cultivation group.
        dialog_DCL_CHGCD1_002 = new ListDialog(getActivity(), MainData.CropData, "DCL_CHGCD1_002");
        dialog_RES_002 = new ListDialog(getActivity(), MainData.RES_CORN, "RES_002");//免徵項目
        dialog_RES_DCP_002 = new ListDialog(getActivity(), MainData.RES_DCP_002, "RES_DCP_002");//災害事由

        // The listener name is spelled cronOnKeyListener, not cropOnKeyListener. The rice dialogs
        // above use the other one.
        dialog_DCL_CHGCD1_002.setOnKeyListener(cronOnKeyListener);
        dialog_RES_002.setOnKeyListener(cronOnKeyListener);
        dialog_RES_DCP_002.setOnKeyListener(cronOnKeyListener);

        //補植
        textView_crf = (TextView)mainView.findViewById(R.id.textView_crf);
        textView_crfa = (TextView)mainView.findViewById(R.id.textView_crfa);
        textView_DD_replant = (TextView)mainView.findViewById(R.id.textView_DD_replant);
        textView_lndusea_replant = (TextView)mainView.findViewById(R.id.textView_lndusea_replant);
        textView_res_rule_replant = (TextView)mainView.findViewById(R.id.textView_res_rule_replant);
        textView_res_status_hint_replant = (TextView)mainView.findViewById(R.id.textView_res_status_hint_replant);

        editText_DCL_LNDCHRA_replant = (EditText)mainView.findViewById(R.id.editText_DCL_LNDCHRA_replant);
        editText_dcl_crfa = (EditText)mainView.findViewById(R.id.editText_dcl_crfa);
        editText_crf_res_dcp = (EditText) mainView.findViewById(R.id.editText_crf_res_dcp);//其他用，使用者手動輸入

        editText_punish_area_replant= (EditText)mainView.findViewById(R.id.editText_punish_area_replant);
        // Three replant fields share one watcher, so it fires for an edit in any of them and has
        // to reread all three rather than trust the one that changed.
        editText_dcl_crfa.addTextChangedListener(on_editText_replant_change);

        editText_DCL_LNDCHRA_replant.addTextChangedListener(on_editText_replant_change);
        editText_punish_area_replant.addTextChangedListener(on_editText_replant_change);


        button_dcl_crf= (Button)mainView.findViewById(R.id.button_dcl_crf);//受損程度
        button_crop_group_replant= (Button) mainView.findViewById(R.id.button_crop_group_replant);//併別
        button_res_status_replant= (Button) mainView.findViewById(R.id.button_res_status_replant);//免徵代碼

        button_dcl_crf.setOnClickListener(button_dcl_crf_onclick);
        button_crop_group_replant.setOnClickListener(button_crop_group_replant_onclick);
        button_res_status_replant.setOnClickListener(button_res_status_replant_onclick);

        // TreeMap keeps the merged codes sorted by key, so the dialog lists G and X codes in key
        // order, not grouped by source. A key present in both keeps the X label because it is put
        // in last.
        Map<String,String> tmpAll = new TreeMap<>();
        // TreeMap.putAll throws NullPointerException if ResStatusData holds no "G" or "X" entry,
        // and then the rest of this method never runs.
        tmpAll.putAll(MainData.ResStatusData.get("G"));
        tmpAll.putAll(MainData.ResStatusData.get("X"));

        dialog_res_status_replant = new ListDialog(getActivity(), tmpAll, "res_status_replant");//免徵代碼
        // Uses the same RehabilitationGroupNames as dialog_crop_group, but under its own tag and
        // with the replant key listener.
        dialog_crop_group_replant= new ListDialog(getActivity(), MainData.RehabilitationGroupNames, "CropGroupNamesReplant");//併別
        dialog_dcl_crf = new ListDialog(getActivity(), "dcl_crf");//受損程度

        dialog_res_status_replant.setOnKeyListener(replantOnKeyListener);
        dialog_crop_group_replant.setOnKeyListener(replantOnKeyListener);
        dialog_dcl_crf.setOnKeyListener(replantOnKeyListener);

        //自主退場
        textView_r_chga = (TextView)mainView.findViewById(R.id.textView_r_chga);
        textView_r_chgcd_n = (TextView)mainView.findViewById(R.id.textView_r_chgcd_n);
        textView_r_choice_n= (TextView)mainView.findViewById(R.id.textView_r_choice_n);
        editText_r_reason = (EditText)mainView.findViewById(R.id.editText_r_reason);
        editText_r_dcl_chga= (EditText)mainView.findViewById(R.id.editText_r_dcl_chga);

        editText_DCL_LNDCHRA_rent= (EditText)mainView.findViewById(R.id.editText_DCL_LNDCHRA_rent);
        editText_punish_area_rent= (EditText)mainView.findViewById(R.id.editText_punish_area_rent);

        // The voluntary exit group has only this one dialog; its other fields are plain inputs
        // with no watcher attached here.
        button_r_pass = (Button) mainView.findViewById(R.id.button_r_pass);//裁罰追查形式
        button_r_pass.setOnClickListener(button_r_pass_onclick);
        dialog_r_pass = new ListDialog(getActivity(), MainData.RENT_PASS, "rent_pass");//裁罰追查形式
        dialog_r_pass.setOnKeyListener(rentOnKeyListener);

        checkBox_r_safety_check = (CheckBox)mainView.findViewById(R.id.checkBox_r_safety_check);


    }
}
