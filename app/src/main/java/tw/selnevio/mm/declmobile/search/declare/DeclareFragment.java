/*
 * Base search screen for declaration records, shared by several subclasses that are told apart by
 * their exact runtime class. onCreateView binds the form widgets, builds a city/town/section
 * controller and year list for the subclass, and fills in defaults. Each time the fragment becomes
 * visible, checkBundle either applies a one-shot set of search values left in SharedData and
 * clicks search, or repeats the search when results are already listed. Results arrive through the
 * DeclareArrayAdapter setters, which also store them in the shared data list that row rendering,
 * detail navigation and the map buttons read.
 */
package tw.selnevio.mm.declmobile.search.declare;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.component.ListDialog;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.data.SharedData;
import tw.selnevio.mm.declmobile.database.DeclareUpload1;
import tw.selnevio.mm.declmobile.database.DeclareUpload2;
import tw.selnevio.mm.declmobile.database.DeclareUpload3;
import tw.selnevio.mm.declmobile.database.DeclareUpload4;
import tw.selnevio.mm.declmobile.search.Controller_CityTownSectionNumber;
import tw.selnevio.mm.declmobile.search.MapButtonAction;
import tw.selnevio.mm.declmobile.search.SearchMainFragment;
import tw.selnevio.mm.declmobile.search.land.CropLandSearchFragment;

