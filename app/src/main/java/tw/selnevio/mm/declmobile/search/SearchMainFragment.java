/*
 * Runs the search tab: a side drawer whose entries depend on account permissions, and a content
 * area whose child fragments are kept alive and switched by showing and hiding them instead of
 * replacing them. onCreateView builds the drawer; onViewCreated then registers the children in
 * fragmentMap, attaches the first ones and starts an asynchronous app version check. Every
 * navigation goes through showFragment, which shows one child, hides the rest, hands over an
 * optional Bundle through SharedData.FragmentBundle and tracks the current and back names. The
 * version check can force a store update, offer a sync followed by the store page, or offer to
 * re-download town data not modified today, chaining SyncDialog key listeners that read keyCode 1
 * as success.
 */
package tw.selnevio.mm.declmobile.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.selnevio.mm.declmobile.MainActivity;
import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.component.SyncDialog;
import tw.selnevio.mm.declmobile.data.AccountPermission;
import tw.selnevio.mm.declmobile.data.SharedData;
import tw.selnevio.mm.declmobile.database.DeclareUploadSqliteHelper;
import tw.selnevio.mm.declmobile.download.DownloadInfo;
import tw.selnevio.mm.declmobile.download.DownloadTask;
import tw.selnevio.mm.declmobile.net.StoreAPI;
import tw.selnevio.mm.declmobile.search.basic.AddBasicInspectFragment;
import tw.selnevio.mm.declmobile.search.basic.BasicInspectFragment;
import tw.selnevio.mm.declmobile.search.declare.CornDeclareFragment;
import tw.selnevio.mm.declmobile.search.declare.CropDeclareFragment;
import tw.selnevio.mm.declmobile.search.declare.DeclareDetailFragment;
import tw.selnevio.mm.declmobile.search.declare.RentDeclareFragment;
import tw.selnevio.mm.declmobile.search.declare.ReplantDeclareFragment;
import tw.selnevio.mm.declmobile.search.declare.TransferDeclareFragment;
import tw.selnevio.mm.declmobile.search.declare.TransferReplantDeclareFragment;
import tw.selnevio.mm.declmobile.search.inspect.AddInspectFragment;
import tw.selnevio.mm.declmobile.search.inspect.InspectFragment;
import tw.selnevio.mm.declmobile.search.land.CropLandSearchFragment;
import tw.selnevio.mm.declmobile.search.section.SectionSearchFragment;

/**
 * Besides switching children, other screens reach this fragment through the static instance to
 * jump straight to section search or basic inspect with a town and section code.
 */
public class SearchMainFragment extends Fragment {
    private static final String TAG = "SearchMainFragment";
    ////////////////////////////////////////////////////////
    //  Instance

    private static SearchMainFragment instance;

    /**
     * Each construction overwrites the static reference, so getInstance returns the most recently
     * created fragment, and null before any has been created.
     */
    public SearchMainFragment() {
        instance = this;
    }

    /**
     * Returns whatever the last constructor call stored; callers get null if no SearchMainFragment
     * has been built yet.
     */
    public static SearchMainFragment getInstance() {
        return instance;
    }

    ////////////////////////////////////////////////////////
    //  Define

    DrawerLayout drawerLayout;

    //Fragment manager
    public static final String FRAG_SECTION_MAIN = "FRAG_SECTION_MAIN";
    /**
     * Each name is both the key in fragmentMap and the FragmentManager tag given when the child is
     * added, which is what lets showFragment use findFragmentByTag to tell whether a child is
     * already attached.
     */
    public static final String FRAG_INSPECT_MAIN = "FRAG_INSPECT_MAIN";
    public static final String FRAG_ADD_INSPECT = "FRAG_ADD_INSPECT";
    public static final String FRAG_CROP_DECLARE_MAIN = "FRAG_CROP_DECLARE_MAIN";
    public static final String FRAG_TRANSFER_DECLARE_MAIN = "FRAG_TRANSFER_DECLARE_MAIN";
    public static final String FRAG_CORN_DECLARE_MAIN = "FRAG_CORN_DECLARE_MAIN";
    public static final String FRAG_REPLANT_DECLARE_MAIN = "FRAG_REPLANT_DECLARE_MAIN";
    public static final String FRAG_RENT_DECLARE_MAIN = "FRAG_RENT_DECLARE_MAIN";
    public static final String FRAG_LAND_DECLARE_MAIN = "FRAG_LAND_DECLARE_MAIN";
    public static final String FRAG_TRANSFER_REPLANT_DECLARE_MAIN = "FRAG_TRANSFER_REPLANT_DECLARE_MAIN";
    public static final String FRAG_DECLARE_DETAIL = "FRAG_DECLARE_DETAIL";
    public static final String FRAG_BASIC_INSPECT_MAIN = "FRAG_BASIC_INSPECT_MAIN";
    public static final String FRAG_ADD_BASIC_INSPECT = "FRAG_ADD_BASIC_INSPECT";

