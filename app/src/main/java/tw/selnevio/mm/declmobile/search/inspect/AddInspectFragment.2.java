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
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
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
import tw.selnevio.mm.declmobile.data.DeclareColorMap;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.data.MyLocation;
import tw.selnevio.mm.declmobile.database.DECL_PHOTO;
import tw.selnevio.mm.declmobile.database.DeclareUpload;
import tw.selnevio.mm.declmobile.database.DeclareUpload1;
import tw.selnevio.mm.declmobile.database.DeclareUpload2;
import tw.selnevio.mm.declmobile.database.DeclareUpload3;
import tw.selnevio.mm.declmobile.database.DeclareUpload4;
import tw.selnevio.mm.declmobile.database.DeclareUploadSqliteHelper;
import tw.selnevio.mm.declmobile.search.SearchMainFragment;

/**
 * Form for adding or editing an inspection of a land declaration.
 */
public class AddInspectFragment extends Fragment {
    Context context;
    dcl_type m_dcl_type;
    Object data;
    /**
     * Any value other than "NEW" is saved through updateDeclareData, and the camera limit check
     * only recognises "NEW" and "EDIT".
     */
    String dataType;    // NEW/EDIT

    File tempPhotoFile;
    List<String> photoPathList = new ArrayList<String>();
    List<String> photoNameList = new ArrayList<String>();
    List<String> photoDeleteStack = new ArrayList<String>();
    /**
     * A new record may hold at most 4 photos and an edited one at most 10, counted over
     * photoPathList.
     */
    final int MAX_IMAGE = 4;
    final int MAX_EDIT_IMAGE = 10;
    /**
     * Second-level resolution, so two captures in the same second for the same land get the same
     * file name and the second overwrites the first.
     */
    SimpleDateFormat file_time_format = new SimpleDateFormat("yyyyMMddHHmmss");

    DeclareUpload orignalUploadData;

    LayoutInflater inflater;
    Button button_back;
    Button button_DCL_CHGCD1;
    Button button_DCL_CHGCD2;
    Button button_DCL_CHGCD3;
    Button button_DCL_CHGCD1_002;
    Button button_RES_002;
    Button button_RES_DCP_002;
    Button button_RICE_RES;
    Button button_RICE_RES_DCP;
    Button button_SAFETY_CHECK;
    Button button_crop_group_r;
    Button button_crop_group_r2;
    Button button_crop_group_r3;
    Button button_dcl_crf;
    Button button_crop_group;
    Button button_crop_group2;
    Button button_crop_group3;
    Button button_dcl_chgcrf;
    Button button_dcl_chgcrf2;
    Button button_dcl_chgcrf3;
    Button button_res_status_transfer;
    Button button_res_status_replant;
    Button button_crop_group_replant;

    ListDialog dialog_crop_group_replant;
    ListDialog dialog_res_status_replant;
    ListDialog dialog_crop_group;
    ListDialog dialog_res_status_transfer;
    ListDialog dialog_DCL_CHGCD1;
    ListDialog dialog_DCL_CHGCD2;
    ListDialog dialog_DCL_CHGCD3;
    ListDialog dialog_dcl_chgcrf;
    ListDialog dialog_dcl_crf;
    ListDialog dialog_DCL_CHGCD1_002;
    ListDialog dialog_RES_002;
    ListDialog dialog_RES_DCP_002;
    ListDialog dialog_RICE_RES;
    ListDialog dialog_RICE_RES_DCP;
    ListDialog dialog_SAFETY_CHECK;
    ListDialog dialog_r_pass;

    EditText editText_DCL_LNDAREA;

    EditText editText_DCL_CHGA1;
    EditText editText_DCL_CHGA2;
    EditText editText_DCL_CHGA3;

    EditText editText_punish_area_transfer;
    EditText editText_dcl_chgcrfa;
    EditText editText_dcl_chgcrfa2;
    EditText editText_dcl_chgcrfa3;

    EditText editText_punish_area_replant;
    EditText editText_crf_res_dcp;

    EditText editText_punish_area_rent;

    EditText editText_RES_DCP;
    EditText editText_RICE_RES_OTHER;
    EditText editText_DCL_LNDCHRA;
    EditText editText_dcl_rpaya;