public class DeclareFragment extends Fragment {
    private final static String TAG = "DeclareFragment";
    public View rootView;
    private final String TITLE = "Sample Title";
    public ListView listView;
    public DeclareArrayAdapter declareAdapter;
    public Controller_CityTownSectionNumber ctsn;
    public RadioButton radioButton_rndchk, radioButton_all, radioButton_all_cgp,
            radioButton_cgp_h1, radioButton_cgp_h2, radioButton_cgp_range;
    public Button button_select_declare_type, button_clean, button_search, button_year;
    public EditText editText_name;
    public TextView textView_year, textView_cgp_range;
    public View view_transferReplant_items, view_cgp_items, view_declare_type;
    private ListDialog dialog_year, dialog_declare_type;
    /**
     * Year list keyed by year key; the Corn and TransferReplant subclasses swap it for
     * MainData.TransferYearData after dialog_year has been built.
     */
    private Map<String, String> currentYearData;
    /**
     * Year list loaded into dialog_year while radioButton_all is checked; keys not four characters
     * long are looked up here by the year dialog listener.
     */
    private Map<String, String> currentWholeYearData;
    /**
     * selected_year_key is null when no year is chosen, for example after clean or a radio change;
     * date_range holds the start date between the two picker steps, then the display text.
     */
    public String selected_year_key, date_range;
    /**
     * Rows currently listed, set by the adapter setters and read by getView and the item click
     * listener by position, so it must match the adapter contents.
     */
    private List data;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.w(TAG, "onHiddenChanged " + this.getClass().getName()+" ,"+hidden);
        if (!hidden) {
            checkBundle();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w(TAG, this.getClass().getName()+" , onCreateView");
        rootView = inflater.inflate(R.layout.fragment_declare, container, false);
        // The drawer button shares the listener held by the SearchMainFragment singleton.
        rootView.findViewById(R.id.toolbar_imgbtn_drawer).setOnClickListener(SearchMainFragment.getInstance().drawer_btn_onclick);

        view_transferReplant_items  = rootView.findViewById(R.id.view_transferReplant_items);
        view_cgp_items = rootView.findViewById(R.id.view_cgp_items);
        view_declare_type = rootView.findViewById(R.id.view_declare_type);
        listView = (ListView) rootView.findViewById(R.id.listview_search_results);
        editText_name = (EditText) rootView.findViewById(R.id.editText_name);
        button_year = (Button) rootView.findViewById(R.id.button_select_year);
        button_search = (Button) rootView.findViewById(R.id.button_search);
        button_clean = (Button) rootView.findViewById(R.id.button_clean);
        textView_year = (TextView) rootView.findViewById(R.id.textView_year);
        radioButton_rndchk = (RadioButton) rootView.findViewById(R.id.radioButton_rndchk);
        radioButton_all = (RadioButton) rootView.findViewById(R.id.radioButton_all);
        button_select_declare_type = (Button) rootView.findViewById(R.id.button_select_declare_type);
        radioButton_cgp_h1 = (RadioButton) rootView.findViewById(R.id.radioButton_cgp_h1);
        radioButton_cgp_h2 = (RadioButton) rootView.findViewById(R.id.radioButton_cgp_h2);
        radioButton_all_cgp = (RadioButton) rootView.findViewById(R.id.radioButton_all_cgp);
        radioButton_cgp_range = (RadioButton) rootView.findViewById(R.id.radioButton_cgp_range);
        radioButton_cgp_range.setOnClickListener(onCgpCustomClickListener);
        radioButton_all.setOnCheckedChangeListener(onCheckedChangeListener);
        textView_cgp_range = (TextView) rootView.findViewById(R.id.textView_cgp_range);

        // Both maps are taken from MainData; dialog_year starts with the yearly list and is
        // switched later by onCheckedChangeListener.
        currentYearData = MainData.YearData;
        currentWholeYearData = MainData.WholeYearData;
        dialog_year = new ListDialog(getActivity(), currentYearData, "");
        dialog_year.setOnKeyListener(dialog_year_onkeylistener);

        // Exact class equality is needed here, so a class not listed, including a further
        // subclass, leaves ctsn null and later calls on it fail.
        if (this.getClass().equals(CropDeclareFragment.class))
            ctsn = new Controller_CityTownSectionNumber(getActivity(), rootView, Controller_CityTownSectionNumber.FilterType.CROP);
        else if (this.getClass().equals(TransferDeclareFragment.class))
            ctsn = new Controller_CityTownSectionNumber(getActivity(), rootView, Controller_CityTownSectionNumber.FilterType.TRANSFER);
        else if (this.getClass().equals(CornDeclareFragment.class)){
            ctsn = new Controller_CityTownSectionNumber(getActivity(), rootView, Controller_CityTownSectionNumber.FilterType.CORN);
            // currentYearData changes after dialog_year was built, so the listener is called by
            // hand to reload the dialog list and reset the year selection.
            currentYearData = MainData.TransferYearData;
            onCheckedChangeListener.onCheckedChanged(radioButton_all, true);
        }
        else if (this.getClass().equals(ReplantDeclareFragment.class))
            ctsn = new Controller_CityTownSectionNumber(getActivity(), rootView, Controller_CityTownSectionNumber.FilterType.REPLANT);
        else if (this.getClass().equals(RentDeclareFragment.class))
            ctsn = new Controller_CityTownSectionNumber(getActivity(), rootView, Controller_CityTownSectionNumber.FilterType.RENT);
        else if (this.getClass().equals(CropLandSearchFragment.class))
            ctsn = new Controller_CityTownSectionNumber(getActivity(), rootView, null);
        else if (this.getClass().equals(TransferReplantDeclareFragment.class)) {
            ctsn = new Controller_CityTownSectionNumber(getActivity(), rootView, Controller_CityTownSectionNumber.FilterType.TRANSFER_REPLANT);
            currentYearData = MainData.TransferYearData;
            onCheckedChangeListener.onCheckedChanged(radioButton_all, true);
        }
        setTitle(TITLE);
        button_clean.setOnClickListener(button_clean_onclick);
        button_year.setOnClickListener(button_year_onclick);
        button_select_declare_type.setOnClickListener(button_select_declare_type_onclick);
        // TreeMap keeps the keys sorted, so the dialog lists AH, AH2, AX in that order.
        Map<String, String> map = new TreeMap<>();
        map.put("AH", "轉契作休耕");
        map.put("AH2", "轉契作休耕(初勘不合格)");
        map.put("AX", "復耕");
        dialog_declare_type = new ListDialog(getActivity(), map, "");
        dialog_declare_type.setOnKeyListener(dialog_declare_type_onkeylistener);
        // The button text shows the label and the tag holds the key; the declare type dialog
        // listener keeps both in step.
        button_select_declare_type.setText(map.get("AH"));
        button_select_declare_type.setTag("AH");
        declareAdapter = new DeclareArrayAdapter(getActivity());
        listView.setAdapter(declareAdapter);
        listView.setOnItemClickListener(onListItemClickListener);
        // Runs last, after any subclass year-data swap and after the listener reset, so its
        // default year is the one that stays.
        setDefaultYear();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.w(TAG, this.getClass().getName()+" , onViewCreated");
        // Calls the hidden-change handler once on first display too, since onHiddenChanged is not
        // called when the fragment is first added.
        onHiddenChanged(false);
    }