    /**
     * Filled only by initFragment; for a basic account it holds just the two basic-inspect
     * entries, otherwise all thirteen children.
     */
    Map<String, Fragment> fragmentMap = new HashMap<>();                            // fragment

    /**
     * CURRENT_FRAGMENT is written on every showFragment call, while BACK_FRAGMENT skips the detail
     * and add screens so that going back always lands on a list or search screen.
     */
    private String CURRENT_FRAGMENT;                                                // 目前的fragment名
    private String BACK_FRAGMENT;                                                   // 上一個(回退)的fragment名

    ////////////////////////////////////////////////////////
    //  Initial

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below reads AccountPermission.getAccountInfo(), so without account info the
        // process exits before any view is inflated.
        if (AccountPermission.getAccountInfo() == null)
            System.exit(0);

        View view = inflater.inflate(R.layout.fragment_search_main, container, false);


        //////////////////////////////////////////////////
        //  Drawer layout

        drawerLayout = (DrawerLayout) view.findViewById(R.id.search_drawer_layout);

        // When act_name is null the drawer keeps the text defined in the layout.
        String act_name = AccountPermission.getAccountInfo().act_name;
        if (act_name != null)
            ((TextView)drawerLayout.findViewById(R.id.textView_name)).setText(act_name);

        // All ten menu buttons share one listener, which tells them apart by the integer stored in
        // each view's tag.
        view.findViewById(R.id.search_menu_btn_location).setOnClickListener(drawer_item_onclick);
        view.findViewById(R.id.search_menu_btn_crop_declare).setOnClickListener(drawer_item_onclick);
        view.findViewById(R.id.search_menu_btn_transfer_declare).setOnClickListener(drawer_item_onclick);
        view.findViewById(R.id.search_menu_btn_corn_declare).setOnClickListener(drawer_item_onclick);
        view.findViewById(R.id.search_menu_btn_replant_declare).setOnClickListener(drawer_item_onclick);
        view.findViewById(R.id.search_menu_btn_rent_declare).setOnClickListener(drawer_item_onclick);
        view.findViewById(R.id.search_menu_btn_land_declare).setOnClickListener(drawer_item_onclick);
        view.findViewById(R.id.search_menu_btn_inspect).setOnClickListener(drawer_item_onclick);
        view.findViewById(R.id.search_menu_btn_basic_inspect).setOnClickListener(drawer_item_onclick);
        view.findViewById(R.id.search_menu_btn_transfer_replant_declare).setOnClickListener(drawer_item_onclick);

        // Order matters: visibility is first set from each permission, then transfer and replant
        // are forced hidden, and the basic-account block overrides both, because a later
        // setVisibility wins.
        view.findViewById(R.id.search_menu_btn_crop_declare).setVisibility( AccountPermission.isSupportCrop() ? View.VISIBLE : View.GONE );
        view.findViewById(R.id.search_menu_btn_corn_declare).setVisibility( AccountPermission.isSupportCorn() ? View.VISIBLE : View.GONE );
        view.findViewById(R.id.search_menu_btn_rent_declare).setVisibility( AccountPermission.isSupportRent() ? View.VISIBLE : View.GONE );
        view.findViewById(R.id.search_menu_btn_land_declare).setVisibility( AccountPermission.isSupportCropLand() ? View.VISIBLE : View.GONE );
        view.findViewById(R.id.search_menu_btn_transfer_replant_declare).setVisibility( AccountPermission.isSupportTransferReplant() ? View.VISIBLE : View.GONE );

