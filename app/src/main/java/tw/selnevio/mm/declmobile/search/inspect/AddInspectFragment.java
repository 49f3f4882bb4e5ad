package tw.selnevio.mm.declmobile.search.inspect;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import tw.selnevio.mm.declmobile.component.ListDialog;
import tw.selnevio.mm.declmobile.database.DeclareUpload;

/**
 * 新增派工資料 FragMent
 */
public class AddInspectFragment extends Fragment {
    /**
     * Log tag; the class name is kept as text so it stays fixed no matter how the class is named
     * at run time.
     */
    private static final String TAG = "AddInspectFragment";

    //派工類別
    enum dcl_type {
        /**
         * Codes run 1 to 5 with no zero, so a stored type of 0 or anything above 5 matches no
         * constant.
         */
        CROP(1), //一般作物
        TRANSFER(2), //轉作
        CORN(3),//青割玉米
        REPLANT(4),//重植
        RENT(5);//租賃
        private int value;

        /**
         * The int passed here is the stored code for the dispatch type, so the enum order and
         * these numbers must stay in step with any data that stores or compares getValue().
         */
        dcl_type(int value) {
            this.value = value;
        }

        /**
         * Returns the numeric code, not ordinal(); ordinal() would give 0 for CROP and shift every
         * value down by one.
         */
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
    Object data;
    /**
     * Kept next to data, which is typed only as Object, so the concrete record type can be told
     * apart before casting.
     */
    String dataClass;
    String dataType;
    //原始派工資料
    DeclareUpload orignalUploadData;

    //取得 LayoutInflater
    LayoutInflater inflater;

    //可接受的最多照片張數
    final int MAX_IMAGE;
    //編輯時可多加的拍照張數
    final int MAX_EDIT_IMAGE;
    //相機拍照所需資訊
    SimpleDateFormat file_time_format;
    /**
     * Target file for a camera shot; it must still be held when the camera result comes back, so
     * it lives in a field and not a local.
     */
    File tempPhotoFile;

    //=============================================================
    //UI metadata
    Context context;

    /**
     * The form is taller than the screen, so this outer scroll view is what lets every field be
     * reached.
     */
    ScrollView scrollView;
    Button button_back, button_send, button_online, button_check, button_delete, button_cam;
    TextView textView_DCL_TYPE, textView_DCL_LNDNO123, textView_DCL_DCLNAM, textView_DCL_CREATEID, textView_EID,
            textView_DCL_LNDNO4, textView_lndusea, textView_RITNAM, textView_RCEARA, textView_SPP,
            textView_DCL_PSTID, textView_DCL_OPID, textView_CREATETIME, textView_DCL_LNDNO7,
            textView_RCEARA2, textView_RCEARA3,
            textView_DD_CORN,//青割玉米-播種日期
            textView_GDD_CORN,//	生育狀況-目測玉米生長度(棄耕交換採樣日GDD)
            textView_DD_replant,//重植播種日期
            textView_GDD2_CORN,//	生育狀況-目測玉米生長度(轉種日GDD)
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
            , button_dcl_chgcrf//旱轉水-實際轉作作物Y
            , button_dcl_chgcrf2//旱轉水-實際轉作作物N
            , button_dcl_chgcrf3//旱轉水-實際轉作作物1
            , button_SAFETY_CHECK//作物險勾稽關係
            , button_dcl_crf//休耕
            , button_r_pass//棄耕
            , button_RICE_RES//基改內文判斷(轉作水田-收割試驗)
            , button_RICE_RES_DCP//基改內文判斷(轉作旱田-現勘人)
            , button_res_status_transfer//基改處理狀態(轉作旱田)
            , button_res_status_replant//基改處理狀態(重植)
            , button_RES_002//基改內文判斷(青割)
            , button_RES_DCP_002//基改內文判斷(青割-現勘人)
            , button_DCL_CHGCD1
            , button_DCL_CHGCD2
            , button_DCL_CHGCD3
            , button_DCL_CHGCD1_002;
    EditText
            editText_DCL_CHGA1,//一般作物-實際變更作物(一)之處理面積(平方公尺)
            editText_DCL_CHGA2,//一般作物-實際變更作物(二)之處理面積(平方公尺)
            editText_DCL_CHGA3,//一般作物-實際變更作物(三)之處理面積(平方公尺)
            editText_DCL_CHGA1_002,
            editText_dcl_crfa,//休耕-低收轉休耕比率(%)
            editText_dcl_chgcrfa,//旱轉水-實際轉作Y比率(%)
            editText_dcl_chgcrfa2,//旱轉水-實際轉作N比率(%)
            editText_dcl_chgcrfa3,//旱轉水-實際轉作1比率(%)
            editText_dcl_rpaya,//園藝作物重植-實際種植作物面積比率(%)(第一批)
            editText_DCL_LNDCHRA,//轉作-處理比例(%)
            editText_DCL_LNDAREA,//轉作-處理面積(平方公尺)
            editText_RICE_RES_OTHER,//基改內文判斷(轉作水田-收割試驗)-其他(請說明)
            editText_RES_DCP,//基改內文判斷(轉作水田-收割試驗現勘人)
            editText_DCL_RCEARA,//旱田轉旱田處理面積
            editText_punish_area_transfer,//轉作-查獲不符面積
            editText_DCL_RCEARA2,//旱轉水處理面積
            editText_DCL_RCEARA3,//休閒待轉處理面積

