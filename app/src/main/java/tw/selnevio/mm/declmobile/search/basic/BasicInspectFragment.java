/*
 * Provides the screen for searching, adding and opening basic inspection records (SIM objects)
 * kept in a per-account SQLite database. A city/town/section/number controller holds the input
 * fields. The search button reads them, queries SIMSqliteHelper, drops records whose SIM_SN starts
 * with "-", and fills the list adapter. Adding a record and tapping a result both pass a SIM in a
 * Bundle under "DATA" to the host's "FRAG_ADD_BASIC_INSPECT" fragment. Syncing drops the cached
 * database helper, downloads a new database file, and re-runs the search on the UI thread once the
 * download completes.
 */
package tw.selnevio.mm.declmobile.search.basic;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.component.ListDialog;
import tw.selnevio.mm.declmobile.component.SyncDialog;
import tw.selnevio.mm.declmobile.data.AccountPermission;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.data.MyLocation;
import tw.selnevio.mm.declmobile.data.MyUtility;
import tw.selnevio.mm.declmobile.database.LandMapSqliteHelper;
import tw.selnevio.mm.declmobile.database.SIM;
import tw.selnevio.mm.declmobile.database.SIMSqliteHelper;
import tw.selnevio.mm.declmobile.download.DownloadInfo;
import tw.selnevio.mm.declmobile.download.DownloadTask;
import tw.selnevio.mm.declmobile.map.MapMainFragment;
import tw.selnevio.mm.declmobile.search.Controller_CityTownSectionNumber;
import tw.selnevio.mm.declmobile.search.MapButtonAction;
import tw.selnevio.mm.declmobile.search.SearchMainFragment;

public class BasicInspectFragment extends Fragment {

    private static final String TAG = "BasicInspectFragment";

    Controller_CityTownSectionNumber ctsn;
    Button button_select_category;
    ListView listview;
    ListDialog category_dialog;
    Button button_search;

    /**
     * Set each time onCreateView runs, so it refers to the most recently created view of this
     * screen; refreshSearchResult depends on it.
     */
    private static BasicInspectFragment instance;

