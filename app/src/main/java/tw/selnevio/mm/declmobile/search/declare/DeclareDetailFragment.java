/*
 * Shows one declaration record as a list of labelled, coloured rows. It also opens either the
 * inspection editor or the map for that record. The record arrives through
 * SharedData.FragmentBundle under "FRAG_DECLARE_DETAIL" with the keys DATA and CLASS.
 * onHiddenChanged reads that bundle whenever the fragment becomes visible after onViewCreated has
 * set the context, and then calls updateUI. updateUI builds the rows and decides whether the add
 * button is enabled. CLASS names the declare fragment the record came from, and it chooses the
 * field list, label variant and declaration type. The record's runtime class chooses the label
 * resource prefix. The add button uses checkDataExistToday to decide whether it should edit an
 * inspection already saved today or start a new one.
 */
package tw.selnevio.mm.declmobile.search.declare;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.data.AccountPermission;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.data.SharedData;
import tw.selnevio.mm.declmobile.database.DeclareUpload;
import tw.selnevio.mm.declmobile.database.DeclareUpload1;
import tw.selnevio.mm.declmobile.database.DeclareUpload2;
import tw.selnevio.mm.declmobile.database.DeclareUpload3;
import tw.selnevio.mm.declmobile.database.DeclareUpload4;
import tw.selnevio.mm.declmobile.database.DeclareUploadSqliteHelper;
import tw.selnevio.mm.declmobile.map.MapMainFragment;
import tw.selnevio.mm.declmobile.search.SearchMainFragment;

/**
 * A detail screen driven by SearchMainFragment: it is shown and hidden rather than recreated, so
 * every reload happens in onHiddenChanged.
 */
public class DeclareDetailFragment extends Fragment {
    private static final String TAG = "DeclareDetailFragment";
    private ListView listView;
    private Button toolbar_btn_add, button_back, button_locate;
    private DetailListAdapter detailListAdapter;
    private Context context;
    /**
     * Both are set together from the shared bundle. dataClass holds the name of the source
     * fragment class (for example CornDeclareFragment), not the record's class, so one
     * DeclareUpload1 can be shown as crop, transfer or replant data.
     */
    private Object data; private String dataClass;
    /**
     * Every branch on dataClass compares against these names by string equality. A dataClass that
     * matches none of them falls through to the default or else branches further down.
     */
    final String CropClassName = CropDeclareFragment.class.getName();
    final String TransferClassName = TransferDeclareFragment.class.getName();
    final String CornClassName = CornDeclareFragment.class.getName();
    final String ReplantClassName = ReplantDeclareFragment.class.getName();
    final String RentClassName = RentDeclareFragment.class.getName();
    final String TransferReplantClassName = TransferReplantDeclareFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w(TAG, "onCreateView");
        View fragmentView = inflater.inflate(R.layout.fragment_declare_detail, container, false);
        // drawer button
        View toolbar_imgbtn_drawer = (View) fragmentView.findViewById(R.id.toolbar_imgbtn_drawer);
        toolbar_imgbtn_drawer.setOnClickListener(SearchMainFragment.getInstance().drawer_btn_onclick);

        listView = (ListView) fragmentView.findViewById(R.id.listView);
        // The adapter starts empty, and rows appear only once updateUI passes data to updateData.
        detailListAdapter = new DetailListAdapter(getActivity());
        listView.setAdapter(detailListAdapter);

        toolbar_btn_add = (Button) fragmentView.findViewById(R.id.toolbar_btn_add);
        toolbar_btn_add.setOnClickListener(button_add_onclick);

        button_back = (Button) fragmentView.findViewById(R.id.button_back);
        button_locate = (Button) fragmentView.findViewById(R.id.button_locate);
        button_back.setOnClickListener(button_back_onclick);
        button_locate.setOnClickListener(button_locate_onclick);

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.w(TAG, "onViewCreated");
        // context is assigned only here, and onHiddenChanged ignores the bundle while it is null.
        // Because of this, data can never load before the views and the adapter exist.
        context = getActivity();

