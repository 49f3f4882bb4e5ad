/*
 * Drives an inspection search screen: the user picks a town, section and number through the shared
 * city/town picker, plus a year and a declaration type from two list dialogs. Search builds a
 * DeclareUpload query, runs it against the town's upload database, keeps only rows that have a
 * declarant name, and shows them through InspectArrayAdapter. The toolbar sync button opens a sync
 * dialog whose key event starts a download of the town's inspection file; on success the town's
 * cached database helper is dropped and the search is re-run through the static instance.
 * onCreateView must run first, because it builds every view, dialog and map the listeners use.
 */
package tw.selnevio.mm.declmobile.search.inspect;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.component.ListDialog;
import tw.selnevio.mm.declmobile.component.SyncDialog;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.database.DeclareUpload;
import tw.selnevio.mm.declmobile.database.DeclareUploadSqliteHelper;
import tw.selnevio.mm.declmobile.download.DownloadInfo;
import tw.selnevio.mm.declmobile.download.DownloadTask;
import tw.selnevio.mm.declmobile.search.Controller_CityTownSectionNumber;
import tw.selnevio.mm.declmobile.search.MapButtonAction;
import tw.selnevio.mm.declmobile.search.SearchMainFragment;

public class InspectFragment extends Fragment {
    private static String TAG = "InspectFragment";
    /**
     * Set in onCreateView to the fragment most recently given a view; the static
     * refreshSearchResult reaches the screen only through this field.
     */
    private static InspectFragment instance;
    private Controller_CityTownSectionNumber ctsn;
    private Button button_year ,  button_dcl_type ,  button_search ,  button_clean;
    private ListDialog dialog_year , dialog_dcl_type;
    /**
     * Labels used in list rows, keyed by each record's stored DCL_TYPE; it has key "4", which the
     * type dialog does not offer, because type 4 rows only arrive through a type 2 search.
     */
    TreeMap<String,String> listview_display_dcl_type;
    private String selected_year_key;
    private String selected_dcl_type;
    /**
     * Holds the TOWN_KEY of the download started most recently, read by the completion callback.
     */
    private String downloading_town_key;
    private Map<String,String> YearDataFilter;
    /**
     * Choices for the type dialog; the chosen key becomes selected_dcl_type, and "20" is split
     * into a type and a RES value by the search handler.
     */
    TreeMap<String,String> map_dcl_type;
    /**
     * Mirrors the last non-null filtered search result; refreshSearchResult re-runs the search
     * only when this list is non-empty.
     */
    List<DeclareUpload> data = new ArrayList<>();
    InspectArrayAdapter inspectArrayAdapter;
    private ListView listView;

    public InspectFragment(){}

