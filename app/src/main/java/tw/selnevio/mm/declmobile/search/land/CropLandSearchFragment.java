/*
 * Screen for looking up the agricultural zone of parcels by section, land number and ID number.
 * The city, town, section and number pickers live in Controller_CityTownSectionNumber, and the ID
 * can be typed or filled from BarcodeScanActivity through onActivityResult. A search click
 * validates and normalizes the input. search then shows a progress dialog, runs
 * CropLandSearchService.query on a worker thread and posts the results into the list, where each
 * row shows a parcel and its zone.
 */
package tw.selnevio.mm.declmobile.search.land;

import android.Manifest;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.search.Controller_CityTownSectionNumber;
import tw.selnevio.mm.declmobile.search.SearchMainFragment;

public class    CropLandSearchFragment extends Fragment {
    private final String TAG = "CropLandSearchFragment";
    Controller_CityTownSectionNumber ctsn ;
    /* view */
    Button button_search;
    EditText editText_id;
    ListView listview;
    /* process dialog */
    private ProgressDialog progressDialog;
    /**
     * Bound to the looper of the thread that constructs the fragment; search relies on that being
     * the UI thread.
     */
    private Handler handler = new Handler();

    //初始新建物件
    public CropLandSearchFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_crop_land_search, container, false);
        ctsn = new Controller_CityTownSectionNumber(this.getActivity(), view, true);

        View drawer = view.findViewById(R.id.toolbar_imgbtn_drawer);
        // The drawer button reuses the listener held by the SearchMainFragment instance.
        drawer.setOnClickListener(SearchMainFragment.getInstance().drawer_btn_onclick);

        //身分證與居留證掃描
        View button_scan_id = view.findViewById(R.id.button_scan_id);
        button_scan_id.setOnClickListener(button_scan_id_onclick);

        //清除
        View button_reset = view.findViewById(R.id.button_reset);
        button_reset.setOnClickListener(button_reset_onclick);
        //查詢
        button_search = (Button) view.findViewById(R.id.button_search);
        button_search.setOnClickListener(button_search_onClickListener);
        //輸入身分證
        editText_id = (EditText) view.findViewById(R.id.editText_id);

        listview = (ListView) view.findViewById(R.id.listview_search_results);
        SearchAdapter adapter = new SearchAdapter(getActivity(),0);
        listview.setAdapter(adapter);

        return view;
    }

    View.OnClickListener button_search_onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // All three pickers must be chosen; the land number and the ID may be empty.
            if (ctsn.getCityCode() == null || ctsn.getTownCode() == null || ctsn.getSectionCode() == null){
                Toast.makeText(CropLandSearchFragment.this.getActivity(),"請選擇縣市、鄉鎮市區與地段",Toast.LENGTH_LONG).show();
                return;
            }
            String id_str = editText_id.getText().toString();
            String numberstr = ctsn.getNumber();
            String sectionstr = ctsn.getSectionCode();

            id_str = (id_str == null)? "" : id_str;
            numberstr = (numberstr == null)? "" : numberstr;
            sectionstr = (sectionstr == null)? "" : sectionstr;

            // A land number of one to four characters must parse as an integer and is turned into
            // the eight-character form: "12" becomes "0012" and then "00120000". Empty or longer
            // input is passed on unchanged.
            if (numberstr.length() > 0 && numberstr.length() <= 4){

                try {
                    Integer.parseInt(numberstr);
                } catch (Exception e) {
                    Toast.makeText(CropLandSearchFragment.this.getActivity(),"請檢查地號格式",Toast.LENGTH_LONG).show();
                    return;
                }

                int land_number = Integer.parseInt(numberstr);
                String land = String.format("%04d", land_number);
                numberstr = land + "0000";
            }

            search(sectionstr, numberstr, id_str);
        }
    };

    View.OnClickListener button_scan_id_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (CropLandSearchFragment.this.getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                // Without camera permission this click only asks for it and returns; the scanner
                // opens on a later tap once permission is granted.
                CropLandSearchFragment.this.requestPermissions(new String[]{Manifest.permission.CAMERA},0);
                return;
            }
            Intent intent = new Intent(CropLandSearchFragment.this.getActivity(), BarcodeScanActivity.class);
            CropLandSearchFragment.this.startActivityForResult(intent, 0);
        }
    };

    View.OnClickListener button_reset_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ctsn.clean();
            editText_id.setText("");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only the presence of an ID extra is checked, not requestCode or resultCode, so the
        // scanner's reply fills the field even though it comes back with RESULT_CANCELED.
        if (data != null && data.getStringExtra("ID") != null){

            String ID = data.getStringExtra("ID");
            editText_id.setText(ID);
        }
    }

    /**
     * Called on the UI thread from the search click; the blocking query gets its own thread, while
     * both UI steps go through handler.
     */
    void search(final String section, final String landno8, final String id){

        //彈出等待視窗
        handler.post(new Runnable(){
            @Override
            public void run() {
                //隱藏虛擬鍵盤
                try{
                    InputMethodManager inputManager = (InputMethodManager) CropLandSearchFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus returns null when no view has focus, and the catch lets the
                    // dialog still appear in that case.
                    inputManager.hideSoftInputFromWindow(CropLandSearchFragment.this.getActivity().getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Kept in the field so the task the worker posts later can dismiss it.
                progressDialog = ProgressDialog.show(CropLandSearchFragment.this.getActivity(), "農特資料", "查詢中...");
            }
        });

        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                final CropLandSearchService.CropLand[] data = CropLandSearchService.query(section,landno8,id);

                // Adapter changes must happen on the main thread, so they are posted back through
                // handler, after the dialog's show.
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        try{
                            //關閉等待視窗
                            if(progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        }catch (Exception e){
                        }
                        SearchAdapter adapter = (SearchAdapter) listview.getAdapter();
                        // Each search replaces the previous rows instead of appending to them.
                        adapter.clear();
                        adapter.addAll(data);
                    }
                });

            }
        });
        thread.start();
    }

    /**
     * The resource 0 is never used for rows, because getView inflates crop_land_listview_item
     * itself.
     */
    private class SearchAdapter extends ArrayAdapter<CropLandSearchService.CropLand> {

        public SearchAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // A recycled row is reused as is; only its two text views are rebound for the
                // position.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.crop_land_listview_item, parent, false);
            }

            TextView textview_land = (TextView) convertView.findViewById(R.id.textView_land);
            textview_land.setText(getItem(position).land);

            TextView textview_zone = (TextView) convertView.findViewById(R.id.textView_zone);
            textview_zone.setText(getItem(position).zone);

            return convertView;
        }
    }
}