        view.findViewById(R.id.search_menu_btn_transfer_declare).setVisibility( View.GONE ); // 隱藏移轉申報功能
        view.findViewById(R.id.search_menu_btn_replant_declare).setVisibility( View.GONE ); // 隱藏補植申報功能

        // A basic account is left with only the basic inspect entry, which matches initFragment
        // registering only the basic-inspect children for such accounts.
        if (AccountPermission.isBasicAccount()) {
            view.findViewById(R.id.search_menu_btn_crop_declare).setVisibility( View.GONE );
            view.findViewById(R.id.search_menu_btn_transfer_declare).setVisibility( View.GONE );
            view.findViewById(R.id.search_menu_btn_corn_declare).setVisibility( View.GONE );
            view.findViewById(R.id.search_menu_btn_replant_declare).setVisibility( View.GONE );
            view.findViewById(R.id.search_menu_btn_rent_declare).setVisibility( View.GONE );
            view.findViewById(R.id.search_menu_btn_land_declare).setVisibility( View.GONE );
            view.findViewById(R.id.search_menu_btn_inspect).setVisibility( View.GONE );
            view.findViewById(R.id.search_menu_btn_location).setVisibility( View.GONE );
            view.findViewById(R.id.search_menu_btn_transfer_replant_declare).setVisibility( View.GONE );
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initFragment must run before any showFragment call, because showFragment looks children
        // up in fragmentMap; checkAppVersion only starts a request and returns.
        initFragment();
        checkAppVersion();
    }