    CheckBox checkBox_is_punish_CROP;
    CheckBox checkBox_r_safety_check;
    EditText editText_DCL_RCEARA;
    EditText editText_DCL_RCEARA2;
    EditText editText_DCL_RCEARA3;


    Button button_r_pass;
    EditText editText_DCL_CHGA1_002;
    EditText editText_RES_OTHER_002;
    EditText editText_DCL_LNDAREA_002;
    EditText editText_DCL_LNDCHRA_002;
    CheckBox checkBox_is_punish_CORN;


    EditText editText_dcl_crfa;
    EditText editText_r_dcl_chga;
    EditText editText_DCL_LNDCHRA_rent;
    EditText editText_r_reason;
    EditText editText_DCL_LNDCHRA_replant;

    EditText editText_DCL_LNDCHRA_transfer;

    View search_add_inspect_crop;
    View search_add_inspect_transfer;
    View search_add_inspect_corn;
    View search_add_inspect_replant;
    View search_add_inspect_rent;

    TextView textView_DCL_CREATEID;
    TextView textView_CREATETIME;
    TextView textView_lndusea;
    TextView textView_lndusea_CORN;
    TextView textView_res_rule_transfer;
    TextView textView_res_rule_replant;

    public AddInspectFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_add_inspect, container, false);

        View drawer_btn = rootView.findViewById(R.id.toolbar_imgbtn_drawer);
        // The drawer button uses the handler of the SearchMainFragment singleton, so that instance
        // must exist before this view is created.
        drawer_btn.setOnClickListener(SearchMainFragment.getInstance().drawer_btn_onclick);

        // Every type section starts hidden. Only the section that matches the loaded record should
        // be made visible afterwards.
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

        loadViews(rootView);
        setConstraint();

        return rootView;
    }

    View.OnClickListener button_back_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SearchMainFragment.getInstance().showBackFragment();
        }
    };


    View.OnClickListener button_online_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), WebviewActivity.class);
            if (m_dcl_type == dcl_type.CROP || m_dcl_type == dcl_type.TRANSFER
                    || m_dcl_type == dcl_type.REPLANT) {
                // If data is neither DeclareUpload1 nor DeclareUpload4, the web view opens with no
                // extras.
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
                // Rent records pass their lowercase dcl_opid under the DCL_OPID key. They send
                // DCL_LNDNO123 and DCL_LNDNO4 instead of DCL_LNDNO and DCL_LNDNO7.
                intent.putExtra("DCL_OPID", temp.dcl_opid);
                intent.putExtra("DCL_LNDNO123", temp.DCL_LNDNO123);
                intent.putExtra("DCL_LNDNO4", temp.DCL_LNDNO4);
            }
            startActivity(intent);
        }
    };

    View.OnClickListener button_delete_onclick = new View.OnClickListener() {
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
                            // The database is chosen from the loaded record's EID prefix and
                            // section, the same key that is used when saving.
                            DeclareUploadSqliteHelper helper = DeclareUploadSqliteHelper.getInstance(getActivity(),
                                    orignalUploadData.EID.substring(0, 3), orignalUploadData.DCL_LNDNO123);
                            if (helper.deleteDeclareData(orignalUploadData)) {
                                Toast.makeText(getActivity(), "刪除成功", Toast.LENGTH_LONG).show();
                                // The form closes first and then the search results are refreshed,
                                // so the list shows without the deleted record.
                                button_back.callOnClick();
                                InspectFragment.refreshSearchResult();
                            } else {
                                Toast.makeText(getActivity(), "刪除失敗", Toast.LENGTH_LONG).show();
                            }
                        }
                    }).create().show();
        }
    };

    View.OnClickListener button_cam_onclick = new View.OnClickListener() {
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
            // This uses an exact class comparison, unlike the instanceof checks elsewhere. Any
            // other class, including a subclass, falls through to the DeclareUpload4 cast.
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
            // The file name has the form <yyyyMMddHHmmss>_<first 3 of
            // EID>_<DCL_LNDNO123>_<DCL_LNDNO4>.jpg.
            String fileName = timeStr + "_" + land1 + "_" + land2 + "_" + land3 + ".jpg";
            String fullFileName = MainData.PHOTO_FOLDER + fileName;
            tempPhotoFile = new File(fullFileName);
            Log.e("AddInspectFragment", "new path --> " + fullFileName);

            if (Build.VERSION.SDK_INT < 24) {  // below API 24 a file:// URI, otherwise a FileProvider content:// URI
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhotoFile));
                // The fragment's hashCode is the request code, and the result handler has to
                // compare against the same value. The photo is written to tempPhotoFile, which
                // must still be set when the result arrives.
                startActivityForResult(intent, hashCode());
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(context,
                                context.getPackageName() + ".fileprovider",
                                tempPhotoFile));
                startActivityForResult(intent, hashCode());
            }
        }
    };


    View.OnClickListener camImageOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("AddInspectFragment", "camImageOnClick, " + v.getTag());
            Intent intent = new Intent(context, SingleImageActivity.class);
            intent.putExtra("URL", v.getTag().toString());
            startActivity(intent);
        }
    };

    View.OnClickListener button_delete_cam_image_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.w("AddInspectFragment", "delete image, " + v.getTag());
            // The view tag is the photo path. Because photoPathList and photoNameList are parallel
            // lists, both must be removed at the same index to stay aligned.
            int index = photoPathList.indexOf(v.getTag());
            // The name is queued so that the photo is marked deleted only when the form is sent.
            // Leaving with back discards the queue.
            photoDeleteStack.add(photoNameList.get(index));
            photoPathList.remove(index);
            photoNameList.remove(index);
            refreshPhotoLayout();
        }
    };

    View.OnClickListener button_check_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e("AddInspectFragment", "button_check_onclick, " + m_dcl_type);
            checkAllType();
        }
    };

    View.OnClickListener button_send_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e("AddInspectFragment", "m_dcl_type = " + m_dcl_type);
            boolean is_save_success = false;
            //-------------------------------------
            //         0.init data
            //-------------------------------------
            boolean check_success = checkAllType();
            // Validation runs before anything is written, so a failed check leaves the database,
            // the photos and the map colours untouched.
            if (!check_success) {
                return;
            }
            if (m_dcl_type == null || data == null) {
                Toast.makeText(context, "undefine class", Toast.LENGTH_LONG).show();
                return;
            }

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
            // Holds the enum's numeric value as text. It is kept unless the DeclareUpload4 branch
            // below replaces it.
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
                // For DeclareUpload4 the stored type comes from MEASURES, not from m_dcl_type:
                // "AX" gives "4" and anything else gives "2". This replaces the value set from the
                // enum above.
                declareData.DCL_TYPE = upload4.MEASURES.equals("AX") ? "4" : "2";
            }
            declareData.CREATEID = textView_DCL_CREATEID.getText().toString();
            declareData.UPDID = declareData.CREATEID;
            SimpleDateFormat format_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The CREATETIME view's tag must hold a Date, otherwise this cast throws. The creation
            // time is kept from the tag while UPDTIME is always now.
            declareData.CREATETIME = format_time.format((Date) textView_CREATETIME.getTag());
            declareData.UPDTIME = format_time.format(new Date());
            declareData.IS_IMPORT = "N";
            // The first three characters of EID, together with DCL_LNDNO123, select the SQLite
            // helper. EID must therefore have at least three characters.
            String land1 = declareData.EID.substring(0, 3);
            DeclareUploadSqliteHelper helper = DeclareUploadSqliteHelper.getInstance(getActivity(), land1,
                    declareData.DCL_LNDNO123);
            // The helper is obtained before the photo loop, so a null helper aborts before any
            // photo row or image text is written.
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
                // city_id is the first character of DCL_LNDNO123 and town_id the next two. For
                // example "A01..." gives city "A" and town "01". The section number must have at
                // least three characters.
                photo_data.city_id = declareData.DCL_LNDNO123.substring(0, 1);
                photo_data.town_id = declareData.DCL_LNDNO123.substring(1, 3);
                photo_data.new_section = declareData.DCL_LNDNO123;
                photo_data.landno8 = declareData.DCL_LNDNO4;
                double altitude = 0;
                // Without a current fix the coordinates and direction stay unset, and the altitude
                // written into the image is 0.
                if (MyLocation.getLocation() != null) {
                    Location location = MyLocation.getLocation();
                    photo_data.photo_x = "" + location.getLongitude();
                    photo_data.photo_y = "" + location.getLatitude();
                    photo_data.direction = "" + location.getBearing();
                    altitude = location.getAltitude();
                }
                photo_data.flnam = file.getName();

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

                // The photo date is the form's creation time, not the capture time, so every photo
                // in one save shares a single timestamp.
                photo_data.photo_date = format_time.format((Date) textView_CREATETIME.getTag());
                photo_data.upddate = photo_data.photo_date;

                // The database row is added before the text is stamped onto the image. An
                // IOException from stamping is only printed, so the row remains.
                helper.addPhotoData(photo_data);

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
                    declareData.RICE_RES = button_RICE_RES.getTag().toString();
                    declareData.RICE_RES_DCP = button_RICE_RES_DCP.getTag().toString();
                    declareData.RICE_RES_OTHER = editText_RICE_RES_OTHER.getText().toString();
                    declareData.SAFETY_CHECK = button_SAFETY_CHECK.getTag().toString();
                    declareData.DCL_LNDCHRA = editText_DCL_LNDCHRA.getText().toString();
                    declareData.DCL_LNDAREA = editText_DCL_LNDAREA.getText().toString();
                    declareData.is_punish = checkBox_is_punish_CROP.isChecked() ? "Y" : "N";
                    if (dataType.equals("NEW")) {
                        is_save_success = helper.addDeclareData(declareData);
                    } else {
                        is_save_success = helper.updateDeclareData(declareData);
                    }
                    break;
                }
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
                        // Only DeclareUpload4 carries a crop code into chgcd.
                        declareData.chgcd = upload4.CROP;
                    }

                    declareData.DCL_CHGA1 = editText_DCL_CHGA1.getText().toString();
                    declareData.DCL_CHGA2 = editText_DCL_CHGA2.getText().toString();
                    declareData.DCL_CHGA3 = editText_DCL_CHGA3.getText().toString();
                    declareData.DCL_CHGCD1 = button_DCL_CHGCD1.getTag().toString();
                    declareData.DCL_CHGCD2 = button_DCL_CHGCD2.getTag().toString();
                    declareData.DCL_CHGCD3 = button_DCL_CHGCD3.getTag().toString();
                    declareData.ORG1 = "N";
                    declareData.ORG2 = "N";
                    declareData.ORG3 = "N";
                    declareData.RES_DCP = editText_RES_DCP.getText().toString();

                    if (data instanceof DeclareUpload1) {
                        declareData.dcl_chgcrfa = editText_dcl_chgcrfa.getText().toString();
                        // The crop picker's tag is null until a crop is chosen, so dcl_chgcrf
                        // stays unset rather than failing.
                        if (button_dcl_chgcrf.getTag() != null) {
                            declareData.dcl_chgcrf = button_dcl_chgcrf.getTag().toString();
                        }
                    } else if (data instanceof DeclareUpload4) {
                        declareData.dcl_chgcrfa = editText_dcl_chgcrfa.getText().toString();
                        declareData.dcl_chgcrfa2 = editText_dcl_chgcrfa2.getText().toString();
                        declareData.dcl_chgcrfa3 = editText_dcl_chgcrfa3.getText().toString();
                        // Only DeclareUpload4 records store empty change-crop areas as "0". The
                        // DeclareUpload1 path stores the text as typed.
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
                    declareData.res_status = button_res_status_transfer.getTag().toString();
                    declareData.res_rule = textView_res_rule_transfer.getTag().toString();
                    // "#.####" keeps at most four decimals and drops trailing zeros. For example
                    // 1.23456 is stored as "1.2346" and 2.5 as "2.5".
                    declareData.punish_area = df.format(string2Float(editText_punish_area_transfer.getText().toString()));
                    // A zero punish area stores null rather than "N" in is_punish. This differs
                    // from the crop and corn branches, which always store "Y" or "N".
                    if (string2Float(declareData.punish_area) > 0.0f) {
                        declareData.is_punish = "Y";
                    } else {
                        declareData.is_punish = null;
                    }
                    // A res_status of "B" forces RES to "3" whatever the area. Otherwise a
                    // positive dcl_crfa gives "1" and exactly zero gives "2". For any other result
                    // RES is left unset.
                    if (declareData.res_status.equals("B")) {
                        declareData.RES = "3";
                    } else {
                        if (string2Float(declareData.dcl_crfa) > 0.0f) {
                            declareData.RES = "1";
                        } else if (string2Float(declareData.dcl_crfa) == 0.0f) {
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
                    if (button_dcl_crf.getTag() != null) {
                        declareData.dcl_crf = button_dcl_crf.getTag().toString();
                    }
                    declareData.dcl_crfa = editText_dcl_crfa.getText().toString();
                    declareData.crf_res_dcp = editText_crf_res_dcp.getText().toString();
                    declareData.DCL_LNDCHRA = editText_DCL_LNDCHRA_replant.getText().toString();
                    declareData.res_status = button_res_status_replant.getTag().toString();
                    declareData.res_rule = textView_res_rule_replant.getTag().toString();
                    declareData.punish_area = df.format(string2Float(editText_punish_area_replant.getText().toString()));
                    if (string2Float(declareData.punish_area) > 0.0f) {
                        declareData.is_punish = "Y";
                    } else {
                        declareData.is_punish = null;
                    }
                    // This uses the same rule as the transfer RES code, but writes to crf_res: "B"
                    // gives "3", a positive dcl_crfa gives "1", and zero gives "2".
                    if (declareData.res_status.equals("B")) {
                        declareData.crf_res = "3";
                    } else {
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
                case 4: { // rent
                    declareData.SYY = upload3.SYY;
                    declareData.SPP = upload3.SPP;
                    declareData.PT_ID = upload3.PT_ID;
                    declareData.EID = upload3.EID;
                    declareData.DCL_PSTID = upload3.DCL_PSTID;
                    declareData.DCL_OPID = upload3.dcl_opid;
                    declareData.DCL_LNDNO123 = upload3.DCL_LNDNO123;
                    declareData.DCL_LNDNO4 = upload3.DCL_LNDNO4;
                    // Rent records have no DCL_LNDNO or DCL_LNDNO7 and store empty strings in
                    // both. The land numbers come from the 123/4 fields instead.
                    declareData.DCL_LNDNO = "";
                    declareData.DCL_LNDNO7 = "";

                    declareData.r_pass = button_r_pass.getTag().toString();
                    declareData.r_dcl_chga = editText_r_dcl_chga.getText().toString();
                    declareData.r_reason = editText_r_reason.getText().toString();
                    declareData.DCL_LNDCHRA = editText_DCL_LNDCHRA_rent.getText().toString();
                    // The rent punish area is stored as typed, without the four-decimal formatting
                    // used by transfer and replant.
                    declareData.punish_area = editText_punish_area_rent.getText().toString();
                    // A disabled safety checkbox stores an empty string, so "not applicable" can
                    // be told apart from "N".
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
            // The parcel is coloured on the map, keyed by DCL_LNDNO123 followed by DCL_LNDNO4.
            // This runs before the save result is checked, so it happens on failure too.
            DeclareColorMap.mLandMap1Color.put(polyKey, 0x55FF8800);
            //======================================
            if (is_save_success) {
                Toast.makeText(context, "新增修改成功", Toast.LENGTH_LONG).show();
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
    private DialogInterface.OnKeyListener cropOnKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
            // One listener serves several dialogs, which are told apart by NAME. Each button's tag
            // holds the selected key and its text holds the label.
            ListDialog dialog = (ListDialog) dialogInterface;
            switch (dialog.NAME) {
                case "RICE_RES":
                    button_RICE_RES.setTag(dialog.getSelectedKey());
                    button_RICE_RES.setText(MainData.RICE_RES.get(dialog.getSelectedKey()));
                    // Changing RICE_RES recalculates the areas, and changing RICE_RES_DCP
                    // recalculates the punishment. The handler has to run after the tag is set,
                    // because it reads the new value.
                    modifyAreaBy_RICE_RES();
                    break;
                case "SAFETY_CHECK":
                    button_SAFETY_CHECK.setTag(dialog.getSelectedKey());
                    button_SAFETY_CHECK.setText(MainData.SAFETY_CHECK.get(dialog.getSelectedKey()));
                    break;
                case "RICE_RES_DCP":
                    button_RICE_RES_DCP.setTag(dialog.getSelectedKey());
                    button_RICE_RES_DCP.setText(MainData.RICE_RES_DCP.get(dialog.getSelectedKey()));
                    updateCropPunish();
                    break;
            }
            // Returning false lets the dialog go on with its normal key handling.
            return false;
        }
    };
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
                // For an "AX" measure the change-crop buttons open the replant crop dialog
                // instead. That dialog tells the buttons apart by view id.
                if (upload4.MEASURES.equals("AX")) {
                    button_dcl_chgcrf_onclick.onClick(view);
                    return;
                }
            }
            dialog_DCL_CHGCD1.updateData(getFilteredCrop(data_filter));
            //-----------
            dialog_DCL_CHGCD1.show();
        }
    };
    private View.OnClickListener button_DCL_CHGCD2_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String data_filter = null;
            // 指定不可作物field-1,2,3為空則使用預設值
            if (data instanceof DeclareUpload1) {
                DeclareUpload1 upload = (DeclareUpload1) data;
                data_filter = upload.CHGCD2;
                // When CHGCD2 and CHGCD3 are both empty, CHGCD1 filters the list for all three
                // pickers.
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
    private View.OnClickListener button_dcl_chgcrf_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Nothing opens unless button_crop_group has a selection, whichever of the six buttons
            // was pressed.
            if (button_crop_group.getTag() != null) {
                Map<String, String> crop_data = null;
                String landno123 = "";
                String SYY = "";

                if (data instanceof DeclareUpload1) {
                    DeclareUpload1 upload1 = (DeclareUpload1) data;
                    // The replant crop list is keyed by the first character of DCL_LNDNO123 and by
                    // SYY.
                    landno123 = (upload1.DCL_LNDNO123.substring(0, 1));
                    SYY = upload1.SYY;
                }
                if (data instanceof DeclareUpload4) {
                    DeclareUpload4 upload4 = (DeclareUpload4) data;
                    landno123 = (upload4.DCL_LNDNO123.substring(0, 1));
                    SYY = upload4.SYY;
                }
                // One dialog is reused for all six buttons. Its NAME decides which button receives
                // the selection in transferOnKeyListener.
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

                // A button whose own group has no selection leaves crop_data null, and no dialog
                // is shown.
                if (crop_data != null) {
                    dialog_dcl_chgcrf.updateData(crop_data);
                    dialog_dcl_chgcrf.show();
                }
            }
        }
    };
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
    private View.OnClickListener button_res_status_transfer_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DeclareUpload1 du1 = data instanceof DeclareUpload1 ? (DeclareUpload1) data : null;
            DeclareUpload4 du4 = data instanceof DeclareUpload4 ? (DeclareUpload4) data : null;
            // The TreeMap lists the keys in sorted order. Group "G" is always offered, and later
            // putAll calls replace entries that have the same key.
            Map<String, String> res_status_filtered_data = new TreeMap<>();
            res_status_filtered_data.putAll(MainData.ResStatusData.get("G"));
            // The first matching branch wins. Kinds "01" and "02" add group "C", kind "03" adds
            // group "R", and an "AX" measure adds group "X".
            if (du1 != null && (du1.chgcd1_type.equals("01") || du1.chgcd1_type.equals("02"))) {
                res_status_filtered_data.putAll(MainData.ResStatusData.get("C"));
            } else if (du4 != null && (du4.DCL_KIND.equals("01") || du4.DCL_KIND.equals("02"))) {
                res_status_filtered_data.putAll(MainData.ResStatusData.get("C"));
            } else if (du1 != null && du1.chgcd1_type.equals("03")) {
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
                res_status_filtered_data.putAll(MainData.ResStatusData.get("X"));
            } else {
                // A record with none of these fields gets an empty list and a warning, and the
                // empty dialog is still shown.
                res_status_filtered_data.clear();
                Toast.makeText(context, "申報資料版本過低，請先更新資料", Toast.LENGTH_LONG).show();
            }

            dialog_res_status_transfer.updateData(res_status_filtered_data);
            dialog_res_status_transfer.show();
        }
    };
    private DialogInterface.OnKeyListener transferOnKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
            ListDialog dialog = (ListDialog) dialogInterface;
            switch (dialog.NAME) {
                case "CropGroupNames":
                    button_crop_group.setTag(dialog.getSelectedKey());
                    button_crop_group.setText(dialog.getSelectedObject());
                    // Choosing a new group clears the crop chosen from the old group, because the
                    // crop list depends on the group.
                    button_dcl_chgcrf.setTag(null);
                    button_dcl_chgcrf.setText("");
                    break;
                case "DCL_CHGCD1":
                    button_DCL_CHGCD1.setTag(dialog.getSelectedKey());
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
                    // The UI update runs before the automatic values, so that the values are
                    // filled into fields that are already enabled or disabled.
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
                    // A new replant group clears the matching change crop, for the same reason as
                    // the crop groups above.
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

    {
        // This initializer block runs before the constructor body, so every listener exists before
        // onCreateView wires them up.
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
                        // The corn RES choice recalculates the areas, and the RES_DCP_002 choice
                        // recalculates the punishment.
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
        button_dcl_crf_onclick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The crop list needs a chosen replant group. This cast assumes replant records
                // are always DeclareUpload1.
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
        replantOnKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                ListDialog dialog = (ListDialog) dialogInterface;
                switch (dialog.NAME) {
                    case "CropGroupNamesReplant":
                        button_crop_group_replant.setTag(dialog.getSelectedKey());
                        button_crop_group_replant.setText(dialog.getSelectedObject());
                        // A new replant group clears the crop chosen from the old group.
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
                        // The UI update runs before the automatic values, so that the values are
                        // filled into fields that are already enabled or disabled.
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
        rentOnKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                ListDialog dialog = (ListDialog) dialogInterface;
                switch (dialog.NAME) {
                    case "rent_pass":
                        button_r_pass.setTag(dialog.getSelectedKey());
                        button_r_pass.setText(dialog.getSelectedObject());
                        // The chosen pass value drives the rent area fields.
                        modifyAreaBy_rent_pass();
                        break;
                }
                return false;
            }
        };
        // Derived areas are written with exactly six decimals. For example 0.5 minus 0.125 becomes
        // "0.375000".
        decimalFormat = new DecimalFormat("0.000000");
        on_editText_LNDCHRA_change = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // only react to the user's own input in this field
                if (!editText_DCL_LNDCHRA.isFocused()) {
                    return;
                }
                String edit_text = editText_DCL_LNDCHRA.getText().toString().trim();
                String base_area_text = textView_lndusea.getText().toString().trim();
                float base_area = 0.0f;
                // An empty base area leaves the counterpart unchanged. A non-numeric base would
                // throw here, because this parse is outside the try.
                if (base_area_text.equals("")) {
                    return;
                } else {
                    base_area = Float.parseFloat(base_area_text);
                }
                if (!edit_text.equals("")) {
                    try {
                        // With a base of 1.2 and a changed area of 0.2, LNDAREA becomes roughly
                        // "1.000000". Float precision can show in the last digits. Text that
                        // cannot be parsed is ignored and leaves the counterpart as it was.
                        float area = Float.parseFloat(edit_text);
                        editText_DCL_LNDAREA.setText(decimalFormat.format(base_area - area));
                    } catch (Exception e) {

                    }
                } else {
                    // Clearing this field clears its counterpart as well.
                    editText_DCL_LNDAREA.setText("");
                }
            }
        };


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
                        // This is the reverse of the watcher above: the changed area is the base
                        // minus the remaining area.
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
                // Unlike the crop pair, clearing a corn field leaves its counterpart as it was.
                if (!edit_text.equals("")) {
                    try {
                        float area = Float.parseFloat(edit_text);
                        // The corn areas are derived from textView_lndusea_CORN, not from the crop
                        // base area.
                        editText_DCL_LNDAREA_002.setText(decimalFormat.format(base_area - area));
                    } catch (Exception e) {

                    }
                }
            }
        };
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
}
