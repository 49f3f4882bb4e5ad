package tw.selnevio.mm.declmobile.search.inspect;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.List;
import tw.selnevio.mm.declmobile.data.SharedData;
import tw.selnevio.mm.declmobile.database.DeclareUpload;
import tw.selnevio.mm.declmobile.search.declare.CornDeclareFragment;
import tw.selnevio.mm.declmobile.search.declare.CropDeclareFragment;
import tw.selnevio.mm.declmobile.search.declare.RentDeclareFragment;
import tw.selnevio.mm.declmobile.search.declare.ReplantDeclareFragment;
import tw.selnevio.mm.declmobile.search.declare.TransferDeclareFragment;
import tw.selnevio.mm.declmobile.search.declare.TransferReplantDeclareFragment;

public class AddInspectFragment extends Fragment {
    EditText editText_DCL_RCEARA;
    EditText editText_DCL_RCEARA2;
    EditText editText_DCL_RCEARA3;
    EditText editText_dcl_rpaya;
    EditText editText_DCL_LNDCHRA;
    EditText editText_DCL_LNDAREA;
    EditText editText_DCL_CHGA1;
    EditText editText_DCL_CHGA2;
    EditText editText_DCL_CHGA3;
    EditText editText_dcl_chgcrfa;
    EditText editText_dcl_chgcrfa2;
    EditText editText_dcl_chgcrfa3;


    EditText editText_DCL_LNDCHRA_transfer;

    EditText editText_r_dcl_chga;

    EditText editText_DCL_LNDCHRA_rent;
    EditText editText_punish_area_rent;

    EditText editText_DCL_LNDCHRA_002;
    EditText editText_DCL_LNDAREA_002;
    EditText editText_DCL_CHGA1_002;

    EditText editText_dcl_crfa;

    EditText editText_DCL_LNDCHRA_replant;
    EditText editText_punish_area_replant;



    /**
     * Each filter is built with two numbers, for example (6,4) on the shorter area fields and
     * (9,6) on the land-area fields; keep each field's pair the same when adding fields of the
     * same kind.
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
    LinearLayout layout_cam_images;


    Object data;
    String dataClass;
    String dataType;
    Context context;
    List <String> photoPathList = new ArrayList<String>();
    List <String> photoNameList = new ArrayList<String>();
    /**
     * Non-null only while editing an existing DeclareUpload record.
     */
    DeclareUpload orignalUploadData; // for edit mode

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // A fragment that starts visible gets no hidden-state change from the framework, so the
        // show logic is triggered here once the context exists.
        if(!isHidden()) {
            onHiddenChanged(isHidden());
        }
    }


    /**
     * The numeric values match the DCL_TYPE strings "1" to "5" used for stored records.
     */
    enum dcl_type {
        CROP(1), TRANSFER(2), CORN(3), REPLANT(4), RENT(5);
        private int value;
        private dcl_type(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    dcl_type m_dcl_type;

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        // Before attach, context is null and the form cannot be built; m_dcl_type is reset so a
        // stale type is not reused.
        if((context != null) && (!hidden)) {
            // The caller passes the record through this shared map under "FRAG_ADD_INSPECT";
            // without it the fragment hides itself instead of showing an empty form.
            Bundle bundle = SharedData.FragmentBundle.get("FRAG_ADD_INSPECT");
            if(bundle == null) {
                Log.w("AddInspectFragment", "no bundle");
                getFragmentManager().beginTransaction().hide(this).commit();
                return;
            }
            data = bundle.getSerializable("DATA");
            dataClass = bundle.getString("CLASS");
            dataType = bundle.getString("TYPE");
            boolean isUnknow = false;
            // Cleared on every show so a new-record entry never inherits the record of an earlier
            // edit; only the DeclareUpload branch sets it again.
            orignalUploadData = null;
            // dataClass is read from the bundle without a null check, so a bundle lacking "CLASS"
            // throws here.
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
                // Transfer-replant declarations reuse the transfer form, so m_dcl_type alone
                // cannot tell them apart from plain transfers.
                m_dcl_type = dcl_type.TRANSFER;
                showAddView(dcl_type.TRANSFER);
            }
            else if(dataClass.equals(DeclareUpload.class.getName())){
                Log.w("AddInspectFragment", "Receive edit inspect");
                orignalUploadData = (DeclareUpload)data;
                // A DCL_TYPE outside "1" to "5" matches no case, leaving m_dcl_type null while
                // UpdateUI still runs.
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
                        if(!orignalUploadData.chgcd.isEmpty()) {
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

           // UpdateUI runs only after m_dcl_type is set; an unrecognised class leaves the previous
           // view and skips the update.
           if(!isUnknow) {
                UpdateUI();
            }
        }
        else {
            if(context == null) {
                Log.w("AddInspectFragment", "context = null, waiting for attach to activity");
            }
            m_dcl_type = null;
        }
        // Photos taken for one record are dropped whenever the form is hidden, so the next record
        // starts with no images.
        if(hidden) {
            photoNameList.clear();
            photoPathList.clear();

            layout_cam_images.removeAllViews();
        }
    }

}