    private void initFragment() {

        Log.i(TAG, "initFragment");

        // Non-basic accounts get all thirteen children created now, but only three are attached
        // below; the rest are added lazily the first time showFragment is asked for them.
        if ( !AccountPermission.isBasicAccount() ) {

            SectionSearchFragment section_search_fragment = new SectionSearchFragment();
            fragmentMap.put(FRAG_SECTION_MAIN, section_search_fragment);

            InspectFragment inspect_fragment = new InspectFragment();
            fragmentMap.put(FRAG_INSPECT_MAIN, inspect_fragment);

            AddInspectFragment add_inspect_fragment = new AddInspectFragment();
            fragmentMap.put(FRAG_ADD_INSPECT, add_inspect_fragment);

            CropDeclareFragment crop_declare_fragment = new CropDeclareFragment();
            fragmentMap.put(FRAG_CROP_DECLARE_MAIN, crop_declare_fragment);

            TransferDeclareFragment transfer_declare_fragment = new TransferDeclareFragment();
            fragmentMap.put(FRAG_TRANSFER_DECLARE_MAIN, transfer_declare_fragment);

            CornDeclareFragment corn_declare_fragment = new CornDeclareFragment();
            fragmentMap.put(FRAG_CORN_DECLARE_MAIN, corn_declare_fragment);

            ReplantDeclareFragment replant_declare_fragment = new ReplantDeclareFragment();
            fragmentMap.put(FRAG_REPLANT_DECLARE_MAIN, replant_declare_fragment);

            TransferReplantDeclareFragment transfer_replant_declare_fragment = new TransferReplantDeclareFragment();
            fragmentMap.put(FRAG_TRANSFER_REPLANT_DECLARE_MAIN, transfer_replant_declare_fragment);

            RentDeclareFragment rent_declare_fragment = new RentDeclareFragment();
            fragmentMap.put(FRAG_RENT_DECLARE_MAIN, rent_declare_fragment);

            CropLandSearchFragment crop_land_search_fragment = new CropLandSearchFragment();
            fragmentMap.put(FRAG_LAND_DECLARE_MAIN, crop_land_search_fragment);

            DeclareDetailFragment declare_detail_fragment = new DeclareDetailFragment();
            fragmentMap.put(FRAG_DECLARE_DETAIL, declare_detail_fragment);

            BasicInspectFragment basic_inspect_fragment = new BasicInspectFragment();
            fragmentMap.put(FRAG_BASIC_INSPECT_MAIN, basic_inspect_fragment);

            AddBasicInspectFragment add_basic_inspect_fragment = new AddBasicInspectFragment();
            fragmentMap.put(FRAG_ADD_BASIC_INSPECT, add_basic_inspect_fragment);

            // Both names start at section search, so showBackFragment before any navigation just
            // shows section search again.
            BACK_FRAGMENT = FRAG_SECTION_MAIN;
            CURRENT_FRAGMENT = FRAG_SECTION_MAIN;

            // Detail, add inspect and section search are attached in a single transaction; none is
            // hidden here, so the first showFragment call is what hides the two that are not
            // wanted.
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.search_layout_content, declare_detail_fragment, FRAG_DECLARE_DETAIL)
                    .add(R.id.search_layout_content, add_inspect_fragment, FRAG_ADD_INSPECT)
                    .add(R.id.search_layout_content, section_search_fragment, FRAG_SECTION_MAIN)
                    .commit();
        }
        else {

            // Basic accounts register and attach only the basic inspect list and its add screen,
            // and start on the list.
            BasicInspectFragment basic_inspect_fragment = new BasicInspectFragment();
            fragmentMap.put(FRAG_BASIC_INSPECT_MAIN, basic_inspect_fragment);

            AddBasicInspectFragment add_basic_inspect_fragment = new AddBasicInspectFragment();
            fragmentMap.put(FRAG_ADD_BASIC_INSPECT, add_basic_inspect_fragment);

            BACK_FRAGMENT = FRAG_BASIC_INSPECT_MAIN;
            CURRENT_FRAGMENT = FRAG_BASIC_INSPECT_MAIN;

            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.search_layout_content, basic_inspect_fragment, FRAG_BASIC_INSPECT_MAIN)
                    .commit();
        }
    }

    ////////////////////////////////////////////////////////
    //  Control

    public void showFragment(String fragment_name) {
        // Passing a null bundle still removes any earlier bundle stored for this name, so the
        // target child reads no data.
        showFragment(fragment_name, null);
    }

    /**
     * Hides only the entry whose key matches; an unknown name commits an empty transaction, and
     * neither CURRENT_FRAGMENT nor BACK_FRAGMENT changes.
     */
    public void hideFragment(String fragment_name) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (String tag: fragmentMap.keySet()) {
            if ( tag.equals(fragment_name) ) {
                ft.hide(fragmentMap.get(tag));
            }
        }
        ft.commit();
    }
    /**
     * Builds one transaction that attaches the target if needed, shows it and hides every other
     * attached child, so exactly one registered child is visible afterwards.
     */
    public synchronized void showFragment(String fragment_name, Bundle bundle) {

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // This is where lazily created children get attached, under their own name as tag, on
        // their first display.
        if (getFragmentManager().findFragmentByTag(fragment_name) == null) {
            Log.i(TAG, fragment_name + " fragment not found, add new one");
            ft.add(R.id.search_layout_content, fragmentMap.get(fragment_name), fragment_name);
        }

        // Children that were never attached are skipped when hiding, because a hide on an
        // unattached fragment has nothing to act on.
        for (String tag: fragmentMap.keySet()) {

            if ( tag.equals(fragment_name) ) {

                // Remove-then-put keeps old data from leaking: showFragment(FRAG_DECLARE_DETAIL,
                // b) stores b, and a later showFragment(FRAG_DECLARE_DETAIL) leaves no entry for
                // that name.
                SharedData.FragmentBundle.remove(fragment_name);
                if (bundle != null) {
                    SharedData.FragmentBundle.put(fragment_name, bundle);
                }

                ft.show(fragmentMap.get(fragment_name));
            }
            else {

                if (getFragmentManager().findFragmentByTag(tag) != null) {
                    ft.hide(fragmentMap.get(tag));
                }
            }
        }

        CURRENT_FRAGMENT = fragment_name;

        // 避免把回退的fragment設成申報或檢查詳細資料的fragment
        if (!fragment_name.equals(FRAG_DECLARE_DETAIL) && !fragment_name.equals(FRAG_ADD_INSPECT) && !fragment_name.equals(FRAG_ADD_BASIC_INSPECT) ) {
            BACK_FRAGMENT = fragment_name;
        }

        // commitAllowingStateLoss lets the switch happen even after the activity has saved its
        // state, accepting that such a change may not survive a state restore.
        ft.commitAllowingStateLoss();
    }
    /**
     * Uses the last non-detail, non-add screen recorded by showFragment; see the back rule there.
     */
    public void showBackFragment() {
        showFragment(BACK_FRAGMENT);
    }

    /**
     * Switches the main pager to page 0 first, then shows section search, then feeds it the codes;
     * this needs the non-basic map, the only one that registers section search.
     */
    public void switchToSectionSearchWith(String town_code, String section_code) {
        MainActivity.tabToPage(0);
        showFragment(SearchMainFragment.FRAG_SECTION_MAIN);
        ((SectionSearchFragment)fragmentMap.get(SearchMainFragment.FRAG_SECTION_MAIN)).showWithData(town_code, section_code);
    }

    /**
     * Opens the basic inspect list, not its add screen, and passes the codes through updateData;
     * this child is registered for both account kinds.
     */
    public void switchToAddBasicInspect(String town_code, String section_code) {
        MainActivity.tabToPage(0);
        showFragment(SearchMainFragment.FRAG_BASIC_INSPECT_MAIN);
        ((BasicInspectFragment)fragmentMap.get(SearchMainFragment.FRAG_BASIC_INSPECT_MAIN)).updateData(town_code, section_code);
    }

    ////////////////////////////////////////////////////////
    //  Version count and sync dialog

    private boolean isNetworkAvailable() {
        //檢查網路連接功能
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the null check below
        // turns into false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void checkAppVersion() {

        // The callback gets the store version as a string, and every step inside it runs under the
        // catch below.
        StoreAPI.getStoreVersion(new StoreAPI.VersionCallback() {

            @Override
            public void onGetVerion(String storeVersionStr) {

                try {

                    String currentVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName; // 取得目前版本
                    // Major-version check, run only when the store string has exactly four
                    // characters: it compares the first character of each. Example: current
                    // "1.25", store "2.01" gives 1 < 2, so a toast appears, the store page opens
                    // through a market URI, the activity finishes and the method returns.
                    if (storeVersionStr.length() == 4) {
                        int verNow = Integer.parseInt(currentVersion.substring(0, 1));        // 當前所在的主版本
                        int verStore = Integer.parseInt(storeVersionStr.substring(0, 1));     // 商店上最新的主版本
                        if (verNow < verStore) {
                            Log.e(TAG, "Force update");
                            Toast.makeText(getActivity(), "請先更新應用程式", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                            getActivity().finish();
                            return;
                        }

                    }

                    // Minor-version check compares the store string as a float with the first four
                    // characters of versionName. Example: store "1.31", current "1.30.2" gives
                    // 1.31 > 1.30, so the update dialog appears; otherwise only non-basic accounts
                    // go on to the data check.
                    if (storeVersionStr.length() == 4 && Float.parseFloat(storeVersionStr) > Float.parseFloat(currentVersion.substring(0, 4))) {  // 商店版本比當前版本新時
                        // 宣告Dialog
                        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                .setTitle("App已有新版本 " + storeVersionStr)                                           // 設置對話框標題
                                .setMessage("是否前往更新?")                                        // 設置顯示的內容
                                .setNegativeButton("否", null)                                     // 添加取消按鈕
                                .setPositiveButton("是", new DialogInterface.OnClickListener() {    // 添加確認按鈕
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {    // 按下按鈕時先同步資料
                                        // Choosing yes syncs inspect data first; the store page
                                        // opens only after both sync stages report success.
                                        SyncAllData();
                                    }
                                }).create();                                                    // 建立
                        dialog.show();
                    }
                    else if (!AccountPermission.isBasicAccount()) {
                        askUserToUpdate();
                    }
                }
                catch (Exception e) {
                    // A versionName shorter than four characters, a non-numeric version or a
                    // missing package all throw inside the try and end the check with only a log
                    // entry.
                    Log.w(TAG, e);
                }
            }
        });
    }
    /**
     * First stage of a two-stage chain: inspect sync, then onSyncEndListener starts the basic
     * inspect sync, then onSyncEndListener2 opens the store page.
     */
    private void SyncAllData() {
        Log.w(TAG, "同步勘查資料");
        SyncDialog sync_dialog = new SyncDialog(getActivity(), SyncDialog.SyncType.Inspect);
        sync_dialog.show();
        sync_dialog.setOnKeyListener(onSyncEndListener);
    }
    DialogInterface.OnKeyListener onSyncEndListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            // SyncDialog 以 keyCode 1 表示同步成功
            boolean is_success = (keyCode == 1);

            if (is_success) {

                Log.w(TAG, "同步成功");
                Log.w(TAG, "同步簡易勘查資料");

                SyncDialog sync_dialog = new SyncDialog(getActivity(), SyncDialog.SyncType.BasicInspect);
                sync_dialog.show();
                sync_dialog.setOnKeyListener(onSyncEndListener2);
            }
            else {
                Log.w(TAG, "同步失敗");
            }

            // Returning false leaves the key event unconsumed for the dialog's own handling.
            return false;
        }
    };
    /**
     * Second stage: after the basic inspect sync succeeds it opens the store page and, for
     * non-basic accounts, goes on to the data check; a failure only logs.
     */
    DialogInterface.OnKeyListener onSyncEndListener2 = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            boolean is_success = (keyCode == 1);

            if (is_success) {

                Log.w(TAG, "同步成功");
                // Unlike the forced-update path, this opens the store without finishing the
                // activity, so the app stays open behind the store page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));

                if (!AccountPermission.isBasicAccount()) {
                    askUserToUpdate();
                }
            }
            else {
                Log.w(TAG, "同步失敗");
            }

            return false;
        }
    };

    /**
     * Does nothing without a connected network; otherwise it prompts for a refresh when at least
     * one town with a declare file has a file last modified on an earlier day.
     */
    private void askUserToUpdate()
    {
        if (isNetworkAvailable() == true)
        {
            Log.w(TAG, "NetworkAvailable = true");

            List<DownloadInfo> info_list = DownloadInfo.getAllDownloadInfo(getActivity());
            Date cur_date = new Date();
            boolean is_sample_data = false;

            // Stops at the first stale town. Example: a declare file modified yesterday fails the
            // year, month and day match against today's date in the local time zone, sets
            // is_sample_data and ends the loop; a file from today is skipped.
            for (DownloadInfo info : info_list) {

                if (info.isExistDeclare) {

                    Date date_time = new Date(info.declareFile.lastModified());
                    if (date_time.getYear() == cur_date.getYear() && date_time.getMonth() == cur_date.getMonth() && date_time.getDate() == cur_date.getDate()) {
                        // 當天資料「暫不」更新
                    }
                    else {
                        is_sample_data = true;
                        break;
                    }
                }
            }

            // The prompt appears at most once per call; choosing yes runs an inspect sync whose
            // result goes to onSyncComplete.
            if ( is_sample_data ) {

                DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SyncDialog sync_dialog = new SyncDialog(getActivity(), SyncDialog.SyncType.Inspect);
                        sync_dialog.setOnKeyListener(onSyncComplete);
                        sync_dialog.show();
                    }
                };

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("有新的申報及勘查資料，是否要更新？")
                        .setNegativeButton("否", null)
                        .setPositiveButton("是", yesListener);
                alert.create().show();
            }

        }
        else
        {
            Log.w(TAG, "NetworkAvailable = false");
        }
    }

    /**
     * After a successful sync it scans the towns again and, for each town whose declare file is
     * not from today, starts one declare download and one inspect download; towns with no declare
     * file are skipped.
     */
    DialogInterface.OnKeyListener onSyncComplete = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            boolean is_success = (keyCode == 1);

            if (is_success) {

                List<DownloadInfo> info_list = DownloadInfo.getAllDownloadInfo(getActivity());
                Date cur_date = new Date();

                for (DownloadInfo info : info_list) {

                    if (info.isExistDeclare) {

                        Date date_time = new Date(info.declareFile.lastModified());
                        if (date_time.getYear() == cur_date.getYear() && date_time.getMonth() == cur_date.getMonth() && date_time.getDate() == cur_date.getDate()) {
                            // 當天資料「暫不」更新
                        }
                        else {
                            // Shown once for each stale town, so several stale towns give several
                            // toasts.
                            Toast.makeText(getActivity(), "同步成功，即將開始下載申報/勘查資料", Toast.LENGTH_SHORT).show();

                            // Download declare files
                            {
                                String declare_url = info.getDeclareDownloadLink();
                                // Each town's declare archive has its own cache path,
                                // <town>_declare.zip. It is unpacked into the folder that holds
                                // the town's existing declare file.
                                String destDir = getActivity().getCacheDir().getAbsolutePath() + "/" + info.TOWN_KEY.toLowerCase() + "_declare.zip";
                                String unzipDir = info.declareFile.getParentFile().getAbsolutePath();

                                DownloadTask declare_download = new DownloadTask(getActivity(), declare_url, destDir, unzipDir, info.TOWN_NAME + "申報資料");
                                declare_download.start();
                            }

                            // Download inspect files
                            {
                                String inspect_url = info.getInspectDownloadLink();
                                // The inspect file is downloaded straight onto its existing path
                                // and the unzip directory is null, unlike the declare archive,
                                // which goes to the cache and is unpacked.
                                String destDir = info.inspectFile.getAbsolutePath();
                                Log.e(TAG, "inspectFile : " + destDir);

                                // Called for the same TOWN_KEY before this town's inspect download
                                // is started.
                                DeclareUploadSqliteHelper.removeInstanceByTownCode(info.TOWN_KEY);

                                DownloadTask inspect_download = new DownloadTask(getActivity(), inspect_url, destDir, null, info.TOWN_NAME + "勘查資料");
                                inspect_download.start();
                            }
                        }
                    }
                }
            }
            else {
                // Any keyCode other than 1 counts as failure, and nothing is downloaded.
                Toast.makeText(getActivity(), "同步失敗，請檢查網路連線", Toast.LENGTH_SHORT).show();
            }

            return false;
        }
    };

    ////////////////////////////////////////////////////////
    //  Button controller

    public View.OnClickListener drawer_btn_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the drawer from the start edge; this class never attaches this listener to any
            // view itself, but it is public so other code can.
            drawerLayout.openDrawer(Gravity.START);
        }
    };

    private View.OnClickListener drawer_item_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Log.i(TAG, "drawer_item_onclick, tag = " + view.getTag());
            // The tag must hold an integer string: values 1 to 10 map to the screens below and any
            // other integer changes nothing, while a null or non-numeric tag throws before the
            // switch.
            switch (Integer.parseInt(view.getTag().toString())) {

                case 1: // 範圍檢索
                    showFragment(FRAG_SECTION_MAIN); break;

                case 2: // 作物申報
                    showFragment(FRAG_CROP_DECLARE_MAIN); break;

                case 3: // 移轉申報
                    showFragment(FRAG_TRANSFER_DECLARE_MAIN); break;

                case 4: // 玉米申報
                    showFragment(FRAG_CORN_DECLARE_MAIN); break;

                case 5: // 申報檢查
                    showFragment(FRAG_INSPECT_MAIN); break;

                case 6: // 簡易勘查
                    showFragment(FRAG_BASIC_INSPECT_MAIN); break;

                case 7: // 補植申報
                    showFragment(FRAG_REPLANT_DECLARE_MAIN); break;

                case 8: // 租賃申報
                    showFragment(FRAG_RENT_DECLARE_MAIN); break;

                case 9: // 農地申報
                    showFragment(FRAG_LAND_DECLARE_MAIN); break;

                case 10: // 移轉補植申報
                    showFragment(FRAG_TRANSFER_REPLANT_DECLARE_MAIN); break;

                default:    // do nothing
                    break;
            }

            // Runs after every branch, the default included, so a tap always closes the drawer.
            drawerLayout.closeDrawer(Gravity.START);
        }
    };
}