    /**
     * Re-runs the search by simulating a click, so the same checks and toasts apply; it does
     * nothing before any view was created or when the last search left data empty.
     */
    public static void refreshSearchResult(){
        InspectFragment ins = InspectFragment.instance;
        if(ins != null && ins.data.size() > 0){
            ins.button_search.performClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        View view = inflater.inflate(R.layout.fragment_inspect, container, false);
        // Relies on SearchMainFragment.getInstance() already existing when this view is inflated.
        view.findViewById(R.id.toolbar_imgbtn_drawer).setOnClickListener(SearchMainFragment.getInstance().drawer_btn_onclick);
        view.findViewById(R.id.toolbar_btn_sync).setOnClickListener( this.toolbar_btn_sync_onclick );

        button_year = view.findViewById(R.id.button_select_year);
        button_dcl_type = view.findViewById(R.id.button_select_DCL_TYPE);
        button_search = view.findViewById(R.id.button_search);
        button_clean = view.findViewById(R.id.button_clean);
        button_year.setOnClickListener(button_year_onclick);
        button_dcl_type.setOnClickListener(button_dcl_type_onclick);
        button_search.setOnClickListener(button_search_onclick);
        button_clean.setOnClickListener(button_clean_onclick);

        // The picker controller reads and owns the city, town, section and number fields inside
        // this view; every handler below gets its codes from it.
        ctsn = new Controller_CityTownSectionNumber( getActivity() , view , Controller_CityTownSectionNumber.FilterType.HAS_DATA , false);

        map_dcl_type = new TreeMap<String,String>();
        map_dcl_type.put("1","\u7a3b\u4f5c");
        map_dcl_type.put("2","\u8f49\u5951\u4f5c\u4f11\u8015+\u81ea\u884c\u5fa9\u8015");
        map_dcl_type.put("20","\u8f49\u5951\u4f5c\u4f11\u8015+\u81ea\u884c\u5fa9\u8015(\u521d\u52d8\u4e0d\u5408\u683c)");
        map_dcl_type.put("3","\u7389\u7c73");
        map_dcl_type.put("5","\u79df\u8cc3");

        listview_display_dcl_type = new TreeMap<String,String>();
        listview_display_dcl_type.put("1","\u7a3b\u4f5c");
        listview_display_dcl_type.put("2","\u8f49\u5951\u4f5c\u4f11\u8015");
        listview_display_dcl_type.put("3","\u7389\u7c73");
        listview_display_dcl_type.put("4","\u5fa9\u8015");
        listview_display_dcl_type.put("5","\u79df\u8cc3");

        // Year keys come from MainData.YearData, and the search splits the chosen key into SYY and
        // SPP.
        dialog_year = new ListDialog( getActivity() , MainData.YearData,"");
        dialog_dcl_type = new ListDialog( getActivity() , map_dcl_type,"");
        // ListDialog reports a choice through its key listener; the two handlers below read
        // getSelectedKey() there.
        dialog_year.setOnKeyListener(dialog_year_onkeylistener);
        dialog_dcl_type.setOnKeyListener(dialog_dcl_type_onkeylistener);

        // No adapter is attached here; the first search creates it and the item click listener.
        listView = view.findViewById(R.id.listview_search_results);
        return view;
    }

    private View.OnClickListener toolbar_btn_sync_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The download link is built from both the city and the town code, so both must be
            // chosen before syncing.
            if( ctsn.getCityCode() == null || ctsn.getTownCode() == null ) {
                Toast.makeText(getActivity() , "\u8acb\u5148\u9078\u64c7\u9109\u93ae" , Toast.LENGTH_SHORT).show();
                return ;
            }
            SyncDialog syncDialog = new SyncDialog(getActivity() , SyncDialog.SyncType.Inspect);
            syncDialog.show();
            // The listener is attached after show(); the sync dialog's key event is the only
            // signal that starts the download.
            syncDialog.setOnKeyListener( onSyncEndListener );
        }
    };

    /**
     * Any key code other than 1 is ignored, and returning false leaves the event unconsumed.
     */
    private DialogInterface.OnKeyListener onSyncEndListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // key code 1 from the sync dialog starts the download
            boolean is_success = (keyCode == 1);
            if( is_success ){
                DownloadInfo downloadInfo = new DownloadInfo( getActivity() ,
                        ctsn.getCityCode() , ctsn.getTownCode());
                String inspect_link = downloadInfo.getInspectDownloadLink();
                String inspect_file = downloadInfo.inspectFile.getAbsolutePath();
                // The completion drops this town's cached helper, whichever town is picked by then.
                downloading_town_key = downloadInfo.TOWN_KEY;
                Log.e(TAG , "inspectFile : " + inspect_file);
                // The downloaded file is written to the path of downloadInfo.inspectFile, and the
                // town name plus a fixed suffix is passed as its title.
                DownloadTask dt = new DownloadTask(getActivity() , inspect_link , inspect_file , null,
                        downloadInfo.TOWN_NAME + "\u52d8\u67e5\u8cc7\u6599");
                dt.setOnCompleteLisenter( onCompleteLisenter );
                dt.start();
                Toast.makeText(getActivity() , "\u958b\u59cb\u4e0b\u8f09\u52d8\u67e5\u8cc7\u6599" , Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    };

    /**
     * Toasts and the refresh are posted with runOnUiThread, so they run on the main thread
     * whichever thread reports completion.
     */
    DownloadTask.OnCompleteLisenter onCompleteLisenter = new DownloadTask.OnCompleteLisenter() {
        @Override
        public void OnComplete(boolean Complete) {
            // Without the screen's activity only the stale helper is dropped.
            if( getActivity() == null ) {
                if( Complete )
                    DeclareUploadSqliteHelper.removeInstanceByTownCode( downloading_town_key );
                return;
            }
            if( Complete ) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity() , "\u4e0b\u8f09\u5b8c\u6210" , Toast.LENGTH_SHORT).show();
                        // The helper is removed before the refresh, so the re-run search asks
                        // getInstance for this town only after the removal.
                        DeclareUploadSqliteHelper.removeInstanceByTownCode( downloading_town_key );
                        // Because refreshSearchResult needs a non-empty data list, a finished
                        // download does not fill a list that had no earlier results.
                        refreshSearchResult();
                    }
                });
            }else{
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity() , "\u4e0b\u8f09\u5931\u6557" , Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    private View.OnClickListener button_year_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            YearDataFilter=null;
            dialog_year.show();
        }
    };


    private View.OnClickListener button_dcl_type_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog_dcl_type.show();
        }
    };

    private View.OnClickListener button_search_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays null when no helper exists for the town, which the later steps treat as "no
            // results".
            List<DeclareUpload> list = null;
            DeclareUpload qCondition = new DeclareUpload();
            if( ctsn.getTownCode() != null ){
                qCondition.EID = ctsn.getTownCode() + "0";
            }else{
                Toast.makeText(getActivity() , "\u8acb\u9078\u64c7\u7e23\u5e02\u9109\u93ae" , Toast.LENGTH_SHORT).show();
                return ;
            }

            // Checks run in order town, section, year; the declaration type is optional, and
            // leaving it unset searches every type.
            if( ctsn.getSectionCode() == null ){
                Toast.makeText(getActivity() , "\u8acb\u9078\u64c7\u5730\u6bb5" , Toast.LENGTH_SHORT).show();
                return ;
            }else if( selected_year_key == null ){
                Toast.makeText(getActivity() , "\u8acb\u9078\u64c7\u5e74\u671f" , Toast.LENGTH_SHORT).show();
                return ;
            }
            qCondition.DCL_LNDNO123 = (ctsn.getSectionCode() == null ? "": ctsn.getSectionCode());
            qCondition.DCL_LNDNO4 = ctsn.getNumber();
            // Only a 4-character year key sets SYY and SPP, its first three characters and its
            // last, so "1121" becomes "112" and "1". Keys of any other length search all periods.
            if( selected_year_key != null && selected_year_key.length() == 4 ) {
                qCondition.SYY = selected_year_key.substring(0 , 3);
                qCondition.SPP = selected_year_key.substring(3);
            }
            if( selected_dcl_type != null ){
                // "20" searches type 2 records with RES 3
                if( selected_dcl_type.equals("20") ){
                    qCondition.DCL_TYPE = "2";
                    qCondition.RES = "3";
                }else
                    qCondition.DCL_TYPE = selected_dcl_type;
            }
                // The helper is looked up per town code; a null helper skips the query entirely.
                DeclareUploadSqliteHelper dbUpload = DeclareUploadSqliteHelper.getInstance( getActivity() ,
                        ctsn.getTownCode() , null);
            if( dbUpload != null ){
                list = dbUpload.getUploadData( qCondition );
            }
            // type 2 results also include type 4 records
            if( list != null && qCondition.DCL_TYPE != null && qCondition.DCL_TYPE.equals("2") ) {
                qCondition.DCL_TYPE = "4";
                list.addAll(dbUpload.getUploadData( qCondition ));
            }
            Log.e(TAG , "size = " + (list == null ? 0 : list.size()));

            if(list!=null){
                // drop records without any declarant name
                List<DeclareUpload> listCheck = new ArrayList<>();
                for (DeclareUpload d : list){
                    Log.e(TAG , "d.DCL_DCLNAM2=" + d.DCL_DCLNAM2);
                    Log.e(TAG , "d.DCL_DCLNAM5=" + d.DCL_DCLNAM5);
                    Log.e(TAG , "d.DCL_DCLNAM6=" + d.DCL_DCLNAM6);
                    // A row is kept if any of the six name fields is non-null; an empty string
                    // still counts as a name.
                    if (  d.DCL_DCLNAM1 != null || d.DCL_DCLNAM2 != null || d.DCL_DCLNAM3 != null || d.DCL_DCLNAM4 != null ||d.DCL_DCLNAM5 != null||d.DCL_DCLNAM6 != null)
                        listCheck.add(d);
                }
                list = listCheck;
            }

            if(list!=null){
                // When list is null, data keeps the previous results, so a later refresh can still
                // fire.
                data.clear();
                data.addAll(list);
            }

            // The adapter and item click listener are created once, on the first search, and
            // reused afterwards.
            if( inspectArrayAdapter == null ){
                inspectArrayAdapter = new InspectArrayAdapter(getActivity() , 0);
                listView.setAdapter(inspectArrayAdapter);
                listView.setOnItemClickListener(onItemClickListener);
            }
            // A null or empty result clears the rows and shows a toast instead of leaving old rows
            // visible.
            if(list!=null && list.size()>0){
                inspectArrayAdapter.clear();
                inspectArrayAdapter.addAll( list );
            }else{
                inspectArrayAdapter.clear();
                Toast.makeText( getActivity() , "\u7121\u7b26\u5408\u689d\u4ef6\u8cc7\u6599" , Toast.LENGTH_SHORT).show();
            }


        }
    };

    /**
     * Raw ArrayAdapter of DeclareUpload rows; the resource id 0 is never inflated because getView
     * inflates its own row layout.
     */
    public class InspectArrayAdapter extends ArrayAdapter{
        /**
         * Formats only month and day; the year is computed separately as a Minguo year in the time
         * text.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public InspectArrayAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {
            // Recycled rows are reused as-is, and every field below is overwritten, so no stale
            // values carry over.
            if (convertView == null)
                convertView = getActivity().getLayoutInflater().inflate(R.layout.search_inspect_listview_item,  parent, false);
            //get data
            DeclareUpload entity = (DeclareUpload)getItem(position);
            Date createtime = null;
            try {
                // If parsing fails, createtime stays null and the time line shows the stored text.
                // CREATETIME is expected in "yyyy-MM-dd HH:mm:ss" form.
                createtime = dateFormat.parse(entity.CREATETIME);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String sectionName;
            // The outer SectionData key is the first three characters of DCL_LNDNO when it is
            // present, else of DCL_LNDNO123, and the inner key is always DCL_LNDNO123; for example
            // an empty DCL_LNDNO and DCL_LNDNO123 "1234" look up outer "123" and inner "1234", and
            // both entries must exist.
            if(entity.DCL_LNDNO == null|| entity.DCL_LNDNO.length() <= 0)
                sectionName=MainData.SectionData.get(entity.DCL_LNDNO123.substring(0,3)).get(entity.DCL_LNDNO123);
            else
                sectionName = MainData.SectionData.get(entity.DCL_LNDNO.substring(0, 3)).get(entity.DCL_LNDNO123);

            // Without chgcd, the name is the first non-null of fields 1 to 5; with chgcd, the
            // first non-null of fields 1, 3, 5 and 6.
            String NAM = entity.DCL_DCLNAM1;
            if(entity.chgcd == null || entity.chgcd.isEmpty())
            {
                if(NAM==null)   NAM=entity.DCL_DCLNAM2;
                if(NAM==null)   NAM=entity.DCL_DCLNAM3;
                if(NAM==null)   NAM=entity.DCL_DCLNAM4;
                if(NAM==null)   NAM=entity.DCL_DCLNAM5;
            }
            else
            {
                if (NAM == null)   NAM = entity.DCL_DCLNAM3;
                if (NAM == null)   NAM = entity.DCL_DCLNAM5;
                if (NAM == null)   NAM = entity.DCL_DCLNAM6;
            }
            // Each comma becomes a line break plus "(" and one ")" is appended, so "A,B" shows as
            // "A" over "(B)", and "A,B,C" shows as "A", "(B", "(C)".
            if( NAM != null && NAM.indexOf(",") >= 0 )
                NAM = NAM.replace("," , "\n(") + ")";
            // The sync icon shows plus_red for a null SERIAL_NO, dot_red for "-1" and dot_green
            // for any other value.
            int img = (entity.SERIAL_NO == null) ? R.drawable.plus_red :
                    ( (entity.SERIAL_NO.equals("-1"))?R.drawable.dot_red:R.drawable.dot_green );
            //map to view
            ((TextView)convertView.findViewById(R.id.textView_name) ).setText( NAM );
            ((TextView)convertView.findViewById(R.id.textView_land) ).setText( sectionName + "\n" + entity.DCL_LNDNO4);
            ((TextView)convertView.findViewById(R.id.textView_DCL_TYPE) ).setText(listview_display_dcl_type.get(entity.DCL_TYPE));
            // Minguo year: years since 1900 minus 11
            ((TextView)convertView.findViewById(R.id.textView_time) ).setText( createtime == null ? entity.CREATETIME : (createtime.getYear()-11) + "\n" + sdf.format(createtime));
            ((ImageView)convertView.findViewById(R.id.imageView_sync) ).setImageResource(img);

            ImageButton map_btn = convertView.findViewById(R.id.imageButton_map);
            // The tag carries section code, land number and SYY+SPP, for example "112" and "1"
            // give "1121", the same shape as a year key; map_button_onclick reads it back by
            // index.
            map_btn.setTag(new String[]{entity.DCL_LNDNO123,entity.DCL_LNDNO4,entity.SYY+entity.SPP});
            map_btn.setOnClickListener(map_button_onclick);
            return convertView;
        }
    }


    private View.OnClickListener button_clean_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Resets the picker, both labels and the year and type selections, but leaves the
            // result list and data untouched.
            ctsn.clean();
            button_year.setText( getResources().getText(R.string.button_default_must) );
            button_dcl_type.setText( "\u8acb\u9078\u64c7" );
            selected_year_key = null;
            selected_dcl_type = null;
        }
    };

    private DialogInterface.OnKeyListener dialog_year_onkeylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
            ListDialog dialog = (ListDialog)dialogInterface;
            // The chosen key drives the search, while the button shows its label from YearData.
            selected_year_key = dialog.getSelectedKey();
            button_year.setText( MainData.YearData.get(selected_year_key));
            return false;
        }
    };

    private DialogInterface.OnKeyListener dialog_dcl_type_onkeylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
            ListDialog dialog = (ListDialog)dialogInterface;
            // The button shows the dialog's label, so choosing "20" shows its own entry even
            // though the search sends DCL_TYPE "2".
            selected_dcl_type = dialog.getSelectedKey();
            button_dcl_type.setText(map_dcl_type.get(selected_dcl_type));
            return false;
        }
    };

    private View.OnClickListener map_button_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads back the three-string array set in getView: section, land number and
            // year-period.
            String[] tag = (String[])view.getTag();
            MapButtonAction mapButtonAction=new MapButtonAction(getActivity(),tag[0],tag[1],tag[2]);
            // One dialog offers three actions, each handled by a listener of the same
            // MapButtonAction built from this row's tag.
            AlertDialog dialog  = new AlertDialog.Builder(getActivity())
                    .setTitle("\u8acb\u9078\u64c7\u52d5\u4f5c").setNeutralButton("\u5b9a\u4f4d",mapButtonAction.onMapClick)
                    .setNegativeButton("\u8ecc\u8de1",mapButtonAction.onRecordRouteClick)
                    .setPositiveButton("\u5c0e\u822a",mapButtonAction.onNaviClick).create();
            dialog.show();
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.w(TAG , "onItemClick, " + position);
            // Sends the tapped record, its class name and the "EDIT" mode in a Bundle to
            // SearchMainFragment, which shows the "FRAG_ADD_INSPECT" screen; the local Bundle
            // named data hides the field of the same name.
            DeclareUpload item = (DeclareUpload) inspectArrayAdapter.getItem(position);
            Bundle data = new Bundle();
            data.putSerializable("DATA", item);
            data.putString("CLASS", DeclareUpload.class.getName());
            data.putString("TYPE", "EDIT");
            SearchMainFragment.getInstance().showFragment("FRAG_ADD_INSPECT", data);
            Log.w(TAG , "onItemClick end");
        }
    };
}
