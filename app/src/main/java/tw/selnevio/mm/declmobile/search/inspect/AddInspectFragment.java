/*
 * Builds and saves a field inspection of one declared parcel, using one of five form groups.
 * onHiddenChanged reads the record and its class name from SharedData each time the fragment is
 * shown, then sets m_dcl_type and data. UpdateUI fills the visible group; when a stored inspection
 * is edited, transferData first rebuilds the declaration from local databases. Button taps open
 * ListDialogs, and their key listeners copy the choice into a button tag, then reapply field locks
 * and derived areas. Saving runs checkAllType, after which button_send_onclick writes photo rows
 * and one DeclareUpload row. Button tags, data and the two photo lists are shared state
 * throughout.
 */
package tw.selnevio.mm.declmobile.search.inspect;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.WebviewActivity;
import tw.selnevio.mm.declmobile.component.ListDialog;
import tw.selnevio.mm.declmobile.component.SingleImageActivity;
import tw.selnevio.mm.declmobile.data.AccountPermission;
import tw.selnevio.mm.declmobile.data.DeclareColorMap;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.data.MyLocation;
import tw.selnevio.mm.declmobile.data.SharedData;
import tw.selnevio.mm.declmobile.database.DECL_PHOTO;
import tw.selnevio.mm.declmobile.database.DeclareUpload;
import tw.selnevio.mm.declmobile.database.DeclareUpload1;
import tw.selnevio.mm.declmobile.database.DeclareUpload2;
import tw.selnevio.mm.declmobile.database.DeclareUpload3;
import tw.selnevio.mm.declmobile.database.DeclareUpload4;
import tw.selnevio.mm.declmobile.database.DeclareUploadSqliteHelper;
import tw.selnevio.mm.declmobile.database.DeclaresSqliteHelper;
import tw.selnevio.mm.declmobile.search.SearchMainFragment;
import tw.selnevio.mm.declmobile.search.declare.CornDeclareFragment;
import tw.selnevio.mm.declmobile.search.declare.CropDeclareFragment;
import tw.selnevio.mm.declmobile.search.declare.RentDeclareFragment;
import tw.selnevio.mm.declmobile.search.declare.ReplantDeclareFragment;
import tw.selnevio.mm.declmobile.search.declare.TransferDeclareFragment;
import tw.selnevio.mm.declmobile.search.declare.TransferReplantDeclareFragment;

/**
 * 新增派工資料 FragMent
 * Form for adding or editing an inspection of a land declaration.
 * Inspection entry screen with one group of views per inspection kind (rice, changed cultivation,
 * the second cultivation layout, replanting, voluntary exit), each group with its own dialogs and
 * key listener.
 * Edit screen for one inspection record. The record arrives in data, whose runtime type must match
 * m_dcl_type, and orignalUploadData holds an earlier local inspection of it when there is one.
 */
public class AddInspectFragment extends Fragment {
    private static final String TAG = "AddInspectFragment";

    //派工類別
    /**
     * The numeric values match the DCL_TYPE strings "1" to "5" used for stored records.
     * Each inspection type carries a fixed number, 1 to 5, reachable through getValue.
     */
    enum dcl_type {
        /**
         * button_send_onclick picks its save branch by ordinal(), so reordering these constants
         * would send records into another type's branch. The constructor numbers, not the order,
         * are what DCL_TYPE receives.
         */
        CROP(1), //一般作物
        TRANSFER(2), //轉作
        CORN(3),//青割玉米
        REPLANT(4),//重植
        RENT(5);//租賃
        /**
         * Set once per constant. DCL_TYPE is written as the decimal string of this number, so CORN
         * gives "3" and RENT gives "5".
         */
        private int value;