    /**
     * Re-runs the search by simulating a click, so the results match whatever the controller
     * fields hold at that moment. Does nothing if no view has been created yet.
     */
    public static void refreshSearchResult() {

        if (instance != null) {
            instance.button_search.performClick();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        instance = this;

        View root = inflater.inflate(R.layout.fragment_basic_inspect, container, false);

        // The controller is bound to this root and owns the city, town, section and number inputs
        // that every handler below reads.
        ctsn = new Controller_CityTownSectionNumber(getActivity(), root, true, true);

        // Set drawer button
        View temp = root.findViewById(R.id.toolbar_imgbtn_drawer);
        // Reuses the drawer listener of the SearchMainFragment singleton, so that fragment must
        // already exist when this view is built.
        temp.setOnClickListener(SearchMainFragment.getInstance().drawer_btn_onclick);

        //Set sync button
        temp = root.findViewById(R.id.toolbar_btn_sync);
        temp.setOnClickListener(toolbar_btn_sync_onClickListener);

        // Set button listeners
        root.findViewById(R.id.button_locate).setOnClickListener(button_locate_onClickListener);
        root.findViewById(R.id.button_add).setOnClickListener(button_add_onClickListener);

        //set button_select_category listener
        button_select_category = (Button) root.findViewById(R.id.button_select_category);
        button_select_category.setOnClickListener(button_select_category_onclick);

        //set button_search listener
        button_search = (Button) root.findViewById(R.id.button_search);
        button_search.setOnClickListener(button_search_onClickListener);

        listview = (ListView) root.findViewById(R.id.listview_search_results);
        // Resource 0 is enough here because SearchAdapter overrides getView and inflates its own
        // row layout.
        listview.setAdapter(new SearchAdapter(getActivity(), 0));
        listview.setOnItemClickListener(onItemClickListener);

        category_dialog = new ListDialog(getActivity(), "category_dialog");
        category_dialog.setOnKeyListener(onCategorySelectListener);

        // An updateData call made before the view existed only stored its arguments. They are
        // applied here, now that ctsn exists, and then cleared so they are applied only once.
        if (temp_section != null && temp_number != null) {
            updateData(temp_section, temp_number);
            temp_section = null;
            temp_number = null;
        }

        return root;
    }

    // 此為主頁面同步按鈕的監聽
    View.OnClickListener toolbar_btn_sync_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //開啟同步詢問對話框
            SyncDialog dialog = new SyncDialog(getActivity(),
                    SyncDialog.SyncType.BasicInspect);
            dialog.show();
            // onSyncEndListener receives the dialog's answer through onKey, where keyCode 1 starts
            // the download.
            dialog.setOnKeyListener(onSyncEndListener);
        }
    };

    /**
     * 定位地圖
     */
    View.OnClickListener button_locate_onClickListener = new View.OnClickListener() {

        // A number of four characters or fewer is treated as a main number and padded to eight
        // digits: "12" parses to 12 and becomes "0012" + "0000" = "00120000". An empty or
        // non-numeric short entry fails parsing and shows the toast. Longer numbers are passed on
        // unchanged.
        @Override
        public void onClick(View v) {

            // Locating needs at least a section code ("" is the any-section entry). Without one
            // the map has nothing to center on.
            if (ctsn.getSectionCode() == null || ctsn.getSectionCode().equals("")) {
                Toast.makeText(getActivity(), "請檢查輸入資料", Toast.LENGTH_SHORT).show();
                return;
            }

            String land_number = ctsn.getNumber();

            if (land_number.length() <= 4) {
                try {
                    int value = Integer.parseInt(land_number);
                    land_number = String.format("%04d", value) + "0000";
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "請檢查地號", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            MapMainFragment.getInstance().switchWithData(ctsn.getSectionCode(), land_number, null);

        }
    };

    /**
     * 新增
     */
    View.OnClickListener button_add_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Adding requires, in order: an existing database, a non-empty section and number, a
            // downloaded land map for the town, and a land number that the land map can resolve to
            // a center point.
            if (!checkDBExist())
                return;

            if (ctsn.getSectionCode() != null && !ctsn.getSectionCode().equals("")
                    && ctsn.getNumber() != null && !ctsn.getNumber().equals("")) {

                // no land map
                DownloadInfo dinfo = new DownloadInfo(
                        getActivity(), ctsn.getCityCode(), ctsn.getTownCode());
                if (!dinfo.isExistLand) {
                    Toast.makeText(getActivity(), "請先下載地籍圖", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 驗證地號是否存在
                LandMapSqliteHelper map_helper = LandMapSqliteHelper.getInstance(getActivity(), ctsn.getTownCode());
                // Any exception during the lookup leaves center null, so the user sees the same
                // "does not exist" toast as for an unknown number.
                LatLng center = null;
                try {
                    center = map_helper.getCenterByLandNumber(
                            ctsn.getSectionCode(),
                            MyUtility.fullLandNumber(ctsn.getNumber())
                    );
                }catch (Exception e) {
                    e.printStackTrace();
                }

                if (center == null) {
                    Toast.makeText(getActivity(), "地號不存在", Toast.LENGTH_SHORT).show();
                    return;
                }

                Bundle data = new Bundle();

                // Builds the new record with today's date, the account's createid, the section and
                // the eight-digit land number. LAT and LON are filled only when MyLocation has a
                // fix; otherwise they keep their defaults.
                SIM entity = new SIM();

                entity.ADATE = new Date();
                entity.CREATEID = AccountPermission.getAccountInfo().createid;
                entity.SECTION = ctsn.getSectionCode();
                entity.LANDNO8 = MyUtility.fullLandNumber(ctsn.getNumber());

                Location myLocation = MyLocation.getLocation();
                if (myLocation != null) {
                    entity.LAT = myLocation.getLatitude();
                    entity.LON = myLocation.getLongitude();
                }

                // Uses the same "DATA" key as the result-click handler, so the add fragment always
                // receives one SIM, whether it is new or existing.
                data.putSerializable("DATA", entity);

                SearchMainFragment.getInstance().showFragment(
                        "FRAG_ADD_BASIC_INSPECT", data);

            } else {
                Toast.makeText(getActivity(), "新增勘查請先輸入地段地號", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 查詢
     */
    View.OnClickListener button_search_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!checkDBExist())
                return;

            SIMSqliteHelper db = SIMSqliteHelper.getInstance(getActivity(),
                    AccountPermission.getAccountInfo().createid);

            SIM para = new SIM();

            // The SECTION filter takes the most specific non-empty code: section, then town, then
            // city, then "". For example, with a town chosen and no section, SECTION holds the
            // town code.
            if (ctsn.getSectionCode() != null && ctsn.getSectionCode().length() > 0) {
                para.SECTION = ctsn.getSectionCode();
            } else if (ctsn.getTownCode() != null && ctsn.getTownCode().length() > 0) {
                para.SECTION = ctsn.getTownCode();
            } else if (ctsn.getCityCode() != null && ctsn.getCityCode().length() > 0) {
                para.SECTION = ctsn.getCityCode();
            } else {
                para.SECTION = "";
            }

            para.LANDNO8 = ctsn.getNumber();
            // The tag is set only by onCategorySelectListener. Until a category is picked, the
            // button's own text is not used as a filter and GATEGORY stays "".
            if (button_select_category.getTag() != null) {
                para.GATEGORY = button_select_category.getText().toString();
            } else {
                para.GATEGORY = "";
            }

            List<SIM> result = db.getSimData(para);

            //過濾不屬於Basic的勘查
            List<SIM> basicResult = new ArrayList<>();
            for (SIM sim : result) {
                // Records whose SIM_SN starts with "-" are excluded from this list. getView reads
                // the other prefixes ("*", "$") to choose the sync icon.
                if (!sim.SIM_SN.startsWith("-")) {
                    basicResult.add(sim);
                }
            }

            // Clearing and then adding replaces all rows with the new result, so rows from an
            // earlier search never remain.
            SearchAdapter adapter = (SearchAdapter) listview.getAdapter();
            adapter.clear();
            adapter.addAll(basicResult);
        }
    };

    /**
     * 顯示勘查類別
     */
    View.OnClickListener button_select_category_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!checkDBExist())
                return;

            SIMSqliteHelper db = SIMSqliteHelper.getInstance(getActivity(),
                    AccountPermission.getAccountInfo().createid);

            // The helper is fetched again here, so its null case is checked once more before it is
            // used.
            if (db == null)
                return;

            List<String> data = db.getCategoryList();
            // ListDialog takes a map, so each category name serves as both key and value.
            // Duplicate names collapse into one entry.
            Map<String, String> list = new HashMap<>();
            for (String s : data) {
                list.put(s,s);
            }
            category_dialog.updateData(list);
            category_dialog.show();

        }
    };

    /**
     * 當按下查詢結果時
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            SIM selectSIM = (SIM) listview.getAdapter().getItem(position);

            //將選到的資料傳到新頁面
            Bundle data = new Bundle();
            data.putSerializable("DATA", selectSIM);
            SearchMainFragment.getInstance().showFragment(
                    "FRAG_ADD_BASIC_INSPECT", data);

        }

    };

    /**
     * 選擇勘查類別後的事件
     */
    DialogInterface.OnKeyListener onCategorySelectListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            ListDialog ld = (ListDialog) dialog;

            // The selected value goes into both the text and the tag. The tag is what marks a
            // category as chosen for the next search. Returning false leaves the event unconsumed.
            button_select_category.setText(ld.getSelectedObject());
            button_select_category.setTag(ld.getSelectedObject());
            return false;
        }
    };

    /**
     * 同步結束後詢問是否要下載的對話框
     */
    DialogInterface.OnKeyListener onSyncEndListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only keyCode 1 starts the download; any other value just logs and returns false.
            Log.w(TAG, "onSyncEndListener");

            //按下是
            if (keyCode == 1) {

                //刪除舊的DB，讓SIM DB在download完成後可以重新建立
                SIMSqliteHelper.removeInstance(AccountPermission.getAccountInfo().createid);

                // Removing the helper instance first means the next getInstance call opens the
                // downloaded file at the MakePath location rather than reusing the old instance.
                String inspectLink = DownloadInfo.getBasicInspectDownloadLink(
                        AccountPermission.getAccountInfo().createid);
                String inspectFile = SIMSqliteHelper.MakePath();
                Log.e(TAG, "inspectFile : " + inspectFile);
                DownloadTask task = new DownloadTask(getActivity(),
                        inspectLink, inspectFile, null, "簡易勘查資料");
                // The completion listener is set before start so it is registered before the task
                // begins.
                task.setOnCompleteLisenter(onCompleteLisenter);
                task.start();
                Toast.makeText(getActivity(), "開始下載勘查資料", Toast.LENGTH_SHORT).show();
            }

            return false;
        }
    };

    /**
     * 下載完成的動作
     */
    DownloadTask.OnCompleteLisenter onCompleteLisenter = new DownloadTask.OnCompleteLisenter() {

        @Override
        public void OnComplete(boolean forSync) {
            // The forSync flag is not used. Toasts and the search click are posted through
            // runOnUiThread because the view work must run on the UI thread.
            Log.w(TAG, "OnComplete");
            // The screen may have left its activity while the download ran.
            if (getActivity() == null)
                return;

            Runnable run = new Runnable() {

                @Override
                public void run() {

                    Toast.makeText(getActivity(), "下載完成", Toast.LENGTH_SHORT).show();

                    //觸發查詢按鈕點擊
                    button_search.callOnClick();
                }
            };

            getActivity().runOnUiThread(run);
        }

    };

    /**
     * (String[]) view.getTag() == new String[]{section, landno8};
     */
    private View.OnClickListener map_button_onclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag is the {section, landno8} pair set by getView for that row. MapButtonAction
            // supplies the "locate" and "navigate" handlers offered in the dialog.
            String[] str = ((String[]) view.getTag());
            Log.w(TAG, str[0] + ", " + str[1]);
            MapButtonAction action = new MapButtonAction(getActivity(), str[0], str[1], null);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("請選擇動作")
                    .setNeutralButton("定位", action.onMapClick)
                    .setPositiveButton("導航", action.onNaviClick);

            builder.create().show();
        }
    };

    /**
     * Rows show the section name and land number, the category, a year and month/day date, a
     * sync-state icon, and a map button.
     */
    private class SearchAdapter extends ArrayAdapter<SIM> {

        SimpleDateFormat sdf;

        public SearchAdapter(Context context, int resource) {
            super(context, resource);

            // Only month/day is formatted here; getView writes the year on its own line.
            sdf = new SimpleDateFormat("MM/dd");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.basic_inspect_listview_item, parent, false);
            }

            SIM item = getItem(position);
            Log.i(TAG, "getView, SIM_SN = " + item.SIM_SN);
            // The icon comes from the SIM_SN prefix: "*" gives plus_red, "$" gives dot_red, and
            // anything else gives dot_green.
            int sync_id = R.drawable.dot_green;
            if (item.SIM_SN.startsWith("*")) {
                sync_id = R.drawable.plus_red;
            }
            else if (item.SIM_SN.startsWith("$")) {
                sync_id = R.drawable.dot_red;
            }

            TextView tv = (TextView) convertView.findViewById(R.id.textView_section_number);
            // The first three characters of SECTION are the town code, as updateData also assumes.
            // They select that town's section-name map, and the full code then picks the name
            // shown above the land number.
            tv.setText(MainData.SectionData.get(item.SECTION.substring(0, 3)).get(item.SECTION) + "\n" + item.LANDNO8);

            tv = (TextView) convertView.findViewById(R.id.textView_category);
            tv.setText(item.GATEGORY);

            // 民國年 + 月/日
            tv = (TextView) convertView.findViewById(R.id.textView_time);
            // Date.getYear counts from 1900, so subtracting 11 gives years since 1911, the ROC
            // year. For example, 2023 gives 123 − 11 = 112.
            tv.setText((item.ADATE.getYear() - 11) + "\n" + sdf.format(item.ADATE));

            ImageView iv = (ImageView) convertView.findViewById(R.id.imageView_sync);
            iv.setImageResource(sync_id);

            ImageButton ib = (ImageButton) convertView.findViewById(R.id.imageButton_map);
            // map_button_onclick reads this tag back as {section, landno8}.
            ib.setTag(new String[]{item.SECTION, item.LANDNO8});
            ib.setOnClickListener(map_button_onclick);

            return convertView;
        }
    }


    // 傳入資料
    String temp_section;
    String temp_number;
    /**
     * section_code must have at least three characters: the first one sets the city and the first
     * three set the town. Before onCreateView has created ctsn, the values are stored and applied
     * there instead.
     */
    public void updateData(String section_code, String number) {

        if (ctsn != null) {
            ctsn.setCityCode(section_code.substring(0, 1));
            ctsn.setTownCode(section_code.substring(0, 3));
            ctsn.setSectionCode(section_code);
            ctsn.setNumber(number);
        }
        else {
            temp_number = number;
            temp_section = section_code;
        }
    }

    /**
     *
     * @return exist?
     */
    private boolean checkDBExist() {

        // A null helper means no SIM database exists for this account. The add, search and
        // category handlers all stop on false, after this toast asks the user to sync first.
        boolean isExist = SIMSqliteHelper.getInstance(getActivity(),
                AccountPermission.getAccountInfo().createid) != null;

        if (!isExist) {
            Toast.makeText(getActivity(), "請先同步資料", Toast.LENGTH_LONG).show();
        }

        return isExist;
    }

}