    public void setTitle(String t){
        ((TextView)rootView.findViewById(R.id.toolbar_text_title)).setText(t);
    }

    private void setDefaultYear() {
        // Keys are sorted as strings, so the third key is the default; for keys "", "111", "112",
        // "113" the sorted third entry is "112".
        String[] years = currentYearData.keySet().toArray(new String[currentYearData.size()]);
        Arrays.sort(years);
        int defaultYear = 0;
        // Fewer than three keys, an empty third key or a value of zero or less leaves the button
        // text and selected_year_key untouched; a non-numeric third key throws
        // NumberFormatException.
        if (years.length >= 3 && !(years[2].equals(""))){
            int thirdYear = Integer.parseInt(years[2]);
            if (thirdYear > 0)
                defaultYear = Integer.parseInt(years[2]);
        }
        if (defaultYear != 0) {
            // The key is rebuilt from the parsed int, so the map lookup finds it only when the key
            // has no leading zeros or sign.
            selected_year_key = defaultYear + "";
            button_year.setText(currentYearData.get(selected_year_key));
        }
    }
    private void checkBundle() {
        // Each subclass reads its own bundle key and removes it at once, so a stored search is
        // applied only one time.
        Bundle bundle = null;
        if (this.getClass().equals(CropDeclareFragment.class)) {
            bundle = SharedData.FragmentBundle.get("FRAG_CROP_DECLARE_MAIN");
            SharedData.FragmentBundle.remove("FRAG_CROP_DECLARE_MAIN");
        } else if (this.getClass().equals(TransferDeclareFragment.class)) {
            bundle = SharedData.FragmentBundle.get("FRAG_TRANSFER_DECLARE_MAIN");
            SharedData.FragmentBundle.remove("FRAG_TRANSFER_DECLARE_MAIN");
        }else if (this.getClass().equals(CornDeclareFragment.class)) {
            bundle = SharedData.FragmentBundle.get("FRAG_CORN_DECLARE_MAIN");
            SharedData.FragmentBundle.remove("FRAG_CORN_DECLARE_MAIN");
        }else if (this.getClass().equals(ReplantDeclareFragment.class)) {
            bundle = SharedData.FragmentBundle.get("FRAG_REPLANT_DECLARE_MAIN");
            SharedData.FragmentBundle.remove("FRAG_REPLANT_DECLARE_MAIN");
        }else if (this.getClass().equals(RentDeclareFragment.class)) {
            bundle = SharedData.FragmentBundle.get("FRAG_RENT_DECLARE_MAIN");
            SharedData.FragmentBundle.remove("FRAG_RENT_DECLARE_MAIN");
        } else if (this.getClass().equals(CropLandSearchFragment.class)) {
            bundle = SharedData.FragmentBundle.get("FRAG_LAND_DECLARE_MAIN");
            SharedData.FragmentBundle.remove("FRAG_LAND_DECLARE_MAIN");
        }else if (this.getClass().equals(TransferReplantDeclareFragment.class)) {
            bundle = SharedData.FragmentBundle.get("FRAG_TRANSFER_REPLANT_DECLARE_MAIN");
            SharedData.FragmentBundle.remove("FRAG_TRANSFER_REPLANT_DECLARE_MAIN");
        }
        if (bundle != null) {
            // Clean first so leftover year, name and radio choices do not mix with the incoming
            // city, town, section and number.
            button_clean.callOnClick();
            ctsn.setCityCode(bundle.getString("CITY"));
            ctsn.setTownCode(bundle.getString("TOWN"));
            ctsn.setSectionCode(bundle.getString("SECTION"));
            ctsn.setNumber(bundle.getString("NUMBER"));
            // The search click is delayed 500 ms after the controller values are set, and fires
            // whatever click listener button_search carries at that time.
            button_search.postDelayed(new Runnable() {
                @Override
                public void run() {
                    button_search.callOnClick();
                }
            }, 500);
        } else {
            performSearch();
        }
    }