        dcl_type(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    //照片路徑
    List<String> photoPathList = new ArrayList<>();
    //照片名稱
    List<String> photoNameList = new ArrayList<>();
    //刪除照片名稱
    List<String> photoDeleteStack = new ArrayList<>();

    //需要一個 派工資料
    /**
     * Declaration record on display. UpdateUI casts it to DeclareUpload1 for CROP, REPLANT and
     * TRANSFER, to DeclareUpload2 for CORN and to DeclareUpload3 for RENT, while TRANSFER also
     * accepts DeclareUpload4. Any other pairing throws ClassCastException.
     * This holds a DeclareUpload1 for replant checks or a DeclareUpload3 for rent checks. Each
     * method casts it to the type it needs.
     */
    Object data;
    /**
     * Kept next to data, which is typed only as Object, so the concrete record type can be told
     * apart before casting.
     * Class name of the object being edited. Only DeclareUpload.class.getName() is taken to mean
     * an existing local inspection, which enables delete and reuses the stored creation time.
     */
    String dataClass;
    /**
     * Any value other than "NEW" is saved through updateDeclareData, and the camera limit check
     * only recognises "NEW" and "EDIT".
     * Only "EDIT" triggers loading of stored photos in UpdateUI. This field must not be null,
     * because UpdateUI calls equals on it.
     */
    String dataType;    // NEW/EDIT
    //原始派工資料
    /**
     * Non-null only while editing an existing DeclareUpload record.
     * Earlier saved inspection. When it is non-null, its values take the place of the declaration
     * values in the editable fields. When it is null, those fields start empty.
     */
    DeclareUpload orignalUploadData; // for edit mode

    //取得 LayoutInflater
    LayoutInflater inflater;

    //可接受的最多照片張數
    final int MAX_IMAGE = 4;
    //編輯時可多加的拍照張數
    final int MAX_EDIT_IMAGE = 10;
    //相機拍照所需資訊
    SimpleDateFormat file_time_format = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Output file of the camera request in flight. button_cam_onclick sets it before sending the
     * intent, and onActivityResult adds it to the photo lists only if the camera app wrote the
     * file. A second tap before the result arrives replaces it, so only the latest request is
     * tracked.
     */
    File tempPhotoFile;

    //=============================================================
    //UI metadata
    Context context;

    /**
     * UpdateUI scrolls this back to the top for each record, because the same fragment instance is
     * reused for every record shown.
     */
    ScrollView scrollView;
    /**
     * Bottom action buttons. button_delete is only made visible for a stored DeclareUpload that
     * has no SERIAL_NO; see UpdateUI.
     */
    Button button_back, button_send, button_online, button_check, button_delete, button_cam;
    /**
     * Read-only header fields that UpdateUI fills for every form type. textView_CREATETIME also
     * keeps the creation Date in its tag; button_send_onclick formats that tag into CREATETIME and
     * into each photo date.
     */
    TextView textView_DCL_TYPE, textView_DCL_LNDNO123, textView_DCL_DCLNAM, textView_DCL_CREATEID, textView_EID,
    /** TextView */
            textView_DCL_LNDNO4, textView_lndusea, textView_RITNAM, textView_RCEARA, textView_SPP,
            textView_DCL_PSTID, textView_DCL_OPID, textView_CREATETIME, textView_DCL_LNDNO7,
            textView_RCEARA2, textView_RCEARA3,
            textView_DD_CORN,//青割玉米-播種日期
            textView_GDD_CORN,//	生育狀況-目測玉米生長度(棄耕交換採樣日GDD)
            textView_DD_replant,//重植播種日期
            textView_GDD2_CORN,//	生育狀況-目測玉米生長度(轉種日GDD)
	// replant_crop
            textView_SYY,//青割玉米開花日調查-割除面積
            textView_note, textView_note_CORN, textView_IS_RNDCHK, textView_RNDCHK_SPP, textView_RNDCHK_SYY,//新增
            textView_lndusea_replant, textView_lndusea_transfer;
    //Button
    Button button_crop_group//一般作物-實際播種作物群
            , button_crop_group2//一般作物-實際播種作物群
            , button_crop_group3//一般作物-實際播種作物群
            , button_crop_group_r
            , button_crop_group_r2
            , button_crop_group_r3
            , button_crop_group_replant//重植-實際播種作物群
    /* 復耕作物1*/
            , button_dcl_chgcrf//旱轉水-實際轉作作物Y
    /*復耕作物2*/
            , button_dcl_chgcrf2//旱轉水-實際轉作作物N
    /*復耕作物3*/
            , button_dcl_chgcrf3//旱轉水-實際轉作作物1
            , button_SAFETY_CHECK//作物險勾稽關係
            , button_dcl_crf//休耕 // 核定作物
            , button_r_pass//棄耕
	// crop
    /** button */
            , button_RICE_RES//基改內文判斷(轉作水田-收割試驗)
            , button_RICE_RES_DCP//基改內文判斷(轉作旱田-現勘人)
	// transfer
    /*變更使用種類*/
            , button_res_status_transfer//基改處理狀態(轉作旱田)
            , button_res_status_replant//基改處理狀態(重植) // 現地勘查情形
            , button_RES_002//基改內文判斷(青割)
            , button_RES_DCP_002//基改內文判斷(青割-現勘人)
    /*變更作物1*/
            , button_DCL_CHGCD1
    /*變更作物2*/
            , button_DCL_CHGCD2
    /*變更作物3*/
            , button_DCL_CHGCD3
            , button_DCL_CHGCD1_002;
    /**
     * Editable inputs. Most get a DecimalDigitsInputFilter in setConstraint. Their text is copied
     * as typed into the DeclareUpload fields, so an empty field is saved as an empty string,
     * except punish_area for transfer and replant, which goes through a DecimalFormat.
     */
    EditText
    //變更耕作資訊用變數
            editText_DCL_CHGA1,//一般作物-實際變更作物(一)之處理面積(平方公尺)
            editText_DCL_CHGA2,//一般作物-實際變更作物(二)之處理面積(平方公尺)
            editText_DCL_CHGA3,//一般作物-實際變更作物(三)之處理面積(平方公尺)
            editText_DCL_CHGA1_002,
            editText_dcl_crfa,//休耕-低收轉休耕比率(%) // 核定面積
            editText_dcl_chgcrfa,//旱轉水-實際轉作Y比率(%)
            editText_dcl_chgcrfa2,//旱轉水-實際轉作N比率(%)
            editText_dcl_chgcrfa3,//旱轉水-實際轉作1比率(%)
            editText_dcl_rpaya,//園藝作物重植-實際種植作物面積比率(%)(第一批)
            editText_DCL_LNDCHRA,//轉作-處理比例(%)
            editText_DCL_LNDAREA,//轉作-處理面積(平方公尺)
    /** EditText */
            editText_RICE_RES_OTHER,//基改內文判斷(轉作水田-收割試驗)-其他(請說明)
    /*備註*/
            editText_RES_DCP,//基改內文判斷(轉作水田-收割試驗現勘人)
            editText_DCL_RCEARA,//旱田轉旱田處理面積
    /*懲處面積*/
            editText_punish_area_transfer,//轉作-查獲不符面積
            editText_DCL_RCEARA2,//旱轉水處理面積
            editText_DCL_RCEARA3,//休閒待轉處理面積

            editText_DCL_LNDCHRA_transfer,//轉作-處理比例(%)
            editText_DCL_LNDAREA_002,//處理面積(平方公尺)
            editText_DCL_LNDCHRA_002,//處理比例(%)
            editText_DCL_LNDCHRA_replant,//重植-處理比例(%) // 變更面積
            editText_punish_area_replant,//重植-查獲不符面積 // 歸戶面積
            editText_r_dcl_chga,//棄耕-查獲不符面積
            editText_r_reason,//棄耕-理由
            editText_punish_area_rent,//租賃-查緝不符面積
            editText_DCL_LNDCHRA_rent,//租賃-處理比例(%)
            editText_RES_OTHER_002,//基改內文判斷(青割)-其他(請說明) //調整GDD參數
            editText_crf_res_dcp;//基改內文判斷(轉作旱田-現勘人) // 複合樣態備註

    //其他
    /** CheckBox */
    CheckBox checkBox_is_punish_CROP,//一般作物-是否有查獲違規事項 //註銷時使用
    checkBox_is_punish_CORN,//青割-是否有查獲違規事項
    checkBox_r_safety_check//棄耕-是否有查獲違規事項
            ;
    //視窗
	// switchers
    View
            search_add_inspect_crop,
            search_add_inspect_transfer,
            search_add_inspect_corn,
            search_add_inspect_replant,
            search_add_inspect_rent;
    /**
     * Restore-crop rows 1 to 3 and the RNDCHK row. UpdateUI shows only the first row for a
     * DeclareUpload1 transfer. For a DeclareUpload4 it shows all three unless MEASURES is "AX".
     * view_rndchk is shown only for DeclareUpload4.
     */
    View view_crf, view_crf2, view_crf3, view_rndchk;
    /**
     * textView_res_rule_transfer and textView_res_rule_replant keep a rule code in their tag and
     * its text from ResRuleData in their text. button_send_onclick saves the tag as res_rule, so
     * the tag and not the visible text is what counts.
     */
    TextView textView_chgcd1_type
            , textView_crf
            , textView_rpaya
            , textView_lndusea_CORN
            , textView_crfa//休耕-低收轉休耕比率(%)
            , textView_cgp1//旱轉水-實際轉作項目
            , textView_ORG1_O//旱轉水-實際轉作Y項目
            , textView_ORG2_O//旱轉水-實際轉作N項目
            , textView_ORG3_O//旱轉水-實際轉作1項目
            , textView_cgp2 //休閒待轉每年實際耕作面積比率
            , textView_CHGA1//實際變更作物1 for 一般作物
            , textView_CROPNAME1//實際變更作物1 作物名稱
            , textView_CROPNAME2//實際變更作物2 作物名稱
            , textView_CROPNAME3//實際變更作物3 作物名稱
            , textView_CHGA1_CORN//實際變更作物1 for 青割
            , textView_CHGA2//實際變更作物2 for 一般作物
            , textView_CHGA3//實際變更作物3 for 一般作物
            , textView_r_chga//棄耕-查緝不符面積
            , textView_r_chgcd_n//棄耕-理由
            , textView_r_choice_n//棄耕-回報異動後狀態
            , textView_res_status_hint_transfer//基改處理狀態提醒(轉作)
            , textView_res_status_hint_replant//基改處理狀態提醒(重植)
            , textView_res_rule_transfer//基改判定規則(轉作)
            , textView_res_rule_replant//基改判定規則(重植)

            ;
    /**
     * Rebuilt from photoPathList by refreshPhotoLayout, with one inflated view_inspect_cam_image
     * per path in list order.
     */
    LinearLayout layout_cam_images;
    /**
     * Watchers that mirror an area field into its partner field. Each one returns early unless its
     * own field has focus. Because of this, setText calls made by UpdateUI or by the other watcher
     * do not set off a chain of updates.
     */
    TextWatcher on_editText_LNDCHRA_change//紀錄查詢處理比率修改中
            , on_editText_LNDAREA_change//紀錄查詢處理面積修改中
            , on_editText_LNDCHRA_transfer_change//紀錄查詢處理比率修改中(轉作)
            , on_editText_LNDCHRA_002_change//紀錄查詢處理比率修改中
            , on_editText_LNDAREA_002_change//紀錄查詢處理面積修改中
            , on_editText_replant_change//重植-查緝不符面積修改中
            ;
    /**
     * Assigned in the instance initializer with pattern "0.000000", so 1.5 formats as "1.500000".
     * It is used for the mirrored area fields and for the six-decimal sum test in
     * checkCropInputData.
     */
    DecimalFormat decimalFormat;
    /**
     * Returns through SearchMainFragment without saving anything. Entered values stay in the
     * fields until UpdateUI runs for the next record.
     */
    View.OnClickListener button_back_onclick = new View.OnClickListener() { //返回上一頁
        @Override
        public void onClick(View view) {
            SearchMainFragment.getInstance().showBackFragment();
        }
    };


    /**
     * Opens WebviewActivity with the key fields of the current record. The branch follows
     * m_dcl_type. Inside the CROP, TRANSFER and REPLANT branch, the extras come from whichever of
     * DeclareUpload1 or DeclareUpload4 data holds; for any other object that branch adds no extras
     * but still starts the activity.
     */
    View.OnClickListener button_online_onclick = new View.OnClickListener() { //上線
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), WebviewActivity.class);
            if (m_dcl_type == dcl_type.CROP || m_dcl_type == dcl_type.TRANSFER
                    || m_dcl_type == dcl_type.REPLANT) {
                if (data instanceof DeclareUpload1) {
                    DeclareUpload1 temp = (DeclareUpload1) data;
                    intent.putExtra("SYY", temp.SYY);
                    intent.putExtra("SPP", temp.SPP);
                    intent.putExtra("PT_ID", temp.PT_ID);
                    intent.putExtra("EID", temp.EID);
                    intent.putExtra("DCL_PSTID", temp.DCL_PSTID);
                    intent.putExtra("DCL_OPID", temp.DCL_OPID);
                    intent.putExtra("DCL_LNDNO", temp.DCL_LNDNO);
                    intent.putExtra("DCL_LNDNO7", temp.DCL_LNDNO7);
                } else if (data instanceof DeclareUpload4) {
                    DeclareUpload4 temp = (DeclareUpload4) data;
                    intent.putExtra("SYY", temp.SYY);
                    intent.putExtra("SPP", temp.SPP);
                    intent.putExtra("PT_ID", temp.PT_ID);
                    intent.putExtra("EID", temp.EID);
                    intent.putExtra("DCL_PSTID", temp.DCL_PSTID);
                    intent.putExtra("DCL_OPID", temp.DCL_OPID);
                    intent.putExtra("DCL_LNDNO", temp.DCL_LNDNO);
                    intent.putExtra("DCL_LNDNO7", temp.DCL_LNDNO7);
                }

            } else if (m_dcl_type == dcl_type.CORN) {
                // CORN records are DeclareUpload2. Every type that reaches the final else is cast
                // to DeclareUpload3.
                DeclareUpload2 temp = (DeclareUpload2) data;
                intent.putExtra("SYY", temp.SYY);
                intent.putExtra("SPP", temp.SPP);
                intent.putExtra("PT_ID", temp.PT_ID);
                intent.putExtra("EID", temp.EID);
                intent.putExtra("DCL_PSTID", temp.DCL_PSTID);
                intent.putExtra("DCL_OPID", temp.DCL_OPID);
                intent.putExtra("DCL_LNDNO", temp.DCL_LNDNO);
                intent.putExtra("DCL_LNDNO7", temp.DCL_LNDNO7);
            } else {
                DeclareUpload3 temp = (DeclareUpload3) data;
                intent.putExtra("SYY", temp.SYY);
                intent.putExtra("SPP", temp.SPP);
                intent.putExtra("PT_ID", temp.PT_ID);
                intent.putExtra("EID", temp.EID);
                intent.putExtra("DCL_PSTID", temp.DCL_PSTID);
                // DeclareUpload3 names its operator field dcl_opid in lower case. The extra still
                // uses the upper-case key "DCL_OPID", like the other record types.
                intent.putExtra("DCL_OPID", temp.dcl_opid);
                // Rent records carry no DCL_LNDNO or DCL_LNDNO7, so the parcel is sent as
                // DCL_LNDNO123 and DCL_LNDNO4 under their own keys instead.
                intent.putExtra("DCL_LNDNO123", temp.DCL_LNDNO123);
                intent.putExtra("DCL_LNDNO4", temp.DCL_LNDNO4);
            }
            startActivity(intent);
        }
    };

    /**
     * Asks for confirmation before deleting. The delete button is only visible when a stored
     * DeclareUpload is being edited, so orignalUploadData is set whenever this can be tapped.
     */
    View.OnClickListener button_delete_onclick = new View.OnClickListener() { //刪除
        @Override
        public void onClick(View view) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("提示")
                    .setIcon(android.R.drawable.ic_menu_delete)
                    .setMessage("是否確定刪除資料？")
                    .setNegativeButton("否", null)
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Log.w("AddInspectFragment", "Start delete data");
                            // The helper is chosen the same way as in the save path, by the first
                            // three EID characters plus DCL_LNDNO123. This way the delete goes to
                            // the same database the inspection was written to.
                            DeclareUploadSqliteHelper helper = DeclareUploadSqliteHelper.getInstance(getActivity(),
                                    orignalUploadData.EID.substring(0, 3), orignalUploadData.DCL_LNDNO123);
                            if (helper.deleteDeclareData(orignalUploadData)) {
                                Toast.makeText(getActivity(), "刪除成功", Toast.LENGTH_LONG).show();
                                // On success, the back button's own listener runs to leave the
                                // form, and the search results reload so the removed inspection no
                                // longer appears.
                                button_back.callOnClick();
                                InspectFragment.refreshSearchResult();
                            } else {
                                Toast.makeText(getActivity(), "刪除失敗", Toast.LENGTH_LONG).show();
                            }
                        }
                    }).create().show();
        }
    };

    /**
     * Starts the camera with an output file named after the current time and the parcel keys. The
     * photo limit depends on dataType: 4 for "NEW" and 10 for "EDIT". Photos loaded from the
     * database count towards the limit. Any other dataType has no limit.
     */
    View.OnClickListener button_cam_onclick = new View.OnClickListener() { //相機
        @Override
        public void onClick(View view) {
            Log.w("AddInspectFragment", "camera button click");
            //---check image count -----
            if ((dataType.equals("NEW") && photoPathList.size() >= MAX_IMAGE) ||
                    (dataType.equals("EDIT") && photoPathList.size() >= MAX_EDIT_IMAGE)) {
                // Toast: image full
                Toast.makeText(getActivity(), "已達照片數量上限", Toast.LENGTH_LONG).show();
                return;
            }

            Date curDate = new Date();
            String land1 = "";
            String land2 = "";
            String land3 = "";
            // The record class only decides the cast; every shown record type has public EID,
            // DCL_LNDNO123 and DCL_LNDNO4. EID needs at least three characters for substring(0,
            // 3).
            if (data.getClass().equals(DeclareUpload1.class)) {
                DeclareUpload1 upload1 = (DeclareUpload1) data;
                land1 = upload1.EID.substring(0, 3);
                land2 = upload1.DCL_LNDNO123;
                land3 = upload1.DCL_LNDNO4;
            } else if (data.getClass().equals(DeclareUpload2.class)) {
                DeclareUpload2 upload2 = (DeclareUpload2) data;
                land1 = upload2.EID.substring(0, 3);
                land2 = upload2.DCL_LNDNO123;
                land3 = upload2.DCL_LNDNO4;
            } else if (data.getClass().equals(DeclareUpload3.class)) {
                DeclareUpload3 upload3 = (DeclareUpload3) data;
                land1 = upload3.EID.substring(0, 3);
                land2 = upload3.DCL_LNDNO123;
                land3 = upload3.DCL_LNDNO4;
            } else {
                DeclareUpload4 upload4 = (DeclareUpload4) data;
                land1 = upload4.EID.substring(0, 3);
                land2 = upload4.DCL_LNDNO123;
                land3 = upload4.DCL_LNDNO4;
            }
            String timeStr = file_time_format.format(curDate);
            // The file name is the 14-digit timestamp, then the EID prefix, DCL_LNDNO123 and
            // DCL_LNDNO4, joined by underscores. For example, EID "ABC1", DCL_LNDNO123 "123" and
            // DCL_LNDNO4 "0045" give <14 digits>_ABC_123_0045.jpg.
            String fileName = timeStr + "_" + land1 + "_" + land2 + "_" + land3 + ".jpg";
            // PHOTO_FOLDER is joined directly to the file name, so it must end with a path
            // separator. Later, saving and UpdateUI look photos up by the same concatenation.
            String fullFileName = MainData.PHOTO_FOLDER + fileName;
            tempPhotoFile = new File(fullFileName);
            Log.e("AddInspectFragment", "new path --> " + fullFileName);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {  // below API 24 a file:// URI, otherwise a FileProvider content:// URI
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhotoFile));
                // The request code is this fragment's hashCode. onActivityResult compares against
                // the same value to recognise its own capture.
                startActivityForResult(intent, AddInspectFragment.this.hashCode());
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(context,
                                context.getPackageName() + ".fileprovider",
                                tempPhotoFile));
                startActivityForResult(intent, AddInspectFragment.this.hashCode());
            }
        }
    };


    View.OnClickListener camImageOnClick = new View.OnClickListener() { //相簿
        @Override
        public void onClick(View v) {
            Log.d("AddInspectFragment", "camImageOnClick, " + v.getTag());
            Intent intent = new Intent(context, SingleImageActivity.class);
            intent.putExtra("URL", v.getTag().toString());
            startActivity(intent);
        }
    };

    View.OnClickListener button_delete_cam_image_onclick = new View.OnClickListener() { //刪除照片
        @Override
        public void onClick(View v) {
            Log.w("AddInspectFragment", "delete image, " + v.getTag());
            // indexOf matches the tag to a list entry with equals, so the tag must be the exact
            // path string that was added. If the same path appears twice, the first entry is
            // removed.
            int index = photoPathList.indexOf(v.getTag());
            // The file name goes onto photoDeleteStack before the entries are removed, so saving
            // can mark that photo deleted in the database. Removing the same index from both lists
            // keeps them aligned.
            photoDeleteStack.add(photoNameList.get(index));
            photoPathList.remove(index);
            photoNameList.remove(index);
            refreshPhotoLayout();
        }
    };

    /**
     * Runs validation only, without saving. For TRANSFER and REPLANT the check also fills derived
     * fields and writes the rule text, so the user can preview the outcome.
     */
    View.OnClickListener button_check_onclick = new View.OnClickListener() { //確認
        @Override
        public void onClick(View view) {
            Log.e("AddInspectFragment", "button_check_onclick, " + m_dcl_type);
            checkAllType();
        }
    };

    /**
     * Validates, builds one DeclareUpload from the header record and the visible group, then adds
     * or updates the row. Photo rows and deletion marks are written through the same helper before
     * the inspection row itself. The map colour and navigation depend only on the result of the
     * final add or update call.
     */
    View.OnClickListener button_send_onclick = new View.OnClickListener() { //修改
        @Override
        public void onClick(View view) {
            Log.e("AddInspectFragment", "m_dcl_type = " + m_dcl_type);
            boolean is_save_success = false;
            //-------------------------------------
            //         0.init data
            //-------------------------------------
            boolean check_success = checkAllType();
            if (!check_success) {
                return;
            }
            if (m_dcl_type == null || data == null) {
                Toast.makeText(context, "undefine class", Toast.LENGTH_LONG).show();
                return;
            }

            // Exactly one of these is set. The last else casts to DeclareUpload4, so any other
            // class would throw here.
            DeclareUpload1 upload1 = null;
            DeclareUpload2 upload2 = null;
            DeclareUpload3 upload3 = null;
            DeclareUpload4 upload4 = null;
            if (data instanceof DeclareUpload1) {
                upload1 = (DeclareUpload1) data;
            } else if (data instanceof DeclareUpload2) {
                upload2 = (DeclareUpload2) data;
            } else if (data instanceof DeclareUpload3) {
                upload3 = (DeclareUpload3) data;

            } else {
                upload4 = (DeclareUpload4) data;
            }

            //-------------------------------------
            //         1.declare data
            //-------------------------------------
            DeclareUpload declareData = new DeclareUpload();
            // DCL_TYPE starts as the enum number, e.g. TRANSFER gives "2"; the DeclareUpload4
            // branch below replaces it.
            declareData.DCL_TYPE = "" + m_dcl_type.getValue();
            if (upload1 != null) {
                declareData.DCL_LNDNO123 = upload1.DCL_LNDNO123;
                declareData.DCL_LNDNO4 = upload1.DCL_LNDNO4;
                declareData.EID = upload1.EID;
            } else if (upload2 != null) {
                declareData.DCL_LNDNO123 = upload2.DCL_LNDNO123;
                declareData.DCL_LNDNO4 = upload2.DCL_LNDNO4;
                declareData.EID = upload2.EID;
            } else if (upload3 != null) {
                declareData.DCL_LNDNO123 = upload3.DCL_LNDNO123;
                declareData.DCL_LNDNO4 = upload3.DCL_LNDNO4;
                declareData.EID = upload3.EID;
            } else if (upload4 != null) {
                declareData.DCL_LNDNO123 = upload4.DCL_LNDNO123;
                declareData.DCL_LNDNO4 = upload4.DCL_LNDNO4;
                declareData.EID = upload4.EID;
                // A DeclareUpload4 is saved as type "4" when MEASURES is "AX" and "2" otherwise,
                // but it is always edited in the TRANSFER form. onHiddenChanged reopens a type "4"
                // row as TRANSFER only when chgcd is set, and the transfer branch below fills
                // chgcd from CROP.
                declareData.DCL_TYPE = upload4.MEASURES.equals("AX") ? "4" : "2";
            }
            // Creator and updater are both the account id shown in the header, so saving an edit
            // also rewrites CREATEID with the current account.
            declareData.CREATEID = textView_DCL_CREATEID.getText().toString();
            declareData.UPDID = declareData.CREATEID;
            SimpleDateFormat format_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The Date comes from the header tag. It is the stored CREATETIME when a DeclareUpload
            // is edited, and otherwise the moment UpdateUI ran.
            declareData.CREATETIME = format_time.format((Date) textView_CREATETIME.getTag());
            // UPDTIME is always the time of saving, so an edit keeps the original creation time
            // but gets a new update time.
            declareData.UPDTIME = format_time.format(new Date());
            declareData.IS_IMPORT = "N";
            // The local database is chosen by the first three EID characters plus DCL_LNDNO123. A
            // null helper means no matching database was found, and the method stops before any
            // photo or inspection row is written.
            String land1 = declareData.EID.substring(0, 3);
            DeclareUploadSqliteHelper helper = DeclareUploadSqliteHelper.getInstance(getActivity(), land1,
                    declareData.DCL_LNDNO123);
            if (helper == null) {
                Toast.makeText(context, "資料庫異常，無法新增資料，請重新同步。", Toast.LENGTH_LONG).show();
                return;
            }
            //-------------------------------------
            //         2.photo data
            //-------------------------------------
            for (String path : photoPathList) {
                DECL_PHOTO photo_data = new DECL_PHOTO();
                File file = new File(path.replace("file://", ""));
                if (!file.exists()) {
                    continue;
                }
                // DCL_LNDNO123 is split by position: the first character is city_id and the next
                // two are town_id, so it needs at least three characters. For example, "A12" gives
                // city "A" and town "12".
                photo_data.city_id = declareData.DCL_LNDNO123.substring(0, 1);
                photo_data.town_id = declareData.DCL_LNDNO123.substring(1, 3);
                photo_data.new_section = declareData.DCL_LNDNO123;
                photo_data.landno8 = declareData.DCL_LNDNO4;
                // Coordinates and bearing are filled only when MyLocation has a location.
                // Otherwise those photo fields stay unset, and an altitude of 0 is passed to
                // WriteImageText.
                double altitude = 0;
                if (MyLocation.getLocation() != null) {
                    Location location = MyLocation.getLocation();
                    photo_data.photo_x = "" + location.getLongitude();
                    photo_data.photo_y = "" + location.getLatitude();
                    photo_data.direction = "" + location.getBearing();
                    altitude = location.getAltitude();
                }
                photo_data.flnam = file.getName();

                // SPP and SYY are copied from whichever record type was loaded, so photos and the
                // inspection row share the keys that UpdateUI later uses to find the photos.
                if (upload1 != null) {
                    photo_data.spp = upload1.SPP;
                    photo_data.syy = upload1.SYY;
                } else if (upload2 != null) {
                    photo_data.spp = upload2.SPP;
                    photo_data.syy = upload2.SYY;
                } else if (upload3 != null) {
                    photo_data.spp = upload3.SPP;
                    photo_data.syy = upload3.SYY;
                } else if (upload4 != null) {
                    photo_data.spp = upload4.SPP;
                    photo_data.syy = upload4.SYY;
                }

                // Every photo in this save gets the record's creation time as photo_date and
                // upddate, not the time the picture was taken.
                photo_data.photo_date = format_time.format((Date) textView_CREATETIME.getTag());
                photo_data.upddate = photo_data.photo_date;

                helper.addPhotoData(photo_data);

                // The text is written onto the image after its database row is added. An
                // IOException is only printed, so the row stays even if the file was not updated.
                try {
                    PhotoOperator.WriteImageText(file, photo_data, altitude);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // delete photo
            for (String photoName : photoDeleteStack) {
                helper.markDeletePhotoByName(photoName);
            }
            //-------------------------------------
            //      3.type data + save
            //-------------------------------------
            DecimalFormat df = new DecimalFormat("#.####");
            // cases follow the declaration order of dcl_type
            switch (m_dcl_type.ordinal()) {
                // upload1 is non-null here, because UpdateUI already cast data to DeclareUpload1
                // for the CROP form.
                case 0: { // crop
                    declareData.SYY = upload1.SYY;
                    declareData.SPP = upload1.SPP;
                    declareData.PT_ID = upload1.PT_ID;
                    declareData.EID = upload1.EID;
                    declareData.DCL_PSTID = upload1.DCL_PSTID;
                    declareData.DCL_OPID = upload1.DCL_OPID;
                    declareData.DCL_LNDNO = upload1.DCL_LNDNO;
                    declareData.DCL_LNDNO7 = upload1.DCL_LNDNO7;
                    declareData.DCL_RCEARA = editText_DCL_RCEARA.getText().toString();
                    declareData.DCL_RCEARA2 = editText_DCL_RCEARA2.getText().toString();
                    declareData.DCL_RCEARA3 = editText_DCL_RCEARA3.getText().toString();
                    declareData.rpaya = upload1.rpaya;
                    declareData.dcl_rpaya = editText_dcl_rpaya.getText().toString();
                    // These tags are read with toString, so each must hold a value.
                    // setButtonTextAndTag stores "" when nothing is chosen, so an unchosen value
                    // is saved as an empty string.
                    declareData.RICE_RES = button_RICE_RES.getTag().toString();
                    declareData.RICE_RES_DCP = button_RICE_RES_DCP.getTag().toString();
                    declareData.RICE_RES_OTHER = editText_RICE_RES_OTHER.getText().toString();
                    declareData.SAFETY_CHECK = button_SAFETY_CHECK.getTag().toString();
                    declareData.DCL_LNDCHRA = editText_DCL_LNDCHRA.getText().toString();
                    declareData.DCL_LNDAREA = editText_DCL_LNDAREA.getText().toString();
                    // Crop is_punish is always "Y" or "N". The box may have been forced on or off
                    // by modifyAreaBy_RICE_RES or updateCropPunish rather than by the user.
                    declareData.is_punish = checkBox_is_punish_CROP.isChecked() ? "Y" : "N";
                    if (dataType.equals("NEW")) {
                        is_save_success = helper.addDeclareData(declareData);
                    } else {
                        is_save_success = helper.updateDeclareData(declareData);
                    }
                    break;
                }
                // Both DeclareUpload1 and DeclareUpload4 reach this case. For DeclareUpload4, the
                // declared crop is also kept in chgcd, which transferData uses to rebuild a
                // DeclareUpload4 when the inspection is reopened.
                case 1: { // transfer
                    if (data instanceof DeclareUpload1) {
                        declareData.SYY = upload1.SYY;
                        declareData.SPP = upload1.SPP;
                        declareData.PT_ID = upload1.PT_ID;
                        declareData.EID = upload1.EID;
                        declareData.DCL_PSTID = upload1.DCL_PSTID;
                        declareData.DCL_OPID = upload1.DCL_OPID;
                        declareData.DCL_LNDNO = upload1.DCL_LNDNO;
                        declareData.DCL_LNDNO7 = upload1.DCL_LNDNO7;
                    } else {
                        declareData.SYY = upload4.SYY;
                        declareData.SPP = upload4.SPP;
                        declareData.PT_ID = upload4.PT_ID;
                        declareData.EID = upload4.EID;
                        declareData.DCL_PSTID = upload4.DCL_PSTID;
                        declareData.DCL_OPID = upload4.DCL_OPID;
                        declareData.DCL_LNDNO = upload4.DCL_LNDNO;
                        declareData.DCL_LNDNO7 = upload4.DCL_LNDNO7;
                        declareData.chgcd = upload4.CROP;
                    }

                    // Approved areas are saved as typed. For a DeclareUpload4, UpdateUI started
                    // rows 2 and 3 at "0".
                    declareData.DCL_CHGA1 = editText_DCL_CHGA1.getText().toString();
                    declareData.DCL_CHGA2 = editText_DCL_CHGA2.getText().toString();
                    declareData.DCL_CHGA3 = editText_DCL_CHGA3.getText().toString();
                    // Crop tags are read with toString. UpdateUI sets them through
                    // setButtonTextAndTag, which stores "" when there is no code.
                    declareData.DCL_CHGCD1 = button_DCL_CHGCD1.getTag().toString();
                    declareData.DCL_CHGCD2 = button_DCL_CHGCD2.getTag().toString();
                    declareData.DCL_CHGCD3 = button_DCL_CHGCD3.getTag().toString();
                    // ORG1 to ORG3 are saved as "N" on every transfer save, whatever the record
                    // held before.
                    declareData.ORG1 = "N";
                    declareData.ORG2 = "N";
                    declareData.ORG3 = "N";
                    declareData.RES_DCP = editText_RES_DCP.getText().toString();

                    if (data instanceof DeclareUpload1) {
                        declareData.dcl_chgcrfa = editText_dcl_chgcrfa.getText().toString();
                        // The restore crop tag can be null after a group change, because
                        // transferOnKeyListener clears it with setTag(null). In that case
                        // dcl_chgcrf is not assigned here.
                        if (button_dcl_chgcrf.getTag() != null) {
                            declareData.dcl_chgcrf = button_dcl_chgcrf.getTag().toString();
                        }
                    } else if (data instanceof DeclareUpload4) {
                        declareData.dcl_chgcrfa = editText_dcl_chgcrfa.getText().toString();
                        declareData.dcl_chgcrfa2 = editText_dcl_chgcrfa2.getText().toString();
                        declareData.dcl_chgcrfa3 = editText_dcl_chgcrfa3.getText().toString();
                        // Empty restore rates become "0" only for DeclareUpload4. A DeclareUpload1
                        // transfer saves just the first rate, exactly as typed, which may be
                        // empty.
                        if (declareData.dcl_chgcrfa.isEmpty()) {
                            declareData.dcl_chgcrfa = "0";
                        }
                        if (declareData.dcl_chgcrfa2.isEmpty()) {
                            declareData.dcl_chgcrfa2 = "0";
                        }
                        if (declareData.dcl_chgcrfa3.isEmpty()) {
                            declareData.dcl_chgcrfa3 = "0";
                        }

                        if (button_dcl_chgcrf.getTag() != null) {
                            declareData.dcl_chgcrf = button_dcl_chgcrf.getTag().toString();
                        }
                        if (button_dcl_chgcrf2.getTag() != null) {
                            declareData.dcl_chgcrf2 = button_dcl_chgcrf2.getTag().toString();
                        }
                        if (button_dcl_chgcrf3.getTag() != null) {
                            declareData.dcl_chgcrf3 = button_dcl_chgcrf3.getTag().toString();
                        }
                    }
                    declareData.DCL_LNDCHRA = editText_DCL_LNDCHRA_transfer.getText().toString();
                    // checkTransferInputData has already required a non-empty status, and
                    // setResRuleTransfer stored a String rule tag, so both toString calls have a
                    // value.
                    declareData.res_status = button_res_status_transfer.getTag().toString();
                    declareData.res_rule = textView_res_rule_transfer.getTag().toString();
                    // The typed punish area is normalised through df, so "" becomes "0". is_punish
                    // is "Y" only when the area is above zero, and null otherwise.
                    declareData.punish_area = df.format(string2Float(editText_punish_area_transfer.getText().toString()));
                    if (string2Float(declareData.punish_area) > 0.0f) {
                        declareData.is_punish = "Y";
                    } else {
                        declareData.is_punish = null;
                    }
                    // A res_status of "B" forces RES to "3" whatever the area. Otherwise a
                    // positive approved total (DCL_CHGA1 + DCL_CHGA2 + DCL_CHGA3) gives "1" and
                    // exactly zero gives "2". For any other result RES is left unset.
                    float agree_total_area = string2Float(declareData.DCL_CHGA1) + string2Float(declareData.DCL_CHGA2) + string2Float(declareData.DCL_CHGA3);
                    if (declareData.res_status.equals("B")) {
                        declareData.RES = "3";
                    } else {
                        // Example: approved areas "0.5", "0" and "" add up to 0.5, so RES is "1"
                        // unless the status is "B".
                        if (agree_total_area > 0.0f) {
                            declareData.RES = "1";
                        } else if (agree_total_area == 0.0f) {
                            declareData.RES = "2";
                        }
                    }
                    if (dataType.equals("NEW")) {
                        is_save_success = helper.addDeclareData(declareData);
                    } else {
                        is_save_success = helper.updateDeclareData(declareData);
                    }
                    break;
                }
                // The corn form's edits live in the _002 fields of the shared DeclareUpload row.
                // transferData maps them back to DeclareUpload2 names when the inspection is
                // reopened.
                case 2: { // corn
                    declareData.SYY = upload2.SYY;
                    declareData.SPP = upload2.SPP;
                    declareData.PT_ID = upload2.PT_ID;
                    declareData.EID = upload2.EID;
                    declareData.DCL_PSTID = upload2.DCL_PSTID;
                    declareData.DCL_OPID = upload2.DCL_OPID;
                    declareData.DCL_LNDNO = upload2.DCL_LNDNO;
                    declareData.DCL_LNDNO7 = upload2.DCL_LNDNO7;

                    declareData.DCL_CHGA1_002 = editText_DCL_CHGA1_002.getText().toString();
                    declareData.DCL_CHGCD1_002 = button_DCL_CHGCD1_002.getTag().toString();
                    declareData.RES_002 = button_RES_002.getTag().toString();
                    declareData.RES_DCP_002 = button_RES_DCP_002.getTag().toString();
                    declareData.RES_OTHER_002 = editText_RES_OTHER_002.getText().toString();
                    declareData.DCL_LNDCHRA_002 = editText_DCL_LNDCHRA_002.getText().toString();
                    declareData.DCL_LNDAREA_002 = editText_DCL_LNDAREA_002.getText().toString();
                    // For corn, is_punish is always "Y" or "N", unlike transfer and replant, which
                    // can save null.
                    declareData.is_punish = checkBox_is_punish_CORN.isChecked() ? "Y" : "N";
                    if (dataType.equals("NEW")) {
                        is_save_success = helper.addDeclareData(declareData);
                    } else {
                        is_save_success = helper.updateDeclareData(declareData);
                    }
                    break;
                }
                case 3: { // replant
                    declareData.SYY = upload1.SYY;
                    declareData.SPP = upload1.SPP;
                    declareData.PT_ID = upload1.PT_ID;
                    declareData.EID = upload1.EID;
                    declareData.DCL_PSTID = upload1.DCL_PSTID;
                    declareData.DCL_OPID = upload1.DCL_OPID;
                    declareData.DCL_LNDNO = upload1.DCL_LNDNO;
                    declareData.DCL_LNDNO7 = upload1.DCL_LNDNO7;
                    // The replant crop tag is null after a group change, because
                    // replantOnKeyListener clears it. dcl_crf is then not assigned.
                    if (button_dcl_crf.getTag() != null) {
                        declareData.dcl_crf = button_dcl_crf.getTag().toString();
                    }
                    declareData.dcl_crfa = editText_dcl_crfa.getText().toString();
                    declareData.crf_res_dcp = editText_crf_res_dcp.getText().toString();
                    declareData.DCL_LNDCHRA = editText_DCL_LNDCHRA_replant.getText().toString();
                    declareData.res_status = button_res_status_replant.getTag().toString();
                    declareData.res_rule = textView_res_rule_replant.getTag().toString();
                    // Same normalisation as for transfer: "" becomes "0" through df, and is_punish
                    // is "Y" only above zero.
                    declareData.punish_area = df.format(string2Float(editText_punish_area_replant.getText().toString()));
                    if (string2Float(declareData.punish_area) > 0.0f) {
                        declareData.is_punish = "Y";
                    } else {
                        declareData.is_punish = null;
                    }
                    if (declareData.res_status.equals("B")) {
                        declareData.crf_res = "3";
                    } else {
                        // Example: a dcl_crfa of "" parses to 0, so crf_res is "2" unless the
                        // status is "B".
                        if (string2Float(declareData.dcl_crfa) > 0.0f) {
                            declareData.crf_res = "1";
                        } else if (string2Float(declareData.dcl_crfa) == 0.0f) {
                            declareData.crf_res = "2";
                        }
                    }
                    if (dataType.equals("NEW")) {
                        is_save_success = helper.addDeclareData(declareData);
                    } else {
                        is_save_success = helper.updateDeclareData(declareData);
                    }
                    break;
                }
                // Rent records have no DCL_LNDNO or DCL_LNDNO7, so both are saved empty. The
                // operator id comes from the lower-case dcl_opid.
                case 4: { // rent
                    declareData.SYY = upload3.SYY;
                    declareData.SPP = upload3.SPP;
                    declareData.PT_ID = upload3.PT_ID;
                    declareData.EID = upload3.EID;
                    declareData.DCL_PSTID = upload3.DCL_PSTID;
                    declareData.DCL_OPID = upload3.dcl_opid;
                    declareData.DCL_LNDNO123 = upload3.DCL_LNDNO123;
                    declareData.DCL_LNDNO4 = upload3.DCL_LNDNO4;
                    declareData.DCL_LNDNO = "";
                    declareData.DCL_LNDNO7 = "";

                    // r_pass is the tag that UpdateUI set from the record's pass value, or that
                    // rentOnKeyListener set from the dialog.
                    declareData.r_pass = button_r_pass.getTag().toString();
                    declareData.r_dcl_chga = editText_r_dcl_chga.getText().toString();
                    declareData.r_reason = editText_r_reason.getText().toString();
                    declareData.DCL_LNDCHRA = editText_DCL_LNDCHRA_rent.getText().toString();
                    // Unlike transfer and replant, the rent punish area is stored exactly as typed
                    // and is_punish is not set in this branch.
                    declareData.punish_area = editText_punish_area_rent.getText().toString();
                    // UpdateUI enables the box only for chgcd "001" or "010". For other codes an
                    // empty string is saved instead of "Y" or "N".
                    if (checkBox_r_safety_check.isEnabled()) {
                        declareData.r_safety_check = checkBox_r_safety_check.isChecked() ? "Y" : "N";
                    } else {
                        declareData.r_safety_check = "";
                    }
                    if (dataType.equals("NEW")) {
                        is_save_success = helper.addDeclareData(declareData);
                    } else {
                        is_save_success = helper.updateDeclareData(declareData);
                    }
                    break;
                }
            }
            //===========add color on map=========
            String polyKey = declareData.DCL_LNDNO123 + declareData.DCL_LNDNO4;
            // The parcel is coloured on the map, keyed by DCL_LNDNO123 followed by DCL_LNDNO4,
            // once the save has succeeded.
            //======================================
            if (is_save_success) {
                DeclareColorMap.mLandMap1Color.put(polyKey, 0x55FF8800);
                Toast.makeText(context, "新增修改成功", Toast.LENGTH_LONG).show();
                // After a successful save, the form closes through SearchMainFragment and the
                // search list reloads. On failure the form stays open with everything the user
                // entered.
                SearchMainFragment.getInstance().showBackFragment();
                InspectFragment.refreshSearchResult();
            } else {
                Toast.makeText(context, "新增失敗", Toast.LENGTH_LONG).show();
            }
        }
    };
    private View.OnClickListener button_RICE_RES_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog_RICE_RES.show();
        }
    };
    private View.OnClickListener button_SAFETY_CHECK_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog_SAFETY_CHECK.show();
        }
    };
    private View.OnClickListener button_RICE_RES_DCP_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog_RICE_RES_DCP.show();
        }
    };
    /**
     * Shared by the three crop dialogs; dialog.NAME tells them apart. It is installed as the
     * dialog's key listener and returns false, so the dialog still handles the key itself. A
     * RICE_RES choice reruns modifyAreaBy_RICE_RES, which may overwrite and lock the approved
     * areas.
     */
    private DialogInterface.OnKeyListener cropOnKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
            ListDialog dialog = (ListDialog) dialogInterface;
            switch (dialog.NAME) {
                case "RICE_RES":
                    button_RICE_RES.setTag(dialog.getSelectedKey());
                    // The text comes from MainData.RICE_RES for the selected key. The tag keeps
                    // the key, which is what gets saved. modifyAreaBy_RICE_RES reads the text, not
                    // the tag.
                    button_RICE_RES.setText(MainData.RICE_RES.get(dialog.getSelectedKey()));
                    modifyAreaBy_RICE_RES();
                    break;
                case "SAFETY_CHECK":
                    button_SAFETY_CHECK.setTag(dialog.getSelectedKey());
                    button_SAFETY_CHECK.setText(MainData.SAFETY_CHECK.get(dialog.getSelectedKey()));
                    break;
                case "RICE_RES_DCP":
                    button_RICE_RES_DCP.setTag(dialog.getSelectedKey());
                    button_RICE_RES_DCP.setText(MainData.RICE_RES_DCP.get(dialog.getSelectedKey()));
                    // A new reason can force the punish box on or off; see updateCropPunish.
                    updateCropPunish();
                    break;
            }
            return false;
        }
    };
    /**
     * Narrows the crop list to the codes getFilteredCrop allows for the declared crop. For a
     * DeclareUpload4 with MEASURES "AX", this button opens the restore-crop picker instead. That
     * picker maps this button's view id to button_crop_group_r.
     */
    private View.OnClickListener button_DCL_CHGCD1_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String data_filter = null;
            if (data instanceof DeclareUpload1) {
                DeclareUpload1 upload1 = (DeclareUpload1) data;
                data_filter = upload1.CHGCD1;

            } else if (data instanceof DeclareUpload4) {
                DeclareUpload4 upload4 = (DeclareUpload4) data;
                data_filter = upload4.CROP;
                if (upload4.MEASURES.equals("AX")) {
                    button_dcl_chgcrf_onclick.onClick(view);
                    return;
                }
            }
            // updateData replaces the dialog's list before each show, so the choices follow the
            // current status and declaration.
            dialog_DCL_CHGCD1.updateData(getFilteredCrop(data_filter));
            //-----------
            dialog_DCL_CHGCD1.show();
        }
    };
    /**
     * When a DeclareUpload1 declares only CHGCD1, CHGCD1 is also the filter for the second and
     * third crops. For example, CHGCD2 "" and CHGCD3 "" give the CHGCD1 filter. CHGCD2 and CHGCD3
     * must not be null, since equals is called on them.
     */
    private View.OnClickListener button_DCL_CHGCD2_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String data_filter = null;
            // 指定不可作物field-1,2,3為空則使用預設值
            if (data instanceof DeclareUpload1) {
                DeclareUpload1 upload = (DeclareUpload1) data;
                data_filter = upload.CHGCD2;
                if (upload.CHGCD2.equals("") && upload.CHGCD3.equals("")) {
                    data_filter = upload.CHGCD1;
                }
            } else if (data instanceof DeclareUpload4) {
                DeclareUpload4 upload4 = (DeclareUpload4) data;
                data_filter = upload4.CROP;
                if (upload4.MEASURES.equals("AX")) {
                    button_dcl_chgcrf_onclick.onClick(view);
                    return;
                }
            }
            dialog_DCL_CHGCD2.updateData(getFilteredCrop(data_filter));
            //-----------
            dialog_DCL_CHGCD2.show();
        }
    };
    private View.OnClickListener button_DCL_CHGCD3_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String data_filter = null;
            // 指定不可作物field-1,2,3為空則使用預設值
            if (data instanceof DeclareUpload1) {
                DeclareUpload1 upload = (DeclareUpload1) data;
                data_filter = upload.CHGCD3;
                if (upload.CHGCD2.equals("") && upload.CHGCD3.equals("")) {
                    data_filter = upload.CHGCD1;
                }
            } else if (data instanceof DeclareUpload4) {
                DeclareUpload4 upload4 = (DeclareUpload4) data;
                data_filter = upload4.CROP;
                if (upload4.MEASURES.equals("AX")) {
                    button_dcl_chgcrf_onclick.onClick(view);
                    return;
                }
            }
            dialog_DCL_CHGCD3.updateData(getFilteredCrop(data_filter));
            //-----------
            dialog_DCL_CHGCD3.show();
        }
    };
    /**
     * One listener serves six buttons. The tapped view id sets dialog_dcl_chgcrf.NAME, which
     * routes the answer in transferOnKeyListener, and picks the group button whose tag selects the
     * crop list. The dialog opens only when button_crop_group has a tag and the paired group
     * button has one too.
     */
    private View.OnClickListener button_dcl_chgcrf_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (button_crop_group.getTag() != null) {
                Map<String, String> crop_data = null;
                String landno123 = "";
                String SYY = "";

                if (data instanceof DeclareUpload1) {
                    DeclareUpload1 upload1 = (DeclareUpload1) data;
                    // The region key passed to getReplantCropList is the first character of
                    // DCL_LNDNO123, together with SYY and the group tag.
                    landno123 = (upload1.DCL_LNDNO123.substring(0, 1));
                    SYY = upload1.SYY;
                }
                if (data instanceof DeclareUpload4) {
                    DeclareUpload4 upload4 = (DeclareUpload4) data;
                    landno123 = (upload4.DCL_LNDNO123.substring(0, 1));
                    SYY = upload4.SYY;
                }
                switch (view.getId()) {
                    case R.id.button_dcl_chgcrf:
                        dialog_dcl_chgcrf.NAME = "dcl_chgcrf";
                        if (button_crop_group.getTag() != null) {
                            crop_data = MainData.getReplantCropList(context, landno123, SYY, button_crop_group.getTag().toString());
                        }
                        break;
                    case R.id.button_dcl_chgcrf2:
                        dialog_dcl_chgcrf.NAME = "dcl_chgcrf2";
                        if (button_crop_group2.getTag() != null) {
                            crop_data = MainData.getReplantCropList(context, landno123, SYY, button_crop_group2.getTag().toString());
                        }
                        break;
                    case R.id.button_dcl_chgcrf3:
                        dialog_dcl_chgcrf.NAME = "dcl_chgcrf3";
                        if (button_crop_group3.getTag() != null) {
                            crop_data = MainData.getReplantCropList(context, landno123, SYY, button_crop_group3.getTag().toString());
                        }
                        break;
                    case R.id.button_DCL_CHGCD1:
                        dialog_dcl_chgcrf.NAME = "DCL_CHGCD1";
                        if (button_crop_group_r.getTag() != null) {
                            crop_data = MainData.getReplantCropList(context, landno123, SYY, button_crop_group_r.getTag().toString());
                        }
                        break;
                    case R.id.button_DCL_CHGCD2:
                        dialog_dcl_chgcrf.NAME = "DCL_CHGCD2";
                        if (button_crop_group_r2.getTag() != null) {
                            crop_data = MainData.getReplantCropList(context, landno123, SYY, button_crop_group_r2.getTag().toString());
                        }
                        break;
                    case R.id.button_DCL_CHGCD3:
                        dialog_dcl_chgcrf.NAME = "DCL_CHGCD3";
                        if (button_crop_group_r3.getTag() != null) {
                            crop_data = MainData.getReplantCropList(context, landno123, SYY, button_crop_group_r3.getTag().toString());
                        }
                        break;
                }

                // A null list, because the paired group has no tag or the id matches no case,
                // leaves the dialog closed.
                if (crop_data != null) {
                    dialog_dcl_chgcrf.updateData(crop_data);
                    dialog_dcl_chgcrf.show();
                }
            }
        }
    };
    /**
     * One ListDialog serves six group buttons. NAME is set before show so that
     * transferOnKeyListener writes the choice to the right group button and clears the crop that
     * depended on it.
     */
    private View.OnClickListener button_crop_group_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_crop_group:
                    dialog_crop_group.NAME = "CropGroupNames";
                    break;
                case R.id.button_crop_group2:
                    dialog_crop_group.NAME = "CropGroupNames2";
                    break;
                case R.id.button_crop_group3:
                    dialog_crop_group.NAME = "CropGroupNames3";
                    break;
                case R.id.button_crop_group_r:
                    dialog_crop_group.NAME = "CropGroupNamesR";
                    break;
                case R.id.button_crop_group_r2:
                    dialog_crop_group.NAME = "CropGroupNamesR2";
                    break;
                case R.id.button_crop_group_r3:
                    dialog_crop_group.NAME = "CropGroupNamesR3";
                    break;
            }
            dialog_crop_group.show();
        }
    };
    /**
     * Rebuilds the allowed status list on every tap. "G" entries are always included, plus "C" for
     * kinds "01" and "02", "R" for kind "03", or "X" for a DeclareUpload4 with MEASURES "AX".
     * Tests run in order, so a DeclareUpload4 of kind "01" gets "C" even when MEASURES is "AX".
     */
    private View.OnClickListener button_res_status_transfer_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DeclareUpload1 du1 = data instanceof DeclareUpload1 ? (DeclareUpload1) data : null;
            DeclareUpload4 du4 = data instanceof DeclareUpload4 ? (DeclareUpload4) data : null;
            Map<String, String> res_status_filtered_data = new TreeMap<>();
            // Groups are merged into a TreeMap, so the list shows in key order. A key present in
            // two groups keeps the text of the group added later.
            res_status_filtered_data.putAll(MainData.ResStatusData.get("G"));
            if (du1 != null && (du1.chgcd1_type.equals("01") || du1.chgcd1_type.equals("02"))) {
                res_status_filtered_data.putAll(MainData.ResStatusData.get("C"));
            } else if (du4 != null && (du4.DCL_KIND.equals("01") || du4.DCL_KIND.equals("02"))) {
                res_status_filtered_data.putAll(MainData.ResStatusData.get("C"));
            } else if (du1 != null && du1.chgcd1_type.equals("03")) {
                // CropGroupMapping gives the group of each declared crop. A code without an entry
                // gives null, which the test below treats as not "K".
                String CropGroup1 = MainData.CropGroupMapping.get(du1.CHGCD1);
                String CropGroup2 = MainData.CropGroupMapping.get(du1.CHGCD2);
                String CropGroup3 = MainData.CropGroupMapping.get(du1.CHGCD3);

                res_status_filtered_data.putAll(MainData.ResStatusData.get("R"));
                // "H" is only offered when one of the crops belongs to group "K"
                if ((CropGroup1 != null && CropGroup1.equals("K"))
                        || (CropGroup2 != null && CropGroup2.equals("K"))
                        || (CropGroup3 != null && CropGroup3.equals("K"))) {

                } else {
                    res_status_filtered_data.remove("H");
                }
            } else if (du4 != null && du4.DCL_KIND.equals("03")) {
                String CropGroup1 = MainData.CropGroupMapping.get(du4.CROP);

                res_status_filtered_data.putAll(MainData.ResStatusData.get("R"));
                if (CropGroup1 != null && CropGroup1.equals("K")) {

                } else {
                    res_status_filtered_data.remove("H");
                }
            } else if (du4 != null && du4.MEASURES.equals("AX")) {
                // Only a DeclareUpload4 with MEASURES "AX" and a kind other than "01", "02" or
                // "03" reaches the "X" statuses.
                res_status_filtered_data.putAll(MainData.ResStatusData.get("X"));
            } else {
                res_status_filtered_data.clear();
                // The list is emptied and the dialog still opens, with nothing to choose.
                Toast.makeText(context, "申報資料版本過低，請先更新資料", Toast.LENGTH_LONG).show();
            }

            dialog_res_status_transfer.updateData(res_status_filtered_data);
            dialog_res_status_transfer.show();
        }
    };
    /**
     * Copies a dialog choice into the button named by NAME. Picking a group clears the crop chosen
     * under it, because crop lists depend on the group. Picking a status reapplies field locks and
     * then auto values. Returns false so the dialog still handles the key.
     */
    private DialogInterface.OnKeyListener transferOnKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
            ListDialog dialog = (ListDialog) dialogInterface;
            switch (dialog.NAME) {
                case "CropGroupNames":
                    button_crop_group.setTag(dialog.getSelectedKey());
                    button_crop_group.setText(dialog.getSelectedObject());
                    button_dcl_chgcrf.setTag(null);
                    button_dcl_chgcrf.setText("");
                    break;
                case "DCL_CHGCD1":
                    button_DCL_CHGCD1.setTag(dialog.getSelectedKey());
                    // Crop buttons show the CropData name of the selected code, while the tag
                    // keeps the code that is saved.
                    button_DCL_CHGCD1.setText(MainData.CropData.get(dialog.getSelectedKey()));
                    break;
                case "DCL_CHGCD2":
                    button_DCL_CHGCD2.setTag(dialog.getSelectedKey());
                    button_DCL_CHGCD2.setText(MainData.CropData.get(dialog.getSelectedKey()));
                    break;
                case "DCL_CHGCD3":
                    button_DCL_CHGCD3.setTag(dialog.getSelectedKey());
                    button_DCL_CHGCD3.setText(MainData.CropData.get(dialog.getSelectedKey()));
                    break;
                case "dcl_chgcrf":
                    button_dcl_chgcrf.setTag(dialog.getSelectedKey());
                    button_dcl_chgcrf.setText(dialog.getSelectedObject());
                    break;
                case "dcl_chgcrf2":
                    button_dcl_chgcrf2.setTag(dialog.getSelectedKey());
                    button_dcl_chgcrf2.setText(dialog.getSelectedObject());
                    break;
                case "dcl_chgcrf3":
                    button_dcl_chgcrf3.setTag(dialog.getSelectedKey());
                    button_dcl_chgcrf3.setText(dialog.getSelectedObject());
                    break;
                case "res_status_transfer":
                    button_res_status_transfer.setTag(dialog.getSelectedKey());
                    button_res_status_transfer.setText(dialog.getSelectedObject());
                    //modify ui by condition
                    modifyUIStatusByResStatusTransfer();
                    // Runs after the locks are applied, so defaults filled by
                    // setTransferDefaultValue can then be adjusted for the new status.
                    autoUpdateValueTransfer();
                    break;
                case "CropGroupNames2":
                    button_crop_group2.setTag(dialog.getSelectedKey());
                    button_crop_group2.setText(dialog.getSelectedObject());
                    button_dcl_chgcrf2.setTag(null);
                    button_dcl_chgcrf2.setText("");
                    break;
                case "CropGroupNames3":
                    button_crop_group3.setTag(dialog.getSelectedKey());
                    button_crop_group3.setText(dialog.getSelectedObject());
                    button_dcl_chgcrf3.setTag(null);
                    button_dcl_chgcrf3.setText("");
                    break;
                case "CropGroupNamesR":
                    button_crop_group_r.setTag(dialog.getSelectedKey());
                    button_crop_group_r.setText(dialog.getSelectedObject());
                    // setButtonTextAndTag with a null map shows the placeholder and stores tag "",
                    // while the first three groups use setTag(null). The checks treat both as
                    // unset.
                    setButtonTextAndTag(button_DCL_CHGCD1, null, null);
                    break;
                case "CropGroupNamesR2":
                    button_crop_group_r2.setTag(dialog.getSelectedKey());
                    button_crop_group_r2.setText(dialog.getSelectedObject());
                    setButtonTextAndTag(button_DCL_CHGCD2, null, null);
                    break;
                case "CropGroupNamesR3":
                    button_crop_group_r3.setTag(dialog.getSelectedKey());
                    button_crop_group_r3.setText(dialog.getSelectedObject());
                    setButtonTextAndTag(button_DCL_CHGCD3, null, null);
                    break;
            }
            return false;
        }
    };
    private View.OnClickListener button_DCL_CHGCD1_002_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog_DCL_CHGCD1_002.show();
        }
    };
    /**
     * These listeners are assigned in the instance initializer below, which runs during
     * construction, so they exist before loadViews attaches them.
     */
    private View.OnClickListener button_RES_002_onclick;
    private View.OnClickListener button_RES_DCP_002_onclick;
    private DialogInterface.OnKeyListener cronOnKeyListener;
    private View.OnClickListener button_dcl_crf_onclick;
    private View.OnClickListener button_crop_group_replant_onclick;
    private View.OnClickListener button_res_status_replant_onclick;
    private DialogInterface.OnKeyListener replantOnKeyListener;
    private View.OnClickListener button_r_pass_onclick;
    private DialogInterface.OnKeyListener rentOnKeyListener;
    ListDialog
            dialog_crop_group//實際播種作物群
            , dialog_dcl_chgcrf//旱轉水-實際轉作之作物
            , dialog_SAFETY_CHECK//作物險勾稽關係
            , dialog_dcl_crf//休耕停灌原因
            , dialog_r_pass//棄耕-回報異動後狀態
            , dialog_crop_group_replant//重植-實際播種作物群
            , dialog_RICE_RES//基改內文判斷(轉作水田-收割試驗)
            , dialog_RICE_RES_DCP//基改內文判斷(轉作旱田-現勘人)
            , dialog_res_status_transfer//基改處理狀態(轉作旱田)
            , dialog_res_status_replant//基改處理狀態(重植)
            , dialog_RES//基改內文判斷(一般)
            , dialog_RES_002//基改內文判斷(青割)
            , dialog_RES_DCP//基改內文判斷(一般)現勘人
            , dialog_RES_DCP_002//基改內文判斷(青割-現勘人)
            , dialog_DCL_CHGCD1//耕作狀況檢查(一般作物作物1)
            , dialog_DCL_CHGCD2//耕作狀況檢查(一般作物作物2)
            , dialog_DCL_CHGCD3//耕作狀況檢查(一般作物作物3)
            , dialog_DCL_CHGCD1_002//耕作狀況檢查(青割作物檢查)
            ;

    /**
     * Chosen in onHiddenChanged, and reset to null when the fragment is hidden or has no context.
     * checkAllType and UpdateUI switch on it directly.
     */
    dcl_type m_dcl_type;

    /**
     * Framework fragments need a public no-argument constructor. The record arrives through
     * SharedData.FragmentBundle, not fragment arguments.
     */
    public AddInspectFragment() {

    }

    /**
     * Hides all five groups and binds views, dialogs and input filters. The record is not loaded
     * here; onViewCreated and onHiddenChanged do that, once context is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for refreshPhotoLayout, which inflates one thumbnail view per photo.
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_add_inspect, container, false);

        View drawer_btn = rootView.findViewById(R.id.toolbar_imgbtn_drawer);
        // Reuses SearchMainFragment's drawer listener, so that fragment's instance must exist
        // before this view is created.
        drawer_btn.setOnClickListener(SearchMainFragment.getInstance().drawer_btn_onclick);

        search_add_inspect_crop = rootView.findViewById(R.id.search_add_inspect_crop);
        search_add_inspect_crop.setVisibility(View.GONE);
        search_add_inspect_transfer = rootView.findViewById(R.id.search_add_inspect_transfer);
        search_add_inspect_transfer.setVisibility(View.GONE);
        search_add_inspect_corn = rootView.findViewById(R.id.search_add_inspect_corn);
        search_add_inspect_corn.setVisibility(View.GONE);
        search_add_inspect_replant = rootView.findViewById(R.id.search_add_inspect_replant);
        search_add_inspect_replant.setVisibility(View.GONE);
        search_add_inspect_rent = rootView.findViewById(R.id.search_add_inspect_rent);
        search_add_inspect_rent.setVisibility(View.GONE);

        // setConstraint must follow loadViews, because it sets filters on fields bound there.
        loadViews(rootView);
        setConstraint();

        return rootView;
    }

    {
        // Instance initializer. Java runs it during construction, after the field initializers
        // declared above it, so every listener and watcher below exists before onCreateView binds
        // views.
        button_RES_002_onclick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_RES_002.show();
            }
        };
        button_RES_DCP_002_onclick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_RES_DCP_002.show();
            }
        };
        // Corn dialogs. RES_002 updates field locks through modifyAreaBy_RES_CORN, and RES_DCP_002
        // only updates the punish box. The crop choice is stored without side effects.
        cronOnKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                ListDialog dialog = (ListDialog) dialogInterface;
                switch (dialog.NAME) {
                    case "DCL_CHGCD1_002":
                        button_DCL_CHGCD1_002.setTag(dialog.getSelectedKey());
                        button_DCL_CHGCD1_002.setText(dialog.getSelectedObject());
                        break;
                    case "RES_002":
                        button_RES_002.setTag(dialog.getSelectedKey());
                        button_RES_002.setText(dialog.getSelectedObject());
                        modifyAreaBy_RES_CORN();
                        break;
                    case "RES_DCP_002":
                        button_RES_DCP_002.setTag(dialog.getSelectedKey());
                        button_RES_DCP_002.setText(dialog.getSelectedObject());
                        modifyPunishByRES_DCP_002();
                        break;
                }
                return false;
            }
        };
        // Replant crop picker. It needs a group on button_crop_group_replant and DeclareUpload1
        // data. The list comes from getReplantCropList, keyed by the first DCL_LNDNO123 character,
        // SYY and the group, and the dialog stays closed if that returns null.
        button_dcl_crf_onclick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (button_crop_group_replant.getTag() != null) {
                    DeclareUpload1 upload1 = (DeclareUpload1) data;
                    Map<String, String> crop_data = MainData.getReplantCropList(context,
                            upload1.DCL_LNDNO123.substring(0, 1),
                            upload1.SYY,
                            button_crop_group_replant.getTag().toString());
                    if (crop_data != null) {
                        dialog_dcl_crf.updateData(crop_data);
                        dialog_dcl_crf.show();
                    }
                }
            }
        };
        button_crop_group_replant_onclick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_crop_group_replant.show();
            }
        };
        button_res_status_replant_onclick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_res_status_replant.show();
            }
        };
        // Replant dialogs. A group change clears the chosen crop. A status change applies locks,
        // then auto values, then the rule is left for validation to compute.
        replantOnKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                ListDialog dialog = (ListDialog) dialogInterface;
                switch (dialog.NAME) {
                    case "CropGroupNamesReplant":
                        button_crop_group_replant.setTag(dialog.getSelectedKey());
                        button_crop_group_replant.setText(dialog.getSelectedObject());
                        button_dcl_crf.setTag(null);
                        button_dcl_crf.setText("");
                        break;
                    case "dcl_crf":
                        button_dcl_crf.setTag(dialog.getSelectedKey());
                        button_dcl_crf.setText(dialog.getSelectedObject());
                        break;
                    case "res_status_replant":
                        button_res_status_replant.setTag(dialog.getSelectedKey());
                        button_res_status_replant.setText(dialog.getSelectedObject());
                        //modify ui by condition
                        modifyUIStatusByResStatusReplant();
                        autoUpdateValueReplant();
                        break;
                }
                return false;
            }
        };
        button_r_pass_onclick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_r_pass.show();
            }
        };
        // A rent_pass choice reapplies the rent locks, which for "合格" and "不合格" also rewrite the
        // approved area.
        rentOnKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                ListDialog dialog = (ListDialog) dialogInterface;
                switch (dialog.NAME) {
                    case "rent_pass":
                        button_r_pass.setTag(dialog.getSelectedKey());
                        button_r_pass.setText(dialog.getSelectedObject());
                        modifyAreaBy_rent_pass();
                        break;
                }
                return false;
            }
        };
        decimalFormat = new DecimalFormat("0.000000");
        // Crop watcher pair: editing one field writes its difference from textView_lndusea into
        // the other field.
        on_editText_LNDCHRA_change = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Only the focused field reacts, so text set by code or by the partner watcher is
            // ignored. An empty base stops here, and an empty input clears the partner.
            @Override
            public void afterTextChanged(Editable editable) {
                // only react to the user's own input in this field
                if (!editText_DCL_LNDCHRA.isFocused()) {
                    return;
                }
                String edit_text = editText_DCL_LNDCHRA.getText().toString().trim();
                String base_area_text = textView_lndusea.getText().toString().trim();
                float base_area = 0.0f;
                // The base is parsed outside the try, so whenever textView_lndusea is not empty it
                // must hold a number.
                if (base_area_text.equals("")) {
                    return;
                } else {
                    base_area = Float.parseFloat(base_area_text);
                }
                if (!edit_text.equals("")) {
                    try {
                        float area = Float.parseFloat(edit_text);
                        // Example: base 1.2 and input 0.2 give "1.000000". A typed value that does
                        // not parse leaves the partner unchanged.
                        editText_DCL_LNDAREA.setText(decimalFormat.format(base_area - area));
                    } catch (Exception e) {

                    }
                } else {
                    editText_DCL_LNDAREA.setText("");
                }
            }
        };


        // Mirror of the watcher above in the other direction. Typing the LNDAREA value fills
        // LNDCHRA with the base minus it, so the pair adds up to textView_lndusea when either one
        // is typed.
        on_editText_LNDAREA_change = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // only react to the user's own input in this field
                if (!editText_DCL_LNDAREA.isFocused()) {
                    return;
                }
                String edit_text = editText_DCL_LNDAREA.getText().toString().trim();
                String base_area_text = textView_lndusea.getText().toString().trim();
                float base_area = 0.0f;
                if (base_area_text.equals("")) {
                    return;
                } else {
                    base_area = Float.parseFloat(base_area_text);
                }
                if (!edit_text.equals("")) {
                    try {
                        float area = Float.parseFloat(edit_text);
                        editText_DCL_LNDCHRA.setText("" + decimalFormat.format(base_area - area));
                    } catch (Exception e) {

                    }
                } else {
                    editText_DCL_LNDCHRA.setText("");
                }
            }
        };

        on_editText_LNDCHRA_transfer_change = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        // Corn pair, with textView_lndusea_CORN as base. Unlike the crop pair, emptying one field
        // leaves the partner as it was.
        on_editText_LNDCHRA_002_change = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // only react to the user's own input in this field
                if (!editText_DCL_LNDCHRA_002.isFocused()) {
                    return;
                }
                String edit_text = editText_DCL_LNDCHRA_002.getText().toString().trim();
                String base_area_text = textView_lndusea_CORN.getText().toString().trim();
                float base_area = 0.0f;
                if (base_area_text.equals("")) {
                    return;
                } else {
                    base_area = Float.parseFloat(base_area_text);
                }
                if (!edit_text.equals("")) {
                    try {
                        float area = Float.parseFloat(edit_text);
                        editText_DCL_LNDAREA_002.setText(decimalFormat.format(base_area - area));
                    } catch (Exception e) {

                    }
                }
            }
        };
        // Corn mirror of the LNDAREA watcher. Typing the cultivable area writes the base minus it
        // into the change field, formatted with six decimals.
        on_editText_LNDAREA_002_change = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // only react to the user's own input in this field
                if (!editText_DCL_LNDAREA_002.isFocused()) {
                    return;
                }
                String edit_text = editText_DCL_LNDAREA_002.getText().toString().trim();
                String base_area_text = textView_lndusea_CORN.getText().toString().trim();
                float base_area = 0.0f;
                if (base_area_text.equals("")) {
                    return;
                } else {
                    base_area = Float.parseFloat(base_area_text);
                }
                if (!edit_text.equals("")) {
                    try {
                        float area = Float.parseFloat(edit_text);
                        editText_DCL_LNDCHRA_002.setText("" + decimalFormat.format(base_area - area));
                    } catch (Exception e) {

                    }
                }
            }
        };
        on_editText_replant_change = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }

    /**
     * Binds each group's views and creates its ListDialogs once per view creation. Each dialog
     * gets its group's key listener, and the NAME given here must match a case in that listener.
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
        // Watchers are attached after both fields are bound, since each watcher writes into the
        // other field.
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

        // Dialogs are built with getActivity(), so this must run while attached; onCreateView
        // guarantees that.
        dialog_RICE_RES = new ListDialog(getActivity(), MainData.RICE_RES, "RICE_RES");//免徵項目
        dialog_SAFETY_CHECK = new ListDialog(getActivity(), MainData.SAFETY_CHECK, "SAFETY_CHECK");//產銷履歷抽查結果
        dialog_RICE_RES_DCP = new ListDialog(getActivity(), MainData.RICE_RES_DCP, "RICE_RES_DCP");//災害事由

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
        // The transfer change-area watcher does nothing. The transfer change area is only filled
        // by autoUpdateValueTransfer and by the user.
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


        // The three CHGCD buttons and the three restore-crop buttons each have their own instance,
        // while group buttons share one. Shared listeners tell buttons apart by view id, so layout
        // ids must match the R.id cases.
        button_DCL_CHGCD1.setOnClickListener(button_DCL_CHGCD1_onclick);
        button_DCL_CHGCD2.setOnClickListener(button_DCL_CHGCD2_onclick);
        button_DCL_CHGCD3.setOnClickListener(button_DCL_CHGCD3_onclick);
        button_dcl_chgcrf.setOnClickListener(button_dcl_chgcrf_onclick);
        button_dcl_chgcrf2.setOnClickListener(button_dcl_chgcrf_onclick);
        button_dcl_chgcrf3.setOnClickListener(button_dcl_chgcrf_onclick);

        button_crop_group.setOnClickListener(button_crop_group_onclick);
        button_crop_group2.setOnClickListener(button_crop_group_onclick);
        button_crop_group3.setOnClickListener(button_crop_group_onclick);

        button_crop_group_r.setOnClickListener(button_crop_group_onclick);
        button_crop_group_r2.setOnClickListener(button_crop_group_onclick);
        button_crop_group_r3.setOnClickListener(button_crop_group_onclick);
        button_res_status_transfer.setOnClickListener(button_res_status_transfer_onclick);

        dialog_RES= new ListDialog(getActivity(), MainData.RES, "RES");//免徵項目
        // Created with the full CropData list. Each crop-button listener replaces it with a
        // filtered list before showing.
        dialog_DCL_CHGCD1 = new ListDialog(getActivity(), MainData.CropData, "DCL_CHGCD1");
        dialog_DCL_CHGCD2 = new ListDialog(getActivity(), MainData.CropData, "DCL_CHGCD2");
        dialog_DCL_CHGCD3 = new ListDialog(getActivity(), MainData.CropData, "DCL_CHGCD3");
        dialog_RES_DCP = new ListDialog(getActivity(), MainData.RES_DCP, "RES_DCP");//災害事由
        // The initial NAME is replaced by button_crop_group_onclick on every tap, before the
        // dialog shows.
        dialog_crop_group  = new ListDialog(getActivity(), MainData.RehabilitationGroupNames, "CropGroupNames");
        // Created without data. button_dcl_chgcrf_onclick and button_res_status_transfer_onclick
        // load a list through updateData before each show.
        dialog_dcl_chgcrf = new ListDialog(getActivity(), "dcl_chgcrf");
        dialog_res_status_transfer = new ListDialog(getActivity(), "res_status_transfer");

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
        // Watchers are added after both corn fields exist, because each writes the other.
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

        // Unlike the transfer crop dialogs, the corn crop dialog keeps the full CropData list and
        // is not filtered.
        dialog_DCL_CHGCD1_002 = new ListDialog(getActivity(), MainData.CropData, "DCL_CHGCD1_002");
        dialog_RES_002 = new ListDialog(getActivity(), MainData.RES_CORN, "RES_002");//免徵項目
        dialog_RES_DCP_002 = new ListDialog(getActivity(), MainData.RES_DCP_002, "RES_DCP_002");//災害事由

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
        editText_dcl_crfa.addTextChangedListener(on_editText_replant_change);

        editText_DCL_LNDCHRA_replant.addTextChangedListener(on_editText_replant_change);
        editText_punish_area_replant.addTextChangedListener(on_editText_replant_change);


        button_dcl_crf= (Button)mainView.findViewById(R.id.button_dcl_crf);//受損程度
        button_crop_group_replant= (Button) mainView.findViewById(R.id.button_crop_group_replant);//併別
        button_res_status_replant= (Button) mainView.findViewById(R.id.button_res_status_replant);//免徵代碼

        button_dcl_crf.setOnClickListener(button_dcl_crf_onclick);
        button_crop_group_replant.setOnClickListener(button_crop_group_replant_onclick);
        button_res_status_replant.setOnClickListener(button_res_status_replant_onclick);

        // The replant status list is fixed: "G" entries plus "X" entries. A key in both keeps the
        // "X" text, because putAll overwrites existing keys.
        Map<String,String> tmpAll = new TreeMap<>();
        tmpAll.putAll(MainData.ResStatusData.get("G"));
        tmpAll.putAll(MainData.ResStatusData.get("X"));

        dialog_res_status_replant = new ListDialog(getActivity(), tmpAll, "res_status_replant");//免徵代碼
        dialog_crop_group_replant= new ListDialog(getActivity(), MainData.RehabilitationGroupNames, "CropGroupNamesReplant");//併別
        // Loaded per group by button_dcl_crf_onclick before each show.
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

        button_r_pass = (Button) mainView.findViewById(R.id.button_r_pass);//裁罰追查形式
        button_r_pass.setOnClickListener(button_r_pass_onclick);
        // Starts with RENT_PASS. UpdateUI switches it to RENT_PASS_001 for a record whose chgcd is
        // "001".
        dialog_r_pass = new ListDialog(getActivity(), MainData.RENT_PASS, "rent_pass");//裁罰追查形式
        dialog_r_pass.setOnKeyListener(rentOnKeyListener);

        checkBox_r_safety_check = (CheckBox)mainView.findViewById(R.id.checkBox_r_safety_check);


    }

    /**
     * Sets one DecimalDigitsInputFilter per numeric field, with the two numbers passed as given:
     * (6,4) or (9,6). setFilters replaces any filters the layout declared on those fields.
     */
    private void setConstraint() {
        // crop
        editText_DCL_RCEARA.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6,4)});
        editText_DCL_RCEARA2.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6,4)});
        editText_DCL_RCEARA3.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6,4)});
        editText_dcl_rpaya.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6,4)});
        editText_DCL_LNDCHRA.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9,6)});
        editText_DCL_LNDAREA.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9,6)});
        editText_DCL_CHGA1.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6,4)});
        editText_DCL_CHGA2.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6,4)});
        editText_DCL_CHGA3.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6,4)});
        editText_dcl_chgcrfa.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6,4)});
        editText_dcl_chgcrfa2.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6,4)});
        editText_dcl_chgcrfa3.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6,4)});
        // transfer
        editText_DCL_LNDCHRA_transfer.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9,6)});

        // r_dcl
        editText_r_dcl_chga.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9,6)});

        // dcl_002
        editText_DCL_CHGA1_002.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6,4)});
        editText_DCL_LNDCHRA_002.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9,6)});
        editText_DCL_LNDAREA_002.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9,6)});

        editText_dcl_crfa.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9,6)});

        // rent
        editText_DCL_LNDCHRA_rent.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9,6)});
        editText_punish_area_rent.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6,4)});


        // replant
        editText_DCL_LNDCHRA_replant.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9,6)});
        editText_punish_area_replant.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6,4)});

    }

    /**
     * context is set only here, after the view exists, and onHiddenChanged does nothing until
     * then. The framework calls onHiddenChanged only when the hidden state changes, so a fragment
     * created visible triggers the first load by hand.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        if(!isHidden()) {
            onHiddenChanged(isHidden());
        }
    }

    /**
     * Each time the fragment is shown, it reloads the record from the "FRAG_ADD_INSPECT" bundle
     * and picks the form from the "CLASS" string; without a bundle it hides itself again. Hiding
     * clears the photo lists and thumbnails and resets m_dcl_type.
     */
    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        if((context != null) && (!hidden)) {
            Bundle bundle = SharedData.FragmentBundle.get("FRAG_ADD_INSPECT");
            if(bundle == null) {
                Log.w("AddInspectFragment", "no bundle");
                getFragmentManager().beginTransaction().hide(this).commit();
                return;
            }
            data = bundle.getSerializable("DATA");
            dataClass = bundle.getString("CLASS");
            // dataClass must be non-null, because equals is called on it below. UpdateUI also
            // calls equals on dataType.
            dataType = bundle.getString("TYPE");
            boolean isUnknow = false;
            // Cleared before the class test, so a stored inspection from an earlier showing is not
            // reused for a new declaration.
            orignalUploadData = null;
            if(dataClass.equals(CropDeclareFragment.class.getName())){
                m_dcl_type = dcl_type.CROP;
                showAddView(dcl_type.CROP);
            }
            else if(dataClass.equals(TransferDeclareFragment.class.getName())){
                m_dcl_type = dcl_type.TRANSFER;
                showAddView(dcl_type.TRANSFER);
            }
            else if(dataClass.equals(CornDeclareFragment.class.getName())){
                m_dcl_type = dcl_type.CORN;
                showAddView(dcl_type.CORN);
            }
            else if(dataClass.equals(ReplantDeclareFragment.class.getName())){
                m_dcl_type = dcl_type.REPLANT;
                showAddView(dcl_type.REPLANT);
            }
            else if(dataClass.equals(RentDeclareFragment.class.getName())){
                m_dcl_type = dcl_type.RENT;
                showAddView(dcl_type.RENT);
            }
            else if(dataClass.equals(TransferReplantDeclareFragment.class.getName())){
                // A transfer-replant declaration also opens the TRANSFER form. The class of data
                // then picks between the DeclareUpload1 and DeclareUpload4 layouts in UpdateUI.
                m_dcl_type = dcl_type.TRANSFER;
                showAddView(dcl_type.TRANSFER);
            }
            else if(dataClass.equals(DeclareUpload.class.getName())){
                Log.w("AddInspectFragment", "Receive edit inspect");
                // The stored row is kept in orignalUploadData. UpdateUI later replaces data with
                // the rebuilt declaration through transferData.
                orignalUploadData = (DeclareUpload)data;
                switch (orignalUploadData.DCL_TYPE) {
                    case "1":
                        m_dcl_type = dcl_type.CROP;
                        showAddView(dcl_type.CROP);
                        break;
                    case "2":
                        m_dcl_type = dcl_type.TRANSFER;
                        showAddView(dcl_type.TRANSFER);
                        break;
                    case "3":
                        m_dcl_type = dcl_type.CORN;
                        showAddView(dcl_type.CORN);
                        break;
                    case "4":
                        // type 4 with a change code is shown as a transfer
                        if(orignalUploadData.chgcd != null && !orignalUploadData.chgcd.isEmpty()) {
                            m_dcl_type = dcl_type.TRANSFER;
                            showAddView(dcl_type.TRANSFER);
                        }
                        else {
                            m_dcl_type = dcl_type.REPLANT;
                            showAddView(dcl_type.REPLANT);
                        }
                        break;
                    case "5":
                        m_dcl_type = dcl_type.RENT;
                        showAddView(dcl_type.RENT);
                        break;
                }
            }
            else {
                Log.w("AddInspectFragment", "unknow class");
                isUnknow = true;
            }

           // Unknown classes skip UpdateUI, so the previous record's values and group stay on
           // screen.
           if(!isUnknow) {
                UpdateUI();
            }
        }
        else {
            if(context == null) {
                Log.w("AddInspectFragment", "context = null, waiting for attach to activity");
            }
            // m_dcl_type is cleared whenever the form is hidden or has no context.
            m_dcl_type = null;
        }
        if(hidden) {
            // Photos are dropped on hide so the next record starts without them; UpdateUI reloads
            // stored ones in EDIT mode. photoDeleteStack is cleared in UpdateUI instead.
            photoNameList.clear();
            photoPathList.clear();

            layout_cam_images.removeAllViews();
        }
    }

    /**
     * Fills the visible group from data and, where set, orignalUploadData. For a stored inspection
     * it first calls transferData, which puts a declaration record into data, so every cast below
     * sees a declaration type. In EDIT mode it then loads the photo list from the database.
     */
    private void UpdateUI() {
        DeclareUpload tUploadData;
        DeclareUpload1 tUploadData1;
        DeclareUpload2 tUploadData2;
        DeclareUpload3 tUploadData3;
        DeclareUpload4 tUploadData4;
        // Defaults to now. Only a stored inspection replaces it with its CREATETIME.
        Date date = new Date();
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        scrollView.scrollTo(0, 0);
        layout_cam_images.removeAllViews();
        // Deletions marked for the previous record must not be applied to this one.
        photoDeleteStack.clear();

        // The creator shown, and later saved, is the current account, even when someone else's
        // inspection is edited.
        textView_DCL_CREATEID.setText(AccountPermission.getAccountInfo().createid);

        // 確認是否需要刪除按鈕
        if (dataClass.equals(DeclareUpload.class.getName())) {
            tUploadData = orignalUploadData;
            try {
                // A stored CREATETIME must use the "yyyy-MM-dd HH:mm:ss" pattern. If it does not
                // parse, the error is printed and the current time stays.
                date = sdf2.parse(tUploadData.CREATETIME);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // transferData must run before the switch, because the switch casts data to a
            // declaration type and not to DeclareUpload.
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

        // The area watchers react only to a focused field. Requesting focus on a header text keeps
        // the setText calls below from triggering them, as long as the request succeeds.
        textView_DCL_DCLNAM.requestFocus();

        switch (m_dcl_type) {
            case CROP:
                tUploadData1 = (DeclareUpload1) data;
                textView_DCL_DCLNAM.setText(tUploadData1.DCL_DCLNAM);
                textView_RITNAM.setText(tUploadData1.RITNAM);
                textView_DCL_TYPE.setText("稻作");
                textView_DCL_LNDNO4.setText(tUploadData1.DCL_LNDNO4);
                textView_CREATETIME.setText(sdf2.format(date));
                // The Date object is kept in the tag because saving needs the value, not the
                // formatted text.
                textView_CREATETIME.setTag(date);
                textView_SYY.setText(tUploadData1.SYY);
                textView_SPP.setText(tUploadData1.SPP);
                try {
                    // getDisplayData receives the reflected field so the record can format it.
                    // NoSuchFieldException only occurs if the named field does not exist, and is
                    // just printed.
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
                // The punish box starts cleared. In edit mode it takes the stored value, and
                // modifyAreaBy_RICE_RES may then force it again.
                checkBox_is_punish_CROP.setChecked(false);

                editText_DCL_RCEARA.setText(tUploadData1.DCL_RCEARA);
                editText_DCL_RCEARA2.setText(tUploadData1.DCL_RCEARA2);
                editText_DCL_RCEARA3.setText(tUploadData1.DCL_RCEARA3);
                editText_dcl_rpaya.setText(tUploadData1.dcl_rpaya);
                editText_RICE_RES_OTHER.setText(tUploadData1.RICE_RES_OTHER);
                editText_DCL_LNDCHRA.setText(tUploadData1.DCL_LNDCHRA);
                editText_DCL_LNDAREA.setText(tUploadData1.DCL_LNDAREA);
                textView_note.setText(DeclareUpload1.getNote(tUploadData1));

                // setButtonTextAndTag shows the mapped text and stores the code, or shows the
                // placeholder with tag "" when the code is missing from the map.
                setButtonTextAndTag(button_RICE_RES, MainData.RICE_RES,
                        tUploadData1.RICE_RES);
                setButtonTextAndTag(button_SAFETY_CHECK, MainData.SAFETY_CHECK,
                        tUploadData1.SAFETY_CHECK);
                setButtonTextAndTag(button_RICE_RES_DCP, MainData.RICE_RES_DCP,
                        tUploadData1.RICE_RES_DCP);

                if (orignalUploadData != null) {
                    // is_punish of the stored row must be non-null here.
                    checkBox_is_punish_CROP.setChecked(orignalUploadData.is_punish.equals("Y"));
                }
                // Called last so the locks follow the loaded RICE_RES text. For "合格" it overwrites
                // the loaded approved areas with the declared ones and clears the change areas.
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
                    // In edit mode, transferData has already put the stored corn values into the
                    // DeclareUpload2, so only is_punish needs orignalUploadData.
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
                // Runs after the values are loaded, so the locks match the loaded RES. With RES
                // "1" it refills the approved area from CHGA1 and clears the other corn inputs.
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
                // The group is looked up from the declared crf code. It labels the group button
                // and chooses the crop list used to label the approved crop.
                String group_name = MainData.RehabilitationNumberGroupMapping.get(tUploadData1.crf);
                textView_crfa.setText(tUploadData1.crfa);
                textView_lndusea_replant.setText(tUploadData1.lndusea);
                ((ViewGroup)textView_res_status_hint_replant.getParent()).setVisibility(View.GONE);
                textView_res_status_hint_replant.setText("");

                // Set from the declaration first, then overwritten by the stored value or cleared
                // in the branches below.
                editText_DCL_LNDCHRA_replant.setText(tUploadData1.DCL_LNDCHRA);
                if (orignalUploadData != null)
                {
                    Map<String, String> data_tfm = new TreeMap<>();
                    data_tfm.putAll(MainData.ResStatusData.get("G"));
                    data_tfm.putAll(MainData.ResStatusData.get("X"));
                    // The status and its locks are set before the stored areas are written, so the
                    // enabled state matches the stored status.
                    setButtonTextAndTag(button_res_status_replant, data_tfm, orignalUploadData.res_status);
                    modifyUIStatusByResStatusReplant();
                    // A null dcl_crf is replaced by "" before being passed to setButtonTextAndTag.
                    if (orignalUploadData.dcl_crf == null)
                        orignalUploadData.dcl_crf = "";

                    setButtonTextAndTag(button_crop_group_replant, MainData.RehabilitationGroupNames, group_name);
                    if (group_name != null) {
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
                    textView_res_rule_replant.setText(resRule2String(orignalUploadData.res_rule));
                } else
                {
                    // A new inspection preselects the declared crf as the approved crop and starts
                    // with empty areas and no status.
                    setButtonTextAndTag(button_crop_group_replant, MainData.RehabilitationGroupNames, group_name);
                    setButtonTextAndTag(button_dcl_crf, MainData.RehabilitationGroupData.get(group_name),
                            tUploadData1.crf);
                    editText_DCL_LNDCHRA_replant.setText("");
                    editText_dcl_crfa.setText("");
                    editText_crf_res_dcp.setText("");
                    // Status starts with tag "". modifyUIStatusByResStatusReplant treats this as a
                    // status other than "A", so the approved area is editable while change and
                    // punish are locked.
                    setButtonTextAndTag(button_res_status_replant, null, null);
                    textView_res_rule_replant.setText("");
                    textView_res_rule_replant.setTag(null);
                    editText_punish_area_replant.setText("");
                    modifyUIStatusByResStatusReplant();
                }
                break;
            }
            case RENT:
                tUploadData3 = (DeclareUpload3) data;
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
                // Rent records have no DCL_LNDNO7, so the header field is blanked to drop the
                // previous record's value.
                textView_DCL_LNDNO7.setText("");
                textView_r_chgcd_n.setText(tUploadData3.chgcd_n);
                textView_r_choice_n.setText(tUploadData3.choice_n);
                textView_r_chga.setText(tUploadData3.chga);
                // Only chgcd "001" gets the RENT_PASS_001 options; other codes get RENT_PASS. A null
                // chgcd throws here.
                dialog_r_pass.updateData(tUploadData3.chgcd.equals("001") ? MainData.RENT_PASS_001 : MainData.RENT_PASS);
                // pass is shown raw as both text and tag, without a lookup map.
                button_r_pass.setTag(tUploadData3.pass);
                button_r_pass.setText(tUploadData3.pass);
                editText_r_dcl_chga.setText(tUploadData3.dcl_chga);
                editText_r_reason.setText(tUploadData3.reason);

                // Only punish and change areas come from the stored inspection here. transferData
                // already copied pass, approved area, reason and safety check into data.
                if (orignalUploadData != null) {
                    editText_punish_area_rent.setText(orignalUploadData.punish_area);
                    editText_DCL_LNDCHRA_rent.setText(orignalUploadData.DCL_LNDCHRA);
                }

                // The safety-check box is editable only for chgcd "001" or "010". A stored value
                // is applied only when it is exactly one character; otherwise the box keeps its
                // current state.
                if (tUploadData3.chgcd.equals("001") ||
                        tUploadData3.chgcd.equals("010")) {
                    checkBox_r_safety_check.setEnabled(true);
                    if (tUploadData3.safety_check != null &&
                            tUploadData3.safety_check.length() == 1) {
                        checkBox_r_safety_check.setChecked(tUploadData3.safety_check.equals("Y"));
                    }
                } else {
                    checkBox_r_safety_check.setEnabled(false);
                }
                // Applies the locks for the loaded pass value. For "合格" this copies the declared
                // chga into the approved field.
                modifyAreaBy_rent_pass();
                break;
            case TRANSFER:
                // A DeclareUpload1 transfer can declare up to three crops, so all three area and
                // crop rows are shown.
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
                    // Kinds "01", "02" and "03" get fixed labels. Any other code is shown inside
                    // the "其他(...)" label.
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

                    // All restore inputs are cleared before the status is applied, so nothing from
                    // the previous record remains.
                    setButtonTextAndTag(button_crop_group, null, null);
                    setButtonTextAndTag(button_crop_group2, null, null);
                    setButtonTextAndTag(button_crop_group3, null, null);
                    setButtonTextAndTag(button_dcl_chgcrf, null, null);
                    setButtonTextAndTag(button_dcl_chgcrf2, null, null);
                    setButtonTextAndTag(button_dcl_chgcrf3, null, null);
                    editText_dcl_chgcrfa.setText("");
                    editText_dcl_chgcrfa2.setText("");
                    editText_dcl_chgcrfa3.setText("");

                    // A DeclareUpload1 transfer shows only the first restore row, with no R group
                    // buttons or RNDCHK fields.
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
                    // Called once with the declared values. In edit mode it is called again after
                    // the stored status is set, so the final locks follow that status.
                    modifyUIStatusByResStatusTransfer();
                    if (orignalUploadData != null) {
                        // The lookup map merges the "G", "C" and "R" statuses to find the stored
                        // status text.
                        Map<String, String> data_tfm = new TreeMap<>();
                        data_tfm.putAll(MainData.ResStatusData.get("G"));
                        data_tfm.putAll(MainData.ResStatusData.get("C"));
                        data_tfm.putAll(MainData.ResStatusData.get("R"));
                        setButtonTextAndTag(button_res_status_transfer, data_tfm,
                                orignalUploadData.res_status);
                        modifyUIStatusByResStatusTransfer();
                        if (orignalUploadData.dcl_chgcrf == null)
                            orignalUploadData.dcl_chgcrf = "";
                        // The stored restore crop code maps to its group. That group fills the
                        // group button and selects the list used to label the crop.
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
                        // A new transfer preselects the group from the declared crf code but
                        // leaves the restore crop unset.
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
                    // A DeclareUpload4 declares one crop and one AREA, so rows 2 and 3 are hidden
                    // and their approved areas start at "0".
                    tUploadData4 = (DeclareUpload4) data;
                    textView_DCL_DCLNAM.setText(tUploadData4.DCL_DCLNAM);
                    textView_RITNAM.setText(tUploadData4.RITNAM);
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
                    // The approved area starts at the declared AREA, and rows 2 and 3 start at
                    // "0", so the area sums ignore them.
                    editText_DCL_CHGA1.setText(tUploadData4.AREA);
                    editText_DCL_CHGA2.setText("0");
                    editText_DCL_CHGA3.setText("0");
                    editText_RES_DCP.setText("");
                    editText_DCL_LNDCHRA_transfer.setText("");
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
                    // MEASURES "AX" replaces the restore rows with the R group buttons. Those
                    // buttons feed the crop buttons through button_dcl_chgcrf_onclick.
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
                    // cgp1 and cgp2 go through getDisplayData. Any failure leaves the previous
                    // text in place.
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
                    if (orignalUploadData != null) {
                        // Stored crop codes replace the declared crop set just above; crops 2 and
                        // 3 may now hold values too.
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
                        // A restore crop left unset is saved as null; it is replaced with "" for
                        // the lookups (a TreeMap, whose get(null) throws) and the buttons.
                        if (orignalUploadData.dcl_chgcrf == null)
                            orignalUploadData.dcl_chgcrf = "";
                        if (orignalUploadData.dcl_chgcrf2 == null) orignalUploadData.dcl_chgcrf2 = "";
                        if (orignalUploadData.dcl_chgcrf3 == null) orignalUploadData.dcl_chgcrf3 = "";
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
                // Reflection reads the key fields because data can be any of the four record
                // types, and each names these as public fields. A missing field throws and skips
                // photo loading.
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

                // City is the first DCL_LNDNO123 character and town the next two, the same split
                // used when photos are saved.
                String mCity = DCL_LNDNO123.substring(0,1);
                String mTown = DCL_LNDNO123.substring(1,3);
                DeclareUploadSqliteHelper mDeclareUploadSqliteHelper = DeclareUploadSqliteHelper.getInstance(getActivity(), EID.substring(0, 3), DCL_LNDNO123);
                // Photos are matched on the same city, town, parcel, SYY and SPP values that
                // button_send_onclick writes into each photo row.
                List<DECL_PHOTO> photos_all = mDeclareUploadSqliteHelper.getPhotoDataBy(mCity, mTown, DCL_LNDNO123, DCL_LNDNO4, SYY,
                        SPP);
                Log.w(AddInspectFragment.class.getSimpleName(), "find photos_all count " + photos_all.size() + " in database");
                // Both lists are refilled in the same order, so index i of each list refers to the
                // same photo.
                photoPathList.clear();
                photoNameList.clear();
                for( DECL_PHOTO decl_photo : photos_all) {
                    // A photo present in PHOTO_FOLDER is shown from disk. Otherwise its online
                    // link is used, and saving skips that entry because no local file exists under
                    // it.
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
                // Any failure in this block only prints, leaving the photo area empty or partly
                // filled.
                refreshPhotoLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Rebuilds the declaration behind a stored inspection and puts it in data. It builds a key
	 * object from orignalUploadData, fetches the full record from DeclaresSqliteHelper, then
	 * copies the inspection's own values over it, so UpdateUI can show them through the same
	 * fields as a new inspection. Type "2" or "4" with chgcd gives DeclareUpload4. Types "1", "2"
	 * and "4" otherwise give DeclareUpload1, "3" gives DeclareUpload2, and anything else gives
	 * DeclareUpload3.
	 */
	private void transferData() {
		DeclaresSqliteHelper db = null;
		// A non-empty chgcd on type "2" or "4" marks an inspection saved from a DeclareUpload4,
		// because button_send_onclick fills chgcd only in that case.
		if (orignalUploadData.chgcd != null
				&& orignalUploadData.chgcd.isEmpty() == false
				&& (orignalUploadData.DCL_TYPE.equals("2") || orignalUploadData.DCL_TYPE
						.equals("4"))) {
			DeclareUpload4 transUploadData = new DeclareUpload4();
			transUploadData.SPP = this.orignalUploadData.SPP;
			transUploadData.SYY = this.orignalUploadData.SYY;
			transUploadData.PT_ID = this.orignalUploadData.PT_ID;
			transUploadData.EID = this.orignalUploadData.EID;
			transUploadData.DCL_PSTID = this.orignalUploadData.DCL_PSTID;
			transUploadData.DCL_OPID = this.orignalUploadData.DCL_OPID;
			transUploadData.DCL_LNDNO = this.orignalUploadData.DCL_LNDNO;
			transUploadData.DCL_LNDNO7 = this.orignalUploadData.DCL_LNDNO7;
			// CROP is part of the key object passed to getDeclareUpload4ByKey and comes from
			// chgcd.
			transUploadData.CROP = this.orignalUploadData.chgcd;

			// fall back to the land number prefix when no database matches the EID prefix
			db = DeclaresSqliteHelper.getInstance(context,
					this.orignalUploadData.EID.substring(0, 3).toUpperCase());
			if (db == null) {
				db = DeclaresSqliteHelper
						.getInstance(context,
								this.orignalUploadData.DCL_LNDNO.substring(0, 3)
										.toUpperCase());
			}

			// The returned record replaces the key object. No inspection values are copied onto
			// it; UpdateUI reads those from orignalUploadData.
			transUploadData = db.getDeclareUpload4ByKey(transUploadData);

			data = transUploadData;

		} else if (orignalUploadData.DCL_TYPE.equals("1")
				|| orignalUploadData.DCL_TYPE.equals("2")
				|| orignalUploadData.DCL_TYPE.equals("4")) {
			DeclareUpload1 uploadData12 = new DeclareUpload1();
			uploadData12.SPP = this.orignalUploadData.SPP;
			uploadData12.SYY = this.orignalUploadData.SYY;
			uploadData12.PT_ID = this.orignalUploadData.PT_ID;
			uploadData12.EID = this.orignalUploadData.EID;
			uploadData12.DCL_PSTID = this.orignalUploadData.DCL_PSTID;
			uploadData12.DCL_OPID = this.orignalUploadData.DCL_OPID;
			uploadData12.DCL_LNDNO = this.orignalUploadData.DCL_LNDNO;
			uploadData12.DCL_LNDNO7 = this.orignalUploadData.DCL_LNDNO7;

			db = DeclaresSqliteHelper.getInstance(context,
					this.orignalUploadData.EID.substring(0, 3).toUpperCase());
			if (db == null) {
				db = DeclaresSqliteHelper
						.getInstance(context,
								this.orignalUploadData.DCL_LNDNO.substring(0, 3)
										.toUpperCase());
			}
			// The lookup result is overlaid with the parcel keys and every value the crop and
			// transfer forms edit, so UpdateUI's DeclareUpload1 branches show the stored
			// inspection.
			uploadData12 = db.getDeclareUpload1ByKey(uploadData12);
			uploadData12.DCL_LNDNO123 = this.orignalUploadData.DCL_LNDNO123;
			uploadData12.DCL_LNDNO4 = this.orignalUploadData.DCL_LNDNO4;
			uploadData12.DCL_RCEARA = this.orignalUploadData.DCL_RCEARA;
			uploadData12.DCL_RCEARA2 = this.orignalUploadData.DCL_RCEARA2;
			uploadData12.DCL_RCEARA3 = this.orignalUploadData.DCL_RCEARA3;
			uploadData12.dcl_rpaya = this.orignalUploadData.dcl_rpaya;
			uploadData12.RICE_RES_DCP = this.orignalUploadData.RICE_RES_DCP;
			uploadData12.RICE_RES_OTHER = this.orignalUploadData.RICE_RES_OTHER;
			uploadData12.DCL_LNDCHRA = this.orignalUploadData.DCL_LNDCHRA;
			uploadData12.DCL_LNDAREA = this.orignalUploadData.DCL_LNDAREA;
			uploadData12.RICE_RES = this.orignalUploadData.RICE_RES;
			uploadData12.SAFETY_CHECK = this.orignalUploadData.SAFETY_CHECK;
			uploadData12.DCL_CHGA1 = this.orignalUploadData.DCL_CHGA1;
			uploadData12.DCL_CHGA2 = this.orignalUploadData.DCL_CHGA2;
			uploadData12.DCL_CHGA3 = this.orignalUploadData.DCL_CHGA3;
			uploadData12.ORG1 = this.orignalUploadData.ORG1;
			uploadData12.ORG2 = this.orignalUploadData.ORG2;
			uploadData12.ORG3 = this.orignalUploadData.ORG3;
			uploadData12.RES_DCP = this.orignalUploadData.RES_DCP;
			uploadData12.DCL_CHGCD1 = this.orignalUploadData.DCL_CHGCD1;
			uploadData12.DCL_CHGCD2 = this.orignalUploadData.DCL_CHGCD2;
			uploadData12.DCL_CHGCD3 = this.orignalUploadData.DCL_CHGCD3;
			uploadData12.RES = this.orignalUploadData.RES;

			data = uploadData12;
		} else if (orignalUploadData.DCL_TYPE.equals("3")) {
			DeclareUpload2 cornUploadData = new DeclareUpload2();
			cornUploadData.SPP = this.orignalUploadData.SPP;
			cornUploadData.SYY = this.orignalUploadData.SYY;
			cornUploadData.PT_ID = this.orignalUploadData.PT_ID;
			cornUploadData.EID = this.orignalUploadData.EID;
			cornUploadData.DCL_PSTID = this.orignalUploadData.DCL_PSTID;
			cornUploadData.DCL_OPID = this.orignalUploadData.DCL_OPID;
			cornUploadData.DCL_LNDNO = this.orignalUploadData.DCL_LNDNO;
			cornUploadData.DCL_LNDNO7 = this.orignalUploadData.DCL_LNDNO7;

			db = DeclaresSqliteHelper.getInstance(context,
					this.orignalUploadData.EID.substring(0, 3).toUpperCase());
			if (db == null) {
				db = DeclaresSqliteHelper
						.getInstance(context,
								this.orignalUploadData.DCL_LNDNO.substring(0, 3)
										.toUpperCase());
			}
			cornUploadData = db.getDeclareUpload2ByKey(cornUploadData);
			cornUploadData.DCL_LNDNO123 = this.orignalUploadData.DCL_LNDNO123;
			cornUploadData.DCL_LNDNO4 = this.orignalUploadData.DCL_LNDNO4;
			
			// Corn inspection values are stored under _002 names and are mapped back to the
			// declaration's plain names here.
			cornUploadData.DCL_CHGA1 = this.orignalUploadData.DCL_CHGA1_002;
			cornUploadData.RES_DCP = this.orignalUploadData.RES_DCP_002;
			cornUploadData.RES_OTHER = this.orignalUploadData.RES_OTHER_002;
			cornUploadData.DCL_LNDCHRA = this.orignalUploadData.DCL_LNDCHRA_002;
			cornUploadData.DCL_LNDAREA = this.orignalUploadData.DCL_LNDAREA_002;
			cornUploadData.DCL_CHGCD1 = this.orignalUploadData.DCL_CHGCD1_002;
			cornUploadData.RES = this.orignalUploadData.RES_002;

			data = cornUploadData;
		} 
		else {

			DeclareUpload3 rentUploadData = new DeclareUpload3();
			rentUploadData.SPP = this.orignalUploadData.SPP;
			rentUploadData.SYY = this.orignalUploadData.SYY;
			rentUploadData.PT_ID = this.orignalUploadData.PT_ID;
			rentUploadData.EID = this.orignalUploadData.EID;
			rentUploadData.DCL_PSTID = this.orignalUploadData.DCL_PSTID;
			rentUploadData.dcl_opid = this.orignalUploadData.DCL_OPID;
			rentUploadData.DCL_LNDNO123 = this.orignalUploadData.DCL_LNDNO123;
			rentUploadData.DCL_LNDNO4 = this.orignalUploadData.DCL_LNDNO4;

			// For rent the lookup order is reversed: the DCL_LNDNO123 prefix is tried first, then
			// the EID prefix.
			db = DeclaresSqliteHelper.getInstance(context,
					this.orignalUploadData.DCL_LNDNO123.substring(0, 3).toUpperCase());
			if (db == null) {
				db = DeclaresSqliteHelper
						.getInstance(context,
								this.orignalUploadData.EID.substring(0, 3)
										.toUpperCase());
			}
			rentUploadData = db.getDeclareUpload3ByKey(rentUploadData);
			// The rent fields r_pass, r_dcl_chga, r_reason and r_safety_check map back to pass,
			// dcl_chga, reason and safety_check.
			rentUploadData.pass = this.orignalUploadData.r_pass;
			rentUploadData.dcl_chga = this.orignalUploadData.r_dcl_chga;
			rentUploadData.reason = this.orignalUploadData.r_reason;
			rentUploadData.safety_check = this.orignalUploadData.r_safety_check;

			data = rentUploadData;
		}
	}

	/**
	 * Shows the mapped name and stores the code as the tag. A null map, a null code or a code
	 * missing from the map gives the placeholder text and tag "". The map is only consulted after
	 * codeValue is known to be non-null.
	 */
	private void setButtonTextAndTag(Button button,
			Map<String, String> namedValueMap, String codeValue) {
		if (namedValueMap == null || codeValue == null
				|| namedValueMap.get(codeValue) == null) {
			button.setText("請選擇");
			button.setTag("");
		} else {
			button.setText(namedValueMap.get(codeValue));
			button.setTag(codeValue);
		}
	}

	/**
	 * Hides every group, then shows the one for type, so exactly one group is visible afterwards.
	 */
	private void showAddView(dcl_type type) {
		search_add_inspect_crop.setVisibility(View.GONE);
		search_add_inspect_transfer.setVisibility(View.GONE);
		search_add_inspect_corn.setVisibility(View.GONE);
		search_add_inspect_replant.setVisibility(View.GONE);
		search_add_inspect_rent.setVisibility(View.GONE);

		switch (type) {
		case CROP:
			search_add_inspect_crop.setVisibility(View.VISIBLE);
			break;
		case TRANSFER:
			search_add_inspect_transfer.setVisibility(View.VISIBLE);
			break;
		case CORN:
			search_add_inspect_corn.setVisibility(View.VISIBLE);
			break;
		case REPLANT:
			search_add_inspect_replant.setVisibility(View.VISIBLE);
			break;
		case RENT:
			search_add_inspect_rent.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Accepts only the request code set by button_cam_onclick. The result code is not consulted: a
	 * photo counts as taken when the output file exists. The file is then resized in place and the
	 * thumbnails are rebuilt.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.w("AddInspectFragment", "onActivityResult");
		if (requestCode == this.hashCode()) {
			if (tempPhotoFile.exists()) {
				photoPathList.add("file://" + tempPhotoFile.getAbsolutePath());
				photoNameList.add(tempPhotoFile.getName());
				PhotoOperator.resizeImageFile(tempPhotoFile);
				this.refreshPhotoLayout();
			} else {
				Log.e("AddInspectFragment", "didn't take photo");
			}
		} else {
			Log.d("AddInspectFragment", "different request code");
		}
	}

	/**
	 * Rebuilds the thumbnail row from photoPathList. Each delete button and image carries its path
	 * as tag, which the delete and preview listeners use to find the entry.
	 */
	private void refreshPhotoLayout() {
		Log.w("AddInspectFragment", "refreshPhotoLayout");
		layout_cam_images.removeAllViews();
		for (String path : photoPathList) {
			Log.d("AddInspectFragment", path);
			View v = inflater.inflate(R.layout.view_inspect_cam_image,
					layout_cam_images, false);
			Button button_cam_img_delete = (Button) v
					.findViewById(R.id.button_cam_img_delete);
			button_cam_img_delete.setTag(path);
			button_cam_img_delete.setOnClickListener(button_delete_cam_image_onclick);

			ImageView imageView_cam = (ImageView) v
					.findViewById(R.id.imageView_cam);
			imageView_cam.setTag(path);
			imageView_cam.setOnClickListener(camImageOnClick);
			if(path.contains("file:")){
				Log.w("AddInspectFragment", "load without cache");
				// Local files bypass Picasso's memory and network caches. resizeImageFile rewrites
				// a new photo under the same path, so a cached copy could show the old image.
				Picasso.with(this.context).load(path).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imageView_cam);
			}else{
				Picasso.with(this.context).load(path).into(imageView_cam);
			}

			layout_cam_images.addView(v);
		}
	}
	
	// return false for error input value
	private boolean checkAllType() {
		Log.e("AddInspectFragment", "checkAllType, m_dcl_type = " + m_dcl_type);
		switch (m_dcl_type) {
		case CROP:
			return this.checkCropInputData();
		case TRANSFER:
			boolean checkResult = false;
			this.autoUpdateValueTransfer();
			checkResult = this.checkTransferInputData();
			if (checkResult) {
				String ruleResult = this.setResRuleTransfer();
				// An empty code means the chosen status has no rule case. The user sees a toast
				// and saving stops.
				if (ruleResult.length() == 0) {
					Toast.makeText(this.context, "無符合之核定結果", Toast.LENGTH_LONG)
							.show();
					return false;
				}
				return true;
			} else {
				this.clearResRuleTransfer();
				return false;
			}
		case CORN:
			return this.checkCornInputData();
		case REPLANT:
			// checkResult was declared under the TRANSFER case and is reused here, because all
			// switch cases share one block scope.
			checkResult = false;
			this.autoUpdateValueReplant();
			checkResult = this.checkReplantInputData();
			if (checkResult) {
				String ruleResult = this.setResRuleReplant();
				if (ruleResult.length() == 0) {
					Toast.makeText(this.context, "無符合之核定結果", Toast.LENGTH_LONG)
							.show();
					return false;
				}
				return true;
			} else {
				this.clearResRuleReplant();
				return false;
			}
		case RENT:
			return this.checkRentInputData();
		default:
			return false;
		}
	}
	
	
	// crop update
	private void updateCropPunish() { // 作物違規與否
		String resStatus = (String) button_RICE_RES_DCP.getTag();
		switch (resStatus) {
		case "\u518d\u751f\u7a3b":
		case "\u505c\u704c\u4f11\u8015":
			checkBox_is_punish_CROP.setChecked(false);
			checkBox_is_punish_CROP.setEnabled(false);
			break;
		case "\u672a\u7a2e\u690d":
		case "\u7a2e\u690d\u5176\u5b83\u77ed\u671f\u4f5c\u7269":
			checkBox_is_punish_CROP.setChecked(true);
			checkBox_is_punish_CROP.setEnabled(false);
			break;
		default:
			if (!button_RICE_RES
					.getText().toString().equals("合格"))
				checkBox_is_punish_CROP.setEnabled(true);
			break;
		}
	}

	// return empty map if not found
	private Map<String, String> getFilteredCrop(String cropCode) {
		String kind = "";
		if(data instanceof DeclareUpload1){
			kind = ((DeclareUpload1) data).chgcd1_type;
		}
		if(data instanceof DeclareUpload4){
			kind = ((DeclareUpload4) data).DCL_KIND; 
		}
		String group = MainData.CropGroupMapping.get(cropCode);
		Map<String, String> filteredCrop = new TreeMap<String, String>();
		if (group == null) {
			return filteredCrop;
		}
		if (kind.equals("03")) {
			if (this.button_res_status_transfer.getTag() == null) {
				Toast.makeText(context, "請先選擇現地勘查情形",Toast.LENGTH_LONG).show();
				return filteredCrop;
			}
			String resStatus = this.button_res_status_transfer.getTag().toString();
			switch (resStatus) {
			case "U" :
				if (group.equals("H") || group.equals("K")) {
					filteredCrop.putAll(MainData.CropGroupData.get("H"));
					filteredCrop.putAll(MainData.CropGroupData.get("I"));
					filteredCrop.putAll(MainData.CropGroupData.get("J"));
					filteredCrop.putAll(MainData.CropGroupData.get("K"));
				} else if (group.equals("I") || group.equals("J")) {
					filteredCrop.putAll(MainData.CropGroupData.get("I"));
					filteredCrop.putAll(MainData.CropGroupData.get("J"));
				} else {
					filteredCrop.putAll(MainData.CropGroupData.get("H"));
					filteredCrop.putAll(MainData.CropGroupData.get("K"));
				}
				break;
			case "C" :
				filteredCrop.putAll(MainData.CropGroupData.get("I"));
				filteredCrop.putAll(MainData.CropGroupData.get("J"));
				break;
			case "T" :
			case "H" :
				filteredCrop.put(cropCode, MainData.CropData.get(cropCode));
				break;
			default :
				if (group.equals("I") || group.equals("J")) {
					filteredCrop.putAll(MainData.CropGroupData.get("I"));
					filteredCrop.putAll(MainData.CropGroupData.get("J"));
				} else {
					filteredCrop.putAll(MainData.CropGroupData.get("H"));
					filteredCrop.putAll(MainData.CropGroupData.get("K"));
				}
			}
		
		}
		else if (kind.equals("02")) {
			filteredCrop.put(cropCode, MainData.CropData.get(cropCode));
		}
		else if (kind.equals("01") ) {
			switch (group) {
			case "S":
				filteredCrop.putAll(MainData.CropGroupData.get("S"));
				filteredCrop.putAll(MainData.CropGroupData.get("T"));
				break;
			case "L":
			case "P":
				filteredCrop.putAll(MainData.CropGroupData.get("L"));
				filteredCrop.putAll(MainData.CropGroupData.get("P"));
				break;
			case "I":
				filteredCrop.putAll(MainData.CropGroupData.get("I"));
				filteredCrop.putAll(MainData.CropGroupData.get("J"));
				break;
			case "J":
				filteredCrop.putAll(MainData.CropGroupData.get("J"));
				filteredCrop.putAll(MainData.CropGroupData.get("I"));
				break;
			case "N":
			case "C":
			case "T":
				filteredCrop = MainData.CropGroupData.get(group);
				break;
			case "H":
			case "K":
				filteredCrop.putAll(MainData.CropGroupData.get("H"));
				filteredCrop.putAll(MainData.CropGroupData.get("I"));
				filteredCrop.putAll(MainData.CropGroupData.get("J"));
				filteredCrop.putAll(MainData.CropGroupData.get("K"));
				break;
			case "O":
				// Group O builds its list from SYY and the first DCL_LNDNO123 character, read back
				// from the header texts, so UpdateUI must have filled the header first.
				filteredCrop = MainData.getCrop_O_GroupData(
						this.textView_SYY.getText().toString(), this.textView_DCL_LNDNO123
								.getText().toString().substring(0, 1)
								.toUpperCase());
				break;
			default:
				filteredCrop.put(cropCode, MainData.CropData.get(cropCode));
			}
		}

		return filteredCrop;
	}

    /**
     * 依據原因代碼, 顯示說明文字
     */
    private void showHintByResStatusTransfer() {
        // Builds a hint from the status tag. The parent row is shown only when there is text, so
        // an empty hint hides the whole row.
        TextView resStatusHintTextView = textView_res_status_hint_transfer;
        String text = "";

        if (button_res_status_transfer.getTag() != null) {
            switch (button_res_status_transfer.getTag().toString()) {
                case "B":
                    text = "選擇初勘不合格者，請於造冊前修正為實際勘查情形，否則將無法造冊。";
                    break;
                case "D":
                case "E": {

                    if (data instanceof DeclareUpload1) {

                        DeclareUpload1 upload1 = (DeclareUpload1) data;

                        // For "D" or "E", the hint appears only when GDD and the declared area
                        // total match at four decimals. For example, GDD "1.5" and CHGA1 to CHGA3
                        // of 1, 0.5 and "" both format as "1.5000". The kind then chooses which
                        // crop option the hint names.
                        if (upload1.GDD != null && !upload1.GDD.trim().isEmpty()) {
                            String DCLGD1_DCLGD2_DCLGD3_total = String.format("%.4f", Float.parseFloat(upload1.GDD));
                            String CHGA1_CHGA2_CHGA3_total = String.format("%.4f", string2Float(upload1.CHGA1) + string2Float(upload1.CHGA2) + string2Float(upload1.CHGA3));

                            if (DCLGD1_DCLGD2_DCLGD3_total.equals(CHGA1_CHGA2_CHGA3_total)) {
                                if (upload1.chgcd1_type.equals("01") || upload1.chgcd1_type.equals("02")) {
                                    text = "申報時未扣除面積，應選擇「種植非獎勵作物」";
                                } else {
                                    text = "申報時未扣除面積，應選擇「種植其它作物」";
                                }
                            }
                        }
                    }

                    if (data instanceof DeclareUpload4) {
                        DeclareUpload4 upload4 = (DeclareUpload4) data;

                        if (upload4.GDD != null && !upload4.GDD.trim().isEmpty()) {
                            String DCLGD1_DCLGD2_DCLGD3_total = String.format("%.4f", Float.parseFloat(upload4.GDD));
                            String CHGA1_CHGA2_CHGA3_total = String.format("%.4f", string2Float(upload4.AREA));

                            if (DCLGD1_DCLGD2_DCLGD3_total.equals(CHGA1_CHGA2_CHGA3_total)) {
                                if (upload4.DCL_KIND.equals("01") || upload4.DCL_KIND.equals("02")) {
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

        if (!text.isEmpty()) {
            resStatusHintTextView.setVisibility(View.VISIBLE);
            ((android.view.ViewGroup) resStatusHintTextView.getParent()).setVisibility(View.VISIBLE);

            resStatusHintTextView.setText(text);
        } else {
            resStatusHintTextView.setVisibility(View.GONE);
            ((android.view.ViewGroup) resStatusHintTextView.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the transfer hint, a null status changes nothing here, and only "B" and "U" show
     * text.
     */
    private void showHintByResStatusReplant() {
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
     * Switches on the displayed RICE_RES text, not its code. "合格" copies each declared area into
     * its approved field and locks it, resets the reason and safety buttons and clears the change
     * areas. "不合格" sets the approved areas to "0" and locks them, and "部分合格" unlocks everything.
     * Any other text leaves the fields alone; updateCropPunish runs afterwards in every case.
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

                // With a null code the map has no effect: the placeholder and tag "" are set.
                setButtonTextAndTag(button_SAFETY_CHECK, MainData.RICE_RES_DCP, null);
                button_SAFETY_CHECK.setEnabled(false);

                checkBox_is_punish_CROP.setChecked(false);
                checkBox_is_punish_CROP.setEnabled(false);

                editText_DCL_LNDCHRA.setText("");
                editText_DCL_LNDAREA.setText("");

                editText_DCL_LNDCHRA.setEnabled(false);
                editText_DCL_LNDAREA.setEnabled(false);
                break;
            case "部分合格":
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

        updateCropPunish();
    }

    /**
     * Validates the crop form and returns false after showing the first failing rule. "部分合格" needs
     * an approved total above 0 and below the declared total, no approved item above its declared
     * item, and a reason. "不合格" needs a note and zero approved areas. The later rules apply to
     * every result.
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
            // Example: declared 1.0, 0.5, 0, 0 with approved 0.8, 0.5, 0, 0 gives 1.3, below 1.5,
            // so it passes. Approving 1.0 and 0.5 makes 1.5 and fails.
            if(resultAreaTotal >= ( declArea1 + declArea2 + declArea3 + declArea4)){
                Toast.makeText(getActivity(), "核定總面積不得大於等於申報面積", Toast.LENGTH_LONG).show();
                return false;
            }
            if(resultAreaTotal == 0){
                Toast.makeText(getActivity(), "總面積不得為0", Toast.LENGTH_LONG).show();
                return false;
            }
            // Each approved item may not exceed its own declared item. The "> 0" part lets a zero
            // item pass regardless.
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

            float[] approvedAreas = {
                    string2Float(editText_DCL_RCEARA.getText().toString()),
                    string2Float(editText_DCL_RCEARA2.getText().toString()),
                    string2Float(editText_DCL_RCEARA3.getText().toString())
            };
            // Only exact zeros pass. "不合格" normally writes "0" into these fields and locks them.
            if (!(approvedAreas[0] == 0.0f && approvedAreas[1] == 0.0f && approvedAreas[2] == 0.0f)) {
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
        // A reason in this list requires both the change and cultivable areas, with the change
        // area above 0.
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

            try {
                reason_ForestLandCHNG = Float.parseFloat(editText_DCL_LNDCHRA.getText().toString().trim());
            } catch (Exception e) {
            }

            // A change area that does not parse stays at 0 and fails this rule.
            if (reason_ForestLandCHNG <= 0) {
                Toast.makeText(getActivity(), "勘查之變更面積必須大於０", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        /* 勘查用變更面積與勘查用可耕面積欄位填寫時, 相加須等於權利面積 */
        if (!editText_DCL_LNDCHRA.getText().toString().trim().equals("")
                && !editText_DCL_LNDAREA.getText().toString().trim().equals("")) {

            // Both areas must add up to textView_lndusea at six decimals. For example, land 1.2
            // with change 0.2 and area 1.0 give "1.200000" on both sides. A parse failure only
            // prints, and the rule passes.
            boolean rightsFarmAreaRule = true;
            try {
                float editText_DCL_LNDCHRA_value = Float.parseFloat(editText_DCL_LNDCHRA.getText().toString().trim());
                float editText_DCL_LNDAREA_value = Float.parseFloat(editText_DCL_LNDAREA.getText().toString().trim());
                float textView_lndusea_value = Float.parseFloat(textView_lndusea.getText().toString().trim());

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

                // The cultivable area must cover the approved total, including dcl_rpaya.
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
                // If only one of the pair is filled, both are emptied, so a half-filled pair is
                // not saved.
                editText_DCL_LNDCHRA.setText("");
                editText_DCL_LNDAREA.setText("");
            }

            // The CROP form only ever holds DeclareUpload1, so this cast matches what UpdateUI
            // used.
            DeclareUpload1 upload1 = (DeclareUpload1) this.data;
            /* 若是委外審查資料, 且核定內容與委外審查資料不同, 需填寫備註 */
            float oldData0 = string2Float(upload1.area);
            float oldData1 = string2Float(upload1.Area2);
            float oldData2 = string2Float(upload1.Area3);
            float oldData3 = string2Float(upload1.Area4);

            float newData0 = string2Float(editText_DCL_RCEARA.getText().toString());
            float newData1 = string2Float(editText_DCL_RCEARA2.getText().toString());
            float newData2 = string2Float(editText_DCL_RCEARA3.getText().toString());
            float newData3 = string2Float(editText_dcl_rpaya.getText().toString());

            // Where gis_effect is non-empty, any difference from the record's areas, RICE_RES or
            // RICE_RES_DCP needs a note. gis_effect, RICE_RES and RICE_RES_DCP must be non-null,
            // since equals is called on them.
            if (!upload1.gis_effect.equals("")) {
                if ((newData0 != oldData0) || (newData1 != oldData1) || (newData2 != oldData2) || (newData3 != oldData3)) {
                    if (editText_RICE_RES_OTHER.getText().toString().trim().equals("")) {
                        Toast.makeText(getActivity(), "核定面積與委外審查資料不同，請填寫備註", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }

                if (!upload1.RICE_RES.equals(button_RICE_RES.getTag())) {
                    if (editText_RICE_RES_OTHER.getText().toString().trim().equals("")) {
                        Toast.makeText(getActivity(), "核定結果與委外審查資料不同，請填寫備註", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }

                if (!upload1.RICE_RES_DCP.equals(button_RICE_RES_DCP.getTag())) {
                    if (editText_RICE_RES_OTHER.getText().toString().trim().equals("")) {
                        Toast.makeText(getActivity(), "勘查原因與委外審查資料不同，請填寫備註", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Validates the transfer form in stages keyed on the status tag: approved crops, approved
     * total, change area, punish area, restore area, then extra rules for "U". intEqual and
     * intGrater compare at six decimals, so float noise below that does not fail a rule. The
     * declared total is CHGA1 + CHGA2 + CHGA3 for DeclareUpload1, or AREA for DeclareUpload4.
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

        // Approved areas come from the edit fields, so for a DeclareUpload4 the "0" in rows 2 and
        // 3 adds nothing.
        float agree_area = string2Float(editText_DCL_CHGA1.getText().toString());
        float agree_area2 = string2Float(editText_DCL_CHGA2.getText().toString());
        float agree_area3 = string2Float(editText_DCL_CHGA3.getText().toString());
        float agree_total_area = agree_area + agree_area2 + agree_area3;

        float change_area = string2Float(editText_DCL_LNDCHRA_transfer.getText().toString());
        float land_use_area = 0;
        try {
            // The land area is rounded to four decimals before the range check; for example,
            // "1.23456" becomes 1.2346.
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
        // A positive restore rate needs both a group and a crop.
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
                gdd = (declareUpload != null) ? declareUpload.GDD : declareData.GDD;
                kind = (declareUpload != null) ? declareUpload.chgcd1_type : declareData.DCL_KIND;
                // gdd and kind come from whichever record is loaded. string2Float turns a null or
                // empty GDD into 0.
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
     * Writes the values implied by the chosen status, both before validation and after each status
     * choice. "B", "H" and "T" zero the approved areas, and "F" and "G" set punish to declared
     * minus approved. Statuses other than "F", "G", "U" and "X" zero the restore rates. Nothing
     * happens without a status tag.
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
                    if (agree_area + agree_area2 + agree_area3 == 0) {
                        // apply_total_area + "" uses Float.toString, so 1.5 gives "1.5" and 2
                        // gives "2.0". This only applies when the approved total is 0.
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
                    // Example: declared 2.0 with approved 0.5, 0.25 and "" gives 1.25, shown as
                    // "1.25" by pattern "#.######".
                    float p_area = (
                            apply_total_area
                                    - (string2Float(editText_DCL_CHGA1.getText().toString()) + string2Float(editText_DCL_CHGA2.getText().toString()) + string2Float(editText_DCL_CHGA3.getText().toString()))
                    );
                    editText_punish_area_transfer.setText(f.format(p_area));
                    break;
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
            // For kind "03" with "H" or "T", the declared crops are put back on the crop buttons,
            // which modifyUIStatusByResStatusTransfer locks for those statuses.
            if (kind.equals("03")) {
                // 自動帶回申報作物
                switch (button_res_status_transfer.getTag().toString()) {
                    case "H":
                    case "T":
                        String chgcd1;
                        String chgcd2 = "";
                        String chgcd3 = "";
                        chgcd1 = ((declareUpload != null) ? declareUpload.CHGCD1 : ((declareData != null) ? declareData.CROP : ""));
                        chgcd2 = (declareUpload != null) ? declareUpload.CHGCD2 : chgcd2;
                        chgcd3 = (declareUpload != null) ? declareUpload.CHGCD3 : chgcd3;
                        button_DCL_CHGCD1.setTag(chgcd1);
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

    /**
     * Empties the rule text and tag, so the screen no longer shows a rule from an earlier check.
     */
    private void clearResRuleTransfer(){
        textView_res_rule_transfer.setText("");
        textView_res_rule_transfer.setTag(null);
    }

    /**
     * Maps the status and entered areas to a rule code from ResRuleData "ALL", shows its text and
     * stores the code, then returns the code. "A" gives "B" when a declared crop was changed and
     * "A" otherwise; the other groups split on whether any area was approved. "U" and "X" build a
     * combined code, e.g. declared 2, punish 0.5, change 0 and approved 1 give "DH". Statuses
     * without a case return "".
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

        if(declareUpload4 != null)
            chga1 = string2Float(declareUpload4.AREA);

        float total_chga = chga1 + chga2 + chga3;

        float user_chga1 = string2Float(editText_DCL_CHGA1.getText().toString());
        float user_chga2 = string2Float(editText_DCL_CHGA2.getText().toString());
        float user_chga3 = string2Float(editText_DCL_CHGA3.getText().toString());

        float user_chga_sum = user_chga1 + user_chga2 + user_chga3;

        chga_land = string2Float(editText_DCL_LNDCHRA_transfer.getText().toString());
        punish_area = string2Float(editText_punish_area_transfer.getText().toString());

        Map<String,String> resRuleData = MainData.ResRuleData.get("ALL");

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

        switch (button_res_status_transfer.getTag().toString()){
            case "A":
                // A declared crop counts as changed when it is non-empty and differs from the tag
                // on its crop button.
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
                String resRuleKey = "";
                if(punish_area > 0) //違規
                    resRuleKey += "D";

                if(chga_land > 0) //面積變更
                    resRuleKey += "F";

                // humanChange is what remains of the declared total after punish, change and
                // approved areas; only a positive remainder adds "H".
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
     * Enables or locks transfer inputs from the status tag and may fill defaults through
     * setTransferDefaultValue. "A" and "C" fill defaults and fall through to the enabled approved
     * case, while "F" and "G" fall through to "U". Statuses outside "F", "G", "U" and "X" clear
     * and lock every restore group and crop. Without a status tag it only refreshes the hint.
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

        // For kind "03", the crop buttons lock on "B", "H" and "T", where autoUpdateValueTransfer
        // restores the declared crops. Other kinds lock them only on "B". data must be
        // DeclareUpload1 or DeclareUpload4 here.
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
     * Prefills from the declared areas. "A" approves each declared area as is, "X" copies them
     * into the restore rates, and "F" or "G" put declared minus the approved total into the first
     * restore rate. For example, declared 2.0 and approved 1.5 leave "0.5". Other statuses change
     * nothing.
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

        DecimalFormat df = new DecimalFormat("#.######");

        float declared_total = 0, total_decl_chg = 0;
        float chga1_set, chga2_set, chga3_set, entered_change;
        switch (button_res_status_transfer.getTag().toString()){
            case "A":
                // chga1 + "" uses Float.toString, so a declared 1 appears as "1.0" rather than
                // "1".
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

                entered_change = chga1_set + chga2_set + chga3_set;
                declared_total = chga1 + chga2 + chga3;
                total_decl_chg = declared_total - entered_change;

                editText_dcl_chgcrfa.setText(df.format(total_decl_chg));
                break;
        }
    }

    /**
     * Validates the corn form by the RES_002 code. "1" just clears punish. "2" needs a reason, and
     * for four listed reasons a change area. "3" needs a reason and an approved area above 0 and
     * below CHGA1. It then refreshes the punish box, checks the cultivable area, and asks for a
     * note where the entry differs from the record's preset values.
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

                // For "2" these four reasons only need the change area to be filled; for "3" it
                // must also be above 0.
                if(button_RES_DCP_002.getTag().equals("建物或其他固定設施") ||
                        button_RES_DCP_002.getTag().equals("道路") ||
                        button_RES_DCP_002.getTag().equals("森林使用(雜木,竹林等)") ||
                        button_RES_DCP_002.getTag().equals("草地雜草荒地")) {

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
                // Example: CHGA1 "1.2" allows approved values strictly between 0 and 1.2.
                if(user_input_effect >= string2Float(textView_CHGA1_CORN.getText().toString()) || user_input_effect <= 0) {
                    toastMessage = "請檢查核定面積";
                    Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
                    return false;
                }

                if(button_RES_DCP_002.getTag().equals("建物或其他固定設施") ||
                        button_RES_DCP_002.getTag().equals("道路") ||
                        button_RES_DCP_002.getTag().equals("森林使用(雜木,竹林等)") ||
                        button_RES_DCP_002.getTag().equals("草地雜草荒地")) {

                    if(editText_DCL_LNDCHRA_002.getText().toString().trim().equals("")){
                        toastMessage = "應輸入勘查之變更面積";
                        Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
                        return false;
                    }else{
                        float landChrArea = 0;
                        try{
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
     * Applies corn locks for RES_002. "1" copies CHGA1 into the approved area and clears and locks
     * the rest. "2" sets approval to "0" and unlocks reason and areas, and "3" unlocks everything.
     * modifyPunishByRES_DCP_002 runs afterwards in every case, so the RES_002 tag must be a String
     * by then.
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

        modifyPunishByRES_DCP_002();

    }

    /**
     * Sets the corn punish box. "1" clears and locks it. "2" locks it on, except for the two
     * growth reasons, which lock it off. "3" unlocks it cleared, except for those same reasons.
     * For "2" and "3" the reason tag must be non-null.
     */
    private void modifyPunishByRES_DCP_002() {
        switch (button_RES_002.getTag().toString()) {
            case "1":
                checkBox_is_punish_CORN.setChecked(false);
                checkBox_is_punish_CORN.setEnabled(false);
                break;
            case "2":
                if (button_RES_DCP_002.getTag().equals("存活率未達50%") || button_RES_DCP_002.getTag().equals("植株矮小")) {
                    checkBox_is_punish_CORN.setChecked(false);
                    checkBox_is_punish_CORN.setEnabled(false);
                } else {
                    checkBox_is_punish_CORN.setChecked(true);
                    checkBox_is_punish_CORN.setEnabled(false);
                }
                break;
            case "3":
                if (button_RES_DCP_002.getTag().equals("存活率未達50%") || button_RES_DCP_002.getTag().equals("植株矮小")) {
                    checkBox_is_punish_CORN.setChecked(false);
                    checkBox_is_punish_CORN.setEnabled(false);
                } else {
                    checkBox_is_punish_CORN.setChecked(false);
                    checkBox_is_punish_CORN.setEnabled(true);
                }
                break;


        }
    }

    /**
     * Validates replant areas against the declared crfa. Approved must lie within 0 and declared,
     * and change and punish within declared minus approved; then the status rules apply. Each
     * failure shows a toast and returns false, and a missing status fails too.
     */
    private boolean checkReplantInputData() {
        boolean result = true;
        Log.e("AddInspectFragment", "checkReplantInputData");

        float _crfa = string2Float(((DeclareUpload1)data).crfa);                               // 申報面積
        float _dcl_crfa = string2Float(editText_dcl_crfa.getText().toString());                 // 核定面積
        float _DCL_LNDCHRA = string2Float(editText_DCL_LNDCHRA_replant.getText().toString());  // 變更面積
        float _punish_area = string2Float(editText_punish_area_replant.getText().toString());  // 懲處面積

        // step.1. 核定面積 - 不大於申報面積、不小於 0
        if (intGrater(_dcl_crfa, _crfa)) {
            Toast.makeText(getActivity(), "核定面積不可大於申報面積", Toast.LENGTH_LONG).show();
            result = false;
            return result;
        }else if (_dcl_crfa < 0) {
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
        if (intGrater(_DCL_LNDCHRA , ( _crfa - _dcl_crfa))) {
            Toast.makeText(getActivity(),"變更面積不可 大於(申報面積 - 核定面積)", Toast.LENGTH_LONG).show();
            result = false;
            return result;
        }

        // step.4. 懲處面積 - 不大於 申報面積 - 核定面積
        if (intGrater(_punish_area , ( _crfa - _dcl_crfa))) {
            Toast.makeText(getActivity(),"懲處面積不可超過[申報面積-核定面積]", Toast.LENGTH_LONG).show();
            result = false;
            return result;
        }

        if (button_res_status_replant.getTag() != null && !button_res_status_replant.getTag().equals("")) {
            // 核定面積 > 0 && 核定作物 = 空 -> 核定作物為必填
            _dcl_crfa = string2Float(editText_dcl_crfa.getText().toString());
            // A positive approved area needs an approved crop; a tag of null or "" counts as none.
            if ((_dcl_crfa > 0) &&
                    (button_dcl_crf.getTag() == null || (button_dcl_crf.getTag().equals("")))) {
                Toast.makeText(getActivity(), "請選擇核定作物", Toast.LENGTH_LONG).show();
                result = false;
                return result;
            }
            // 現地勘查情形等於 "A" -> 核定面積 = 申報面積
            if (button_res_status_replant.getTag().toString().equals("A") ) {
                if (!intEqual(_dcl_crfa, _crfa)) {
                    Toast.makeText(getActivity(), "核定面積必須為申報面積", Toast.LENGTH_LONG).show();
                    result = false;
                    return result;
                }
            } else {
                // 核定面積 - 大於等於 0、小於申報面積
                if (_dcl_crfa < 0
                        || _dcl_crfa >= _crfa || intEqual(_dcl_crfa, _crfa)) {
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

            // Only "Q" and "U" may carry a punish area. autoUpdateValueReplant fills "Q" with
            // declared minus approved.
            switch (button_res_status_replant.getTag().toString()) {
                case "Q":
                    break;
                case "U":
                    if (intGrater(_punish_area , ( _crfa - _dcl_crfa))) {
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
                        if (_dcl_crfa == 0 && _DCL_LNDCHRA == 0 && _punish_area == 0) {
                            Toast.makeText(getActivity(), "複合樣態適用於同時有申報不符、勘查不合格、變更使用其中兩種類別以上時，懲處面積、變更面積、核定面積不可皆為0", Toast.LENGTH_LONG).show();
                            result = false;
                            return result;
                        } else {
                            // These two equality tests compare raw floats, not rounded ones.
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

    /**
     * Fills replant values from the status. "A" approves the declared crfa, "I" to "L" set the
     * change area to crfa when approval is 0, and "Q" sets punish to crfa minus approved. Statuses
     * other than "U" clear the fields they do not set; for example, "Q" clears the change area.
     */
    private void autoUpdateValueReplant() {
        Log.e("AddInspectFragment", "autoUpdateValueReplant");

        float _crfa = string2Float(((DeclareUpload1)data).crfa);                                // 申報面積
        float _dcl_crfa = string2Float(editText_dcl_crfa.getText().toString());                 // 核定面積

        if (button_res_status_replant.getTag() != null && !button_res_status_replant.getTag().equals("")) {
            _dcl_crfa = string2Float(editText_dcl_crfa.getText().toString());

            // 現地勘查情形等於 "A" : 核定面積 = 申報面積
            if (button_res_status_replant.getTag().toString().equals("A") ) {
                // "" + _crfa uses Float.toString, e.g. 1.5 gives "1.5". The text is read back so
                // later steps see the value as written.
                editText_dcl_crfa.setText("" + _crfa);
                _dcl_crfa = string2Float(editText_dcl_crfa.getText().toString());
            }

            // 核定面積 = 0 && 現地勘查情形等於 "I"、"J"、"K"、"L", 變更面積 = 申報面積
            switch (button_res_status_replant.getTag().toString()) {
                case "I":
                case "J":
                case "K":
                case "L":
                    if (_dcl_crfa == 0) {
                        editText_DCL_LNDCHRA_replant.setText("" + _crfa);
                    }
                    break;
                case "U":
                    break;
                default:
                    editText_DCL_LNDCHRA_replant.setText("");
                    break;
            }

            //懲處面積
            switch (button_res_status_replant.getTag().toString()) {
                case "Q":
                    DecimalFormat df = new DecimalFormat("#.######");
                    editText_punish_area_replant.setText(df.format(_crfa-_dcl_crfa));
                    break;
                case "U":
                    break;
                default:
                    editText_punish_area_replant.setText("");
                    break;
            }
        }
    }

    private void clearResRuleReplant() {
        textView_res_rule_replant.setText("");
        textView_res_rule_replant.setTag(null);
    }

    /**
     * Same scheme as setResRuleTransfer, but with ResRuleData "G". "A" gives "A"; "I" to "L" give
     * "E" or "F"; "M" to "P" and "R" give "G" or "H"; "Q" gives "C" or "D", depending on whether
     * approval is 0. "U" builds D, F and H from the areas, and other statuses return "".
     */
    private String setResRuleReplant() {
        Log.e("AddInspectFragment", "setResRuleReplant");

        float _crfa = string2Float(((DeclareUpload1)data).crfa);                               // 申報面積
        float _dcl_crfa = string2Float(editText_dcl_crfa.getText().toString());                 // 核定面積
        float _DCL_LNDCHRA = string2Float(editText_DCL_LNDCHRA_replant.getText().toString());  // 變更面積
        float _punish_area = string2Float(editText_punish_area_replant.getText().toString());  // 懲處面積

        String result = "";
        String ch = "";
        Map<String, String> resRuleData = MainData.ResRuleData.get("G");

        switch (button_res_status_replant.getTag().toString()) {
            case "A":
                result = resRuleData.get("A");
                ch = "A";
                break;
            case "I":
            case "J":
            case "K":
            case "L":
                if (_dcl_crfa == 0) {
                    result = resRuleData.get("E");
                    ch = "E";
                } else {
                    result = resRuleData.get("F");
                    ch = "F";
                }
                break;
            case "M":
            case "N":
            case "O":
            case "P":
            case "R":
                if (_dcl_crfa == 0) {
                    result = resRuleData.get("G");
                    ch = "G";
                } else {
                    result = resRuleData.get("H");
                    ch = "H";
                }
                break;
            case "Q":
                if ((_dcl_crfa == 0)) {
                    result = resRuleData.get("C");
                    ch = "C";
                } else {
                    result = resRuleData.get("D");
                    ch = "D";
                }
                break;
            case "U":
                ch = ch + ((_punish_area > 0) ? "D" : "");
                ch = ch + ((_DCL_LNDCHRA > 0) ? "F" : "");
                // Example: crfa 1.0, punish 0.3, change 0 and approved 0.5 leave 0.2, so the code
                // is "DH".
                ch = ch + (intGrater(_crfa - _punish_area - _DCL_LNDCHRA - _dcl_crfa, 0) ? "H" : "");
                result = resRule2String(ch);
                break;
        }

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

        // With a null tag the fields keep their current state and only the hint runs. A "" tag
        // from setButtonTextAndTag counts as a status other than "A".
        if (button_res_status_replant.getTag() != null) {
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

    /**
     * Validates the rent form against the declared chga. The approved area is required and may not
     * exceed chga, and change and punish must each stay within chga minus approved. Then a rule
     * specific to the pass value applies, and the reason may have at most 50 characters.
     */
    private boolean checkRentInputData() {
        boolean result = true;
        Log.e("AddInspectFragment", "checkRentInputData");
        DeclareUpload3 upload3 = (DeclareUpload3)this.data;

        if (editText_r_dcl_chga.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), "核定面積為必填",Toast.LENGTH_LONG).show();
            result = false;
            return result;
        }

        // string2Float turns a missing chga into 0, which then refuses any positive approved area.
        float _chga = string2Float(upload3.chga);                                               // 申請面積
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
            // Reapplies the locks for the chosen pass before the pass-specific rule; for "合格" this
            // refills the approved field.
            modifyAreaBy_rent_pass();

            switch (button_r_pass.getTag().toString()) {
                // "部分合格" and "再生稻" only reject a negative approved area.
                case "部分合格":
                case "再生稻":
                    if (_r_dcl_chga < 0) {
                        Toast.makeText(getActivity(),"核定面積需大於0" , Toast.LENGTH_LONG).show();
                        result = false;
                        return result;
                    }
                    break;
                case "合格":
                    // Raw float equality: "合格" needs the parsed approved area to equal chga
                    // exactly, so "1.5" and "1.5000" both match 1.5.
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

        // length() counts UTF-16 code units, not visible characters.
        if (editText_r_reason.getText().toString().length() > 50) {
            Toast.makeText(getActivity(), "輸入原因字數不得超過50字", Toast.LENGTH_LONG).show();
            result = false;
            return result;
        }

        return result;
    }

    /**
     * Locks rent fields by the pass tag. "部分合格" and "再生稻" unlock all three. "合格" copies the
     * declared chga into the approved field and clears change and punish, and "不合格" sets approved
     * to "0.0000" and unlocks change and punish. Other tags change nothing.
     */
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
                    editText_r_dcl_chga.setText(textView_r_chga.getText());

                    editText_DCL_LNDCHRA_rent.setEnabled(false);
                    editText_DCL_LNDCHRA_rent.setText("");

                    editText_punish_area_rent.setEnabled(false);
                    editText_punish_area_rent.setText("");
                    break;
                case "不合格":
                    editText_r_dcl_chga.setEnabled(false);
                    editText_r_dcl_chga.setText("0.0000");

                    editText_DCL_LNDCHRA_rent.setEnabled(true);

                    editText_punish_area_rent.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Turns a rule code into comma-separated texts, one per character, looked up in ResRuleData
     * "ALL". For example, "DH" gives the "D" text, a comma, then the "H" text. An empty code gives
     * "", and a character without an entry adds the text "null". resRule must be non-null.
     */
    private String resRule2String(String resRule) {
        Map<String, Map<String, String>> resRuleData = MainData.ResRuleData;
        char[] charRuleArray = resRule.toCharArray();
        String result = "";

        for (char ruleChar: charRuleArray) {
            String chData = String.valueOf(ruleChar);

            result = result + resRuleData.get("ALL").get(chData) + ",";
        }

        if (result.length() == 0) {
            return result;
        }

        // Drops the trailing comma added after the last text.
        return result.substring(0, result.length() - 1);
    }

    /**
     * Lenient parse: null, empty or unparsable text gives 0, so the checks treat a missing value
     * as zero. parseFloat trims whitespace, so " 1.5" gives 1.5, while "abc" gives 0.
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
        // Rounds both values after scaling by 10 to the power of index. With index 4, 1.23454 and
        // 1.23449 both become 12345 and compare equal. Math.round(float) returns an int, so at
        // scale 10^6 values above about 2147 clamp to Integer.MAX_VALUE.
        float scale = (float)Math.pow(10, index);
        return (Math.round(a*scale) == Math.round(b*scale));
    }

    /**
     * 浮點數字 小數 6 位後是否相等
     */
    private boolean intEqual(float a, float b) {
        // Six decimals is the default for area comparisons throughout the checks.
        return intEqual(a, b, 6);
    }

    /**
     * 浮點數字 小數 6 位後 a 是否大於 b
     */
    private boolean intGrater(float a, float b) {
        // Strict greater-than after rounding both values to six decimals, so 0.5000004 is not
        // greater than 0.5. It has the same int range as intEqual.
        return Math.round(a*1000000) > Math.round(b*1000000);
    }

}