            editText_DCL_LNDCHRA_transfer,//轉作-處理比例(%)
            editText_DCL_LNDAREA_002,//處理面積(平方公尺)
            editText_DCL_LNDCHRA_002,//處理比例(%)
            editText_DCL_LNDCHRA_replant,//重植-處理比例(%)
            editText_punish_area_replant,//重植-查獲不符面積
            editText_r_dcl_chga,//棄耕-查獲不符面積
            editText_r_reason,//棄耕-理由
            editText_punish_area_rent,//租賃-查緝不符面積
            editText_DCL_LNDCHRA_rent,//租賃-處理比例(%)
            editText_RES_OTHER_002,//基改內文判斷(青割)-其他(請說明)
            editText_crf_res_dcp;//基改內文判斷(轉作旱田-現勘人)

    //其他
    CheckBox checkBox_is_punish_CROP,//一般作物-是否有查獲違規事項
    checkBox_is_punish_CORN,//青割-是否有查獲違規事項
    checkBox_r_safety_check//棄耕-是否有查獲違規事項
            ;
    //視窗
    View
            search_add_inspect_crop,
            search_add_inspect_transfer,
            search_add_inspect_corn,
            search_add_inspect_replant,
            search_add_inspect_rent;
    /**
     * These row views are shown or hidden as a group, so the labels and inputs inside one row
     * appear together.
     */
    View view_crf, view_crf2, view_crf3, view_rndchk;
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
     * Container for the photo thumbnails; its child order should match photoPathList and
     * photoNameList so a tapped thumbnail maps to the right photo.
     */
    LinearLayout layout_cam_images;
    /**
     * Each watcher is kept in a field so it can be removed before a field is set from code and
     * added back after; otherwise a ratio edit and an area edit that update each other would keep
     * firing in turn.
     */
    TextWatcher on_editText_LNDCHRA_change//紀錄查詢處理比率修改中
            , on_editText_LNDAREA_change//紀錄查詢處理面積修改中
            , on_editText_LNDCHRA_transfer_change//紀錄查詢處理比率修改中(轉作)
            , on_editText_LNDCHRA_002_change//紀錄查詢處理比率修改中
            , on_editText_LNDAREA_002_change//紀錄查詢處理面積修改中
            , on_editText_replant_change//重植-查緝不符面積修改中
            ;
    /**
     * One shared formatter, so ratios and areas written back into the edit texts all follow the
     * same decimal pattern.
     */
    DecimalFormat decimalFormat;
    View.OnClickListener
            button_back_onclick//返回上一頁
            , button_online_onclick//上線
            , button_delete_onclick//刪除
            , button_cam_onclick//相機
            , camImageOnClick//相簿
            , button_delete_cam_image_onclick//刪除照片
            , button_check_onclick//確認
            , button_send_onclick//修改
    ;
    /**
     * These listeners and key listeners are built once and shared by the matching buttons and
     * dialogs, so reassigning one changes the behaviour of every view that uses it.
     */
    private View.OnClickListener button_RICE_RES_onclick;
    private View.OnClickListener button_SAFETY_CHECK_onclick;
    private View.OnClickListener button_RICE_RES_DCP_onclick;
    /**
     * There is one key listener per form type (crop, transfer, corn, replant, rent), so key
     * handling such as back in a dialog can act on the form in use.
     */
    private DialogInterface.OnKeyListener cropOnKeyListener;
    private View.OnClickListener button_DCL_CHGCD1_onclick;
    private View.OnClickListener button_DCL_CHGCD2_onclick;
    private View.OnClickListener button_DCL_CHGCD3_onclick;
    private View.OnClickListener button_dcl_chgcrf_onclick;
    private View.OnClickListener button_crop_group_onclick;
    private View.OnClickListener button_res_status_transfer_onclick;
    private DialogInterface.OnKeyListener transferOnKeyListener;
    private View.OnClickListener button_DCL_CHGCD1_002_onclick;
    private View.OnClickListener button_RES_002_onclick;
    private View.OnClickListener button_RES_DCP_002_onclick;
    private DialogInterface.OnKeyListener cronOnKeyListener;
    private View.OnClickListener button_dcl_crf_onclick;
    private View.OnClickListener button_crop_group_replant_onclick;
    private View.OnClickListener button_res_status_replant_onclick;
    private DialogInterface.OnKeyListener replantOnKeyListener;
    private View.OnClickListener button_r_pass_onclick;
    private DialogInterface.OnKeyListener rentOnKeyListener;
    /**
     * Each selectable field has its own ListDialog, so the choice and state made in one list stay
     * separate from the others.
     */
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
     * Holds which of the five dcl_type layouts this fragment is showing; the search_add_inspect_*
     * view matching it is the form in use.
     */
    dcl_type m_dcl_type;

}