        // The framework calls onHiddenChanged only when the hidden state changes, so a fragment
        // that is first created already visible loads its record through this direct call.
        if(!isHidden()) {
            onHiddenChanged(isHidden());
        }
    }

    private View.OnClickListener button_add_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A non-null result is a record from the town database matching this declaration's
            // key, with today's date passed to the lookup. The editor then receives that record as
            // a DeclareUpload instead of the original declaration.
            DeclareUpload du = checkDataExistToday();
            if(du != null) {
                Toast.makeText(getActivity(), "今日已有勘查資料，將進行編輯", Toast.LENGTH_LONG).show();

                Bundle b = new Bundle();
                b.putSerializable("DATA", du);
                b.putString("CLASS", DeclareUpload.class.getName());
                b.putString("TYPE", "EDIT");

                SearchMainFragment.getInstance().showFragment("FRAG_ADD_INSPECT", b);
            } else {
                // A new inspection is started from the original record, together with the source
                // fragment name it was shown with.
                Bundle b = new Bundle();
                b.putSerializable("DATA", (Serializable) data);
                b.putString("CLASS", dataClass);
                b.putString("TYPE", "NEW");

                SearchMainFragment.getInstance().showFragment("FRAG_ADD_INSPECT", b);
            }
        }
    };
    private View.OnClickListener button_back_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchMainFragment.getInstance().showBackFragment();
        }
    };
    private View.OnClickListener button_locate_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(data == null){
                Toast.makeText(getActivity(), "資料異常", Toast.LENGTH_LONG).show();
                return;
            }
            String secno = null, detno = null, measuresyyp = null;
            // The class names must match exactly. For any other record type, secno, detno and
            // measuresyyp all stay null and are still passed to the map.
            if(data.getClass().getName().equals(DeclareUpload1.class.getName())){
                DeclareUpload1 du = (DeclareUpload1) data;
                secno = du.DCL_LNDNO123;
                detno = du.DCL_LNDNO4;
                // SYY and SPP are joined as text, so a year of "111" and a period of "1" give
                // "1111" rather than a sum.
                measuresyyp = du.SYY + du.SPP;
            } else if(data.getClass().getName().equals(DeclareUpload2.class.getName())){
                DeclareUpload2 du = (DeclareUpload2) data;
                secno = du.DCL_LNDNO123;
                detno = du.DCL_LNDNO4;
                measuresyyp = du.SYY + du.SPP;
            } else if(data.getClass().getName().equals(DeclareUpload3.class.getName())){
                DeclareUpload3 du = (DeclareUpload3) data;
                secno = du.DCL_LNDNO123;
                detno = du.DCL_LNDNO4;
                measuresyyp = du.SYY + du.SPP;
            } else if(data.getClass().getName().equals(DeclareUpload4.class.getName())){
                DeclareUpload4 du = (DeclareUpload4) data;
                secno = du.DCL_LNDNO123;
                detno = du.DCL_LNDNO4;
                measuresyyp = du.SYY + du.SPP;
            }

            Log.w(TAG, "locate with section = " + secno + " and number = " + detno);
            MapMainFragment.getInstance().switchWithData(secno, detno, measuresyyp);

        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.w(TAG, "onHiddenChanged, " + hidden);

        // The bundle is read again every time the fragment becomes visible, so a record chosen
        // elsewhere replaces the previous one. A hide, or a call made before attachment, leaves
        // the data that was already shown.
        if(context != null && !hidden) {
            Bundle b = SharedData.FragmentBundle.get("FRAG_DECLARE_DETAIL");
            if (b != null) {
                data = b.getSerializable("DATA");
                dataClass = b.getString("CLASS");
                Log.w(TAG, "From class " + dataClass);
                if(!hidden && data != null) {
                    Log.e(TAG, data.getClass().toString());
                    updateUI();
                }
            }
        } else {
            if(context == null) {
                Log.w(TAG, "context = null, waiting for attach to activity");
            }
        }

        // Scrolling back to the top on hide means the next record is first seen from its first
        // row.
        if(hidden && listView != null){
            listView.smoothScrollToPosition(0);
        }
    }

    private void updateUI() {
        Log.w(TAG, "updateUI");

        List<String> names = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        // All public fields are the default. They are replaced by the curated display list
        // whenever dataClass names a known source fragment.
        Field[] fields = data.getClass().getFields();

        if(dataClass.equals(TransferClassName)) {
            List<Field> fs_list = DeclareUpload1.getTransferDisplayFields();
            fields = fs_list.toArray(new Field[fs_list.size()]);
        } else if(dataClass.equals(CropClassName)){
            List<Field> fs_list = DeclareUpload1.getCropDisplayFields();
            fields = fs_list.toArray(new Field[fs_list.size()]);
        } else if(dataClass.equals(CornClassName)){
            List<Field> fs_list = DeclareUpload2.getCornDisplayFields();
            fields = fs_list.toArray(new Field[fs_list.size()]);
        } else if(dataClass.equals(ReplantClassName)) {
            List<Field> fs_list = DeclareUpload1.getReplantDisplayFields();
            fields = fs_list.toArray(new Field[fs_list.size()]);
        } else if(dataClass.equals(RentClassName)){
            List<Field> fs_list = DeclareUpload3.getRentDisplayFields();
            fields = fs_list.toArray(new Field[fs_list.size()]);
        } else if(dataClass.equals(TransferReplantClassName)){
            List<Field> fs_list = DeclareUpload4.getTransferReplantDisplayFields();
            fields = fs_list.toArray(new Field[fs_list.size()]);
        }

        // Each label is found by resource name, which is the prefix plus the field name. For
        // example, field SYY on a DeclareUpload2 looks up the string "VDECL2_SYY". A field with no
        // matching string resource gets no row at all, so the resources also decide which fields
        // appear.
        String packageName = context.getPackageName();
        String viewPrefix;
        if (data.getClass().getName().equals(DeclareUpload1.class.getName()) || data.getClass().getName().equals(DeclareUpload4.class.getName())) {
            viewPrefix = "VDECL1_";
        } else if(data.getClass().getName().equals(DeclareUpload2.class.getName())){
            viewPrefix = "VDECL2_";
        } else if(data.getClass().getName().equals(DeclareUpload3.class.getName())) {
            viewPrefix = "VDECL3_";
        } else {
            viewPrefix = "";
        }
        String eid = null, section = null;
        for(Field f : fields) {
            int id = getResources().getIdentifier(viewPrefix + f.getName(), "string", packageName);
            // Records using the VDECL1_ prefix try a variant label next: "C_" for crop, "T_" for
            // transfer and "R_" for replant. TransferReplant reuses the transfer "T_" labels.
            if(id <= 0 && viewPrefix.equals("VDECL1_")){
                if(dataClass.equals(CropClassName)){
                    id = getResources().getIdentifier(viewPrefix + "C_" + f.getName(), "string", packageName);
                } else if(dataClass.equals(TransferClassName)){
                    id = getResources().getIdentifier(viewPrefix + "T_" + f.getName(), "string", packageName);
                } else if(dataClass.equals(ReplantClassName)) {
                    id = getResources().getIdentifier(viewPrefix + "R_" + f.getName(), "string", packageName);
                } else if (dataClass.equals(TransferReplantClassName)) {
                    DeclareUpload4 d4 = (DeclareUpload4) data;
                    id = getResources().getIdentifier(viewPrefix + "T_" + f.getName(), "string", packageName);
                }
            }

            if (id > 0){
                names.add(getResources().getString(id));
                String disp = "";
                // Formatting is dispatched on dataClass. Any dataClass not listed is treated as a
                // DeclareUpload4. If formatting throws, the row is kept with an empty value.
                try {
                    if(dataClass.equals(TransferClassName) || dataClass.equals(CropClassName) || dataClass.equals(ReplantClassName)) {
                        disp = ((DeclareUpload1) data).getDisplayData(f);
                    } else if(dataClass.equals(CornClassName)){
                        disp = ((DeclareUpload2) data).getDisplayData(f);
                    } else if(dataClass.equals(RentClassName)){
                        disp = ((DeclareUpload3) data).getDisplayData(f);
                    } else {
                        disp = ((DeclareUpload4) data).getDisplayData(f);
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
                values.add(disp);
                // EID and section are taken from the formatted display values, and these feed the
                // cross-area check below. If either field has no label row, the check is skipped.
                if(f.getName().equals("EID")) eid = disp;
                else if(f.getName().equals("DCL_LNDNO123")) section = disp;
                // The lists names, values and colors grow together, one entry per shown field. The
                // adapter depends on their indexes lining up.
                colors.add(DisplayColor.getDisplayColor(f.getName()));
            }
        }

        // The button is re-enabled and made fully opaque on every refresh, because a previously
        // shown record may have disabled it.
        toolbar_btn_add.setEnabled(true); toolbar_btn_add.setAlpha(1.0f);

        // eid exist / different town ID
        if( eid != null && section != null) {
            String accountID = AccountPermission.getAccountInfo().eid;
            // Blocks inspection only when the first character of the EID differs from the
            // section's and the account's EID also differs from the section's. Data from the
            // account's own area, or with an EID matching its section, stays editable. The early
            // return skips the growth period check and the crop note row.
            if (accountID != null && !eid.substring(0, 1).equals(section.substring(0, 1)) && !accountID.substring(0, 1).equals(section.substring(0, 1))) {
                Toast.makeText(context, "跨縣市資料不支援新增勘查", Toast.LENGTH_LONG).show();
                toolbar_btn_add.setEnabled(false);
                detailListAdapter.updateData(names, values, colors);
                return;
            }
        }

        // check if time is in growth period
        String cgp1 = null, cgp2 = null;
        // Only TransferReplant, Corn and Rent records carry a growth period. Crop, transfer and
        // replant records skip this check.
        if (dataClass.equals(TransferReplantClassName)) {
            DeclareUpload4 d4 = (DeclareUpload4) data;
            cgp1 = d4.cgp1;
            cgp2 = d4.cgp2;
        } else if (dataClass.equals(CornClassName)) {
            DeclareUpload2 d2 = (DeclareUpload2) data;
            cgp1 = d2.cgp1;
            cgp2 = d2.cgp2;
        } else if (dataClass.equals(RentClassName)) {
            DeclareUpload3 d3 = (DeclareUpload3) data;
            cgp1 = d3.cgp1;
            cgp2 = d3.cgp2;
        }
        if (cgp1 != null && !cgp1.isEmpty() && cgp2 != null && !cgp2.isEmpty()) {
            Log.e(TAG, "cgp1 = " + cgp1);
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date d = new Date();
                // Only the date part before the first space is parsed. One day is added to the
                // end, so the whole last day counts. For example, with cgp2 "2022-03-31 10:00", t2
                // is midnight at the start of 1 April, and inspections on 31 March are allowed. A
                // parse error leaves the button enabled.
                long t1 = s.parse(cgp1.split(" ")[0]).getTime();
                long t2 = s.parse(cgp2.split(" ")[0]).getTime() + (24 * 60 * 60 * 1000);
                long t = d.getTime();
                Log.e(TAG, "t1 = " + t1);
                Log.e(TAG, "t  = " + t);
                Log.e(TAG, "t2 = " + t2);

                // Outside the period the button is both disabled and dimmed to 0.4 alpha. The
                // later checks can still add the note row.
                if (t < t1 || t > t2) {
                    Toast.makeText(context, "未在生長期內，不可新增勘查資料", Toast.LENGTH_LONG).show();
                    toolbar_btn_add.setEnabled(false);
                    toolbar_btn_add.setAlpha(0.4f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // crop declarations get an extra note row
        if(dataClass.equals(CropClassName)) {
            // The note row is added after the field rows, always with a white background, and its
            // text comes from DeclareUpload1.getNote.
            names.add(getResources().getString(R.string.VDECL1_C_note));
            values.add(DeclareUpload1.getNote((DeclareUpload1) data));
            colors.add(Color.WHITE);
        }
        // from year 111 on, transfer/replant data is inspected through another function
        if( (dataClass.equals(TransferClassName) || dataClass.equals(ReplantClassName)) &&  Integer.parseInt(((DeclareUpload1)data).SYY) >= 111 ) {
            toolbar_btn_add.setEnabled(false);
            Toast.makeText(getActivity(), "請使用轉作休耕/自行復耕功能", Toast.LENGTH_LONG).show();
        }

        // The adapter is updated last, so any note row is included.
        detailListAdapter.updateData(names, values, colors);
    }


    /**
     * Builds a DeclareUpload key from the shown record and returns the first record from the town
     * database with that key for today, or null. DCL_TYPE codes are crop 1, transfer 2, corn 3,
     * replant 4 and rent 5. The town code is the first three characters of EID.
     */
    private DeclareUpload checkDataExistToday() {
        DeclareUpload du = new DeclareUpload();

        String eid = "";
        if(dataClass.equals(CornClassName)) {
            DeclareUpload2 data2 = (DeclareUpload2) data;
            eid = data2.EID.substring(0, 3);

            du.SYY = data2.SYY; du.SPP = data2.SPP; du.PT_ID = data2.PT_ID; du.EID = data2.EID; du.DCL_PSTID = data2.DCL_PSTID; du.DCL_OPID = data2.DCL_OPID; du.DCL_LNDNO = data2.DCL_LNDNO; du.DCL_LNDNO7 = data2.DCL_LNDNO7;
            du.DCL_TYPE = "3";
        } else if(dataClass.equals(RentClassName)){
            DeclareUpload3 data3 = (DeclareUpload3) data;
            eid = data3.EID.substring(0, 3);

            // Rent records have no DCL_LNDNO or DCL_LNDNO7. They fill DCL_LNDNO4 and DCL_LNDNO123
            // instead, and the land-number choice below falls back to DCL_LNDNO123.
            du.SYY = data3.SYY; du.SPP = data3.SPP; du.PT_ID = data3.PT_ID; du.EID = data3.EID; du.DCL_PSTID = data3.DCL_PSTID; du.DCL_OPID = data3.dcl_opid; du.DCL_LNDNO4 = data3.DCL_LNDNO4; du.DCL_LNDNO123 = data3.DCL_LNDNO123;
            du.DCL_TYPE = "5";

        } else if(data.getClass().getName().equals(DeclareUpload1.class.getName())) {
            DeclareUpload1 data1 = (DeclareUpload1) data;
            eid = data1.EID.substring(0, 3);

            du.SYY = data1.SYY; du.SPP = data1.SPP; du.PT_ID = data1.PT_ID; du.EID = data1.EID; du.DCL_PSTID = data1.DCL_PSTID; du.DCL_OPID = data1.DCL_OPID; du.DCL_LNDNO = data1.DCL_LNDNO; du.DCL_LNDNO7 = data1.DCL_LNDNO7;
            if(dataClass.equals(CropClassName)) {
                // crop
                du.DCL_TYPE = "1";
            } else if(dataClass.equals(TransferClassName)){
                // transfer
                du.DCL_TYPE = "2";
            } else {
                // replant
                du.DCL_TYPE = "4";
            }

        } else if(data.getClass().getName().equals(DeclareUpload4.class.getName())) {
            DeclareUpload4 data4 = (DeclareUpload4) data;
            eid = data4.EID.substring(0, 3);

            du.SYY = data4.SYY; du.SPP = data4.SPP; du.PT_ID = data4.PT_ID; du.EID = data4.EID; du.DCL_PSTID = data4.DCL_PSTID; du.DCL_OPID = data4.DCL_OPID; du.DCL_LNDNO = data4.DCL_LNDNO; du.DCL_LNDNO7 = data4.DCL_LNDNO7;
            // TransferReplant maps MEASURES "AH" to the transfer code and "AX" to the replant
            // code. Any other measure leaves DCL_TYPE unset on the key.
            du.chgcd = data4.CROP;
            if(data4.MEASURES.equals("AH"))
                du.DCL_TYPE = "2";
            else if(data4.MEASURES.equals("AX"))
                du.DCL_TYPE = "4";
        }

        // DCL_LNDNO is preferred. lndno stays empty only when both land numbers are null.
        String lndno = "";
        if(du.DCL_LNDNO != null) lndno = du.DCL_LNDNO;
        else if(du.DCL_LNDNO123 != null) lndno = du.DCL_LNDNO123;

        Log.d(TAG, "eid code: " + eid);
        Log.d(TAG, "lndno: " + lndno);

        // The helper is picked by town code and land number. A null result leads to a toast asking
        // the user to download that town's data first, and the town name is looked up in
        // MainData.TownData by the code's first character and then by the full code.
        DeclareUploadSqliteHelper dusqh = DeclareUploadSqliteHelper.getInstance(getActivity(), eid, lndno);
        if(dusqh != null) {
            List<DeclareUpload> duList = dusqh.getCountByDate(du, new Date());
            if (duList.size() > 0) {
                return duList.get(0);
            }
        } else {
            Toast.makeText(context, "請先下載" + MainData.TownData.get(eid.substring(0, 1)).get(eid) + "資料", Toast.LENGTH_LONG).show();
            Exception e = new Exception("DeclareDetailFragment DeclareUploadSqliteHelper null, param.DCL_LNDNO = " + du.DCL_LNDNO + ", param.DCL_LNDNO7 = " + du.DCL_LNDNO7 + ", dataClass = " + dataClass + ", townCode = " + eid);
        }

        return null;
    }


    /**
     * The adapter's item list holds only the names, which fixes the row count. values and colors
     * are parallel lists that getView reads by the same position.
     */
    private class DetailListAdapter extends ArrayAdapter {
        List<String> names, values;
        List<Integer> colors;

        public DetailListAdapter(Context context) {
            super(context, 0);
        }

        /**
         * The caller's lists are kept by reference. clear and addAll then refresh the list view
         * through ArrayAdapter's change notification.
         */
        public void updateData(List<String> _names, List<String> _values, List<Integer> _colors) {
            names = _names;
            values = _values;
            colors = _colors;
            clear();
            addAll(names);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, and only new ones are inflated. Both the texts and
            // the background colours are set again for every position, so recycled rows never show
            // stale values.
            if(convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.declare_detail_listview_item, parent, false);
            }

            TextView nameTextView = (TextView) convertView.findViewById(R.id.textView_name);
            nameTextView.setText(names.get(position));
            TextView valueTextView = (TextView) convertView.findViewById(R.id.textView_value);
            valueTextView.setText(values.get(position));

            ((TextView)convertView.findViewById(R.id.textView_name)).setBackgroundColor(colors.get(position));
            ((TextView)convertView.findViewById(R.id.textView_value)).setBackgroundColor(colors.get(position));

            if(position == getCount() - 1)
                listView.scrollTo(0,0);
            return convertView;
        }
    }

}