    private void performSearch() {
        // Repeats the search only when results are already listed, so reshowing the screen
        // refreshes them; an empty list triggers no search.
        if (declareAdapter != null && declareAdapter.getCount() > 0) {
            Log.w(TAG, "performSearch");
            button_search.postDelayed(new Runnable() {
                @Override
                public void run() {
                    button_search.callOnClick();
                }
            }, 500);
        }
    }

    public boolean checkInputData() {
        // Requires city, town and section from the controller; the number and other fields may be
        // empty, and on failure a short toast is shown.
        if (ctsn.getCityCode() != null &&
                ctsn.getTownCode() != null &&
                ctsn.getSectionCode() != null) {
            return true;
        } else {
            Toast.makeText(getActivity(), "請檢查輸入資料", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
    /**
     * Step 1 stores the start date in date_range and opens step 2; step 2 builds "BETWEEN 'S' AND
     * 'E'" as the tag of textView_cgp_range and shows "S~\nE", where S and E are yyyy-MM-dd
     * strings.
     */
    private void showDatePicker(int step) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);

        DatePickerDialog dialog = new DatePickerDialog(getContext(), (view, pickedYear, pickedMonth, pickedDay) -> {
            // DatePicker months are zero-based, so one is added. For example, pickedMonth = 2 and
            // pickedDay = 5 give "03" and "05".
            String m = String.format("%02d", pickedMonth + 1);
            String d = String.format("%02d", pickedDay);
            Log.i(TAG, "select " + pickedYear + ", " + m + ", " + d);
            // Cancelling either picker leaves the tag unchanged, so an earlier complete range or
            // null stays in place.
            if (step == 1) {
                date_range = pickedYear + "-" + m + "-" + d;
                showDatePicker(2);
            } else if (step == 2) {
                String end = pickedYear + "-" + m + "-" + d;
                String range = "BETWEEN '" + date_range + "' AND '" + end + "'";
                date_range += "~\n" + end;
                textView_cgp_range.setText(date_range);
                textView_cgp_range.setTag(range);
            }
        }, year, month, day);
        if (step == 1)
            dialog.setMessage("請選擇起始時間");
        else
            dialog.setMessage("請選擇結束時間");
        dialog.show();
    }
    /**
     * Rows are rendered from the outer data list, not from getItem, so the setters below must be
     * used to keep both lists in step.
     */
    public class DeclareArrayAdapter extends ArrayAdapter {

        public DeclareArrayAdapter(Context context) {
            super(context, R.layout.search_declare_listview_item);
        }

        public void setDeclareUpload1(List<DeclareUpload1> r) {
            // Each setter replaces the shared list and the adapter contents together; addAll
            // notifies the ListView to redraw.
            data = r;
            this.clear();
            this.addAll(r);
        }

        public void setDeclareUpload2(List<DeclareUpload2> r) {
            data = r;
            this.clear();
            this.addAll(r);
        }

        public void setDeclareUpload3(List<DeclareUpload3> r) {
            data = r;
            this.clear();
            this.addAll(r);
        }

        public void setDeclareUpload4(List<DeclareUpload4> r) {
            data = r;
            this.clear();
            this.addAll(r);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.search_declare_listview_item, parent, false);
            }
            ImageButton imageButton = (ImageButton) convertView.findViewById(R.id.imageButton_map);
            // The map button tag is set per row below, and map_button_onclick reads it as a
            // three-element String array.
            imageButton.setOnClickListener(map_button_onclick);
            // The row type is matched by exact class; DeclareUpload1, 2 and 4 show SECTIONNAME
            // directly, while DeclareUpload3 looks the section name up in MainData.AllSectionData
            // by DCL_LNDNO123.
            if (data.get(position).getClass().equals(DeclareUpload1.class)) {
                DeclareUpload1 du = (DeclareUpload1) data.get(position);
                ((TextView) convertView.findViewById(R.id.textView_name)).setText(du.DCL_DCLNAM + "\n(" + du.RITNAM + ")");
                ((TextView) convertView.findViewById(R.id.textView_year)).setText(du.SYY + " / " + du.SPP);
                ((TextView) convertView.findViewById(R.id.textView_land)).setText(du.SECTIONNAME + "\n" + du.DCL_LNDNO4);
                ((TextView) convertView.findViewById(R.id.textView_number)).setText(du.NUM);
                // The tag holds DCL_LNDNO123, DCL_LNDNO4 and SYY joined with SPP, passed in that
                // order to MapButtonAction.
                imageButton.setTag(new String[]{du.DCL_LNDNO123, du.DCL_LNDNO4, du.SYY + du.SPP});
            } else if (data.get(position).getClass().equals(DeclareUpload2.class)) {
                DeclareUpload2 du = (DeclareUpload2) data.get(position);
                ((TextView) convertView.findViewById(R.id.textView_name)).setText(du.DCL_DCLNAM + "\n(" + du.RITNAM + ")");
                ((TextView) convertView.findViewById(R.id.textView_year)).setText(du.SYY + " / " + du.SPP);
                ((TextView) convertView.findViewById(R.id.textView_land)).setText(du.SECTIONNAME + "\n" + du.DCL_LNDNO4);
                ((TextView) convertView.findViewById(R.id.textView_number)).setText(du.NUM);
                imageButton.setTag(new String[]{du.DCL_LNDNO123, du.DCL_LNDNO4, du.SYY + du.SPP});
            } else if (data.get(position).getClass().equals(DeclareUpload3.class)) {
                DeclareUpload3 du = (DeclareUpload3) data.get(position);
                ((TextView) convertView.findViewById(R.id.textView_name)).setText(du.dcl_opnam + "\n(" + du.dcl_pstnam + ")");
                ((TextView) convertView.findViewById(R.id.textView_year)).setText(du.SYY + " / " + du.SPP);
                ((TextView) convertView.findViewById(R.id.textView_land)).setText(MainData.AllSectionData.get(du.DCL_LNDNO123) + "\n" + du.DCL_LNDNO4);
                ((TextView) convertView.findViewById(R.id.textView_number)).setText(du.NUM);
                imageButton.setTag(new String[]{du.DCL_LNDNO123, du.DCL_LNDNO4, du.SYY + du.SPP});
            } else if (data.get(position).getClass().equals(DeclareUpload4.class)) {
                DeclareUpload4 du = (DeclareUpload4) data.get(position);
                ((TextView) convertView.findViewById(R.id.textView_name)).setText(du.DCL_DCLNAM + "\n(" + du.RITNAM + ")");
                ((TextView) convertView.findViewById(R.id.textView_year)).setText(du.SYY + "\n" + du.CROP_N);
                ((TextView) convertView.findViewById(R.id.textView_land)).setText(du.SECTIONNAME + "\n" + du.DCL_LNDNO4);
                ((TextView) convertView.findViewById(R.id.textView_number)).setText(du.NUM);
                imageButton.setTag(new String[]{du.DCL_LNDNO123, du.DCL_LNDNO4, du.SYY + du.SPP});
            }
            return convertView;
        }
    }

    private DialogInterface.OnKeyListener dialog_year_onkeylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            ListDialog ld = (ListDialog) dialog;
            // Called on key events from the year dialog; the chosen key selects which map gives
            // the button label.
            selected_year_key = ld.getSelectedKey();
            // A four-character key is looked up in currentYearData, any other length in
            // currentWholeYearData.
            if (selected_year_key.length() == 4)//yyyy
                button_year.setText(currentYearData.get(selected_year_key));
            else
                button_year.setText(currentWholeYearData.get(selected_year_key));
            // Returning false leaves the key event unconsumed, so the dialog's normal key handling
            // still runs.
            return false;
        }
    };
    private DialogInterface.OnKeyListener dialog_declare_type_onkeylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            ListDialog ld = (ListDialog) dialog;
            button_select_declare_type.setText(ld.getSelectedObject());
            button_select_declare_type.setTag(ld.getSelectedKey());
            return false;
        }
    };
    private View.OnClickListener button_year_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog_year.show();
        }
    };
    private View.OnClickListener button_select_declare_type_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog_declare_type.show();
        }
    };
    private View.OnClickListener button_clean_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Also reused by checkBundle before applying stored values; checking radioButton_all
            // fires onCheckedChangeListener when its state changes, which reloads the year list.
            ctsn.clean();
            button_year.setText("不拘");
            selected_year_key = null;
            editText_name.setText("");
            radioButton_all.setChecked(true);
            radioButton_all_cgp.setChecked(true);
        }
    };
    private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Log.w(TAG, "onItemClick, position = " + position);
            String FRAG_DECLARE_DETAIL = "FRAG_DECLARE_DETAIL";
            // The detail fragment is hidden first, then shown again with a new bundle so it gets
            // the clicked record.
            SearchMainFragment.getInstance().hideFragment(FRAG_DECLARE_DETAIL);
            Bundle fragment_bundle = new Bundle();
            // The record at this position is cast to Serializable, so every row type put in data
            // must implement it or this cast throws.
            fragment_bundle.putSerializable("DATA", (Serializable) data.get(position));
            // The list fragment's class name lets the detail screen tell which kind of declaration
            // it is showing.
            fragment_bundle.putString("CLASS", DeclareFragment.this.getClass().getName());
            SearchMainFragment.getInstance().showFragment(FRAG_DECLARE_DETAIL, fragment_bundle);
        }
    };
    private View.OnClickListener map_button_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the String array set in getView: section code, land number, and year joined
            // with period.
            String[] s = (String[]) view.getTag();
            MapButtonAction mba = new MapButtonAction(getActivity(), s[0], s[1], s[2]);
            new AlertDialog.Builder(getActivity())
                    .setTitle("請選擇動作")
                    .setNeutralButton("定位", mba.onMapClick)
                    .setNegativeButton("軌跡", mba.onRecordRouteClick)
                    .setPositiveButton("導航", mba.onNaviClick)
                    .create().show();
        }
    };
    /**
     * Attached only to radioButton_all and also called directly from onCreateView; it reads
     * radioButton_all.isChecked rather than the passed flag, so both kinds of call behave the
     * same.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public synchronized void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            Log.d(TAG, "onCheckedChanged, radioButton_all = " + radioButton_all.isChecked());
            // With radioButton_all checked the dialog lists currentWholeYearData under one label,
            // otherwise currentYearData under the other.
            if (radioButton_all.isChecked()) {
                dialog_year.updateData(currentWholeYearData);
                textView_year.setText("年度");
            } else {
                dialog_year.updateData(currentYearData);
                textView_year.setText("年次");
            }
            // Any switch clears the chosen year, since a key from one list may not exist in the
            // other.
            button_year.setText("不拘");
            selected_year_key = null;
        }
    };
    View.OnClickListener onCgpCustomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showDatePicker(1);
        }
    };

    /**
     * Returns a SQL BETWEEN fragment for the chosen period, using the current calendar year, or
     * null when there is no filter. The first half is January to June and the second half July
     * to December. A custom range with no dates picked gives null.
     */
    String cgpRule() {
        // The current calendar year is used for both halves, not selected_year_key.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        if (radioButton_cgp_h1.isChecked())
            return "BETWEEN '" + year + "-01-01' AND '" + year + "-06-30'";
        else if (radioButton_cgp_h2.isChecked())
            return "BETWEEN '" + year + "-07-01' AND '" + year + "-12-31'";
        else if (radioButton_cgp_range.isChecked() && textView_cgp_range.getTag() != null) {
            // The tag is set only when the second picker step completes; it is the full BETWEEN
            // fragment built in showDatePicker.
            return (String) textView_cgp_range.getTag();
        } else
            return null;
    }
}
