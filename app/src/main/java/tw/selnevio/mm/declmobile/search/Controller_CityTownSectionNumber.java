/*
 * Drives a location picker in which the city, town and section buttons each open a list dialog and
 * a text field holds a land number. Selections chain city → town → section: picking a city clears
 * town and section, and picking a town clears section, so a stored key never belongs to a stale
 * parent. Constructor flags decide what each dialog lists. allData lists everything in MainData;
 * otherwise only downloaded towns are listed, and a FilterType can narrow sections through the
 * town's database. Account permission locks the city or town at construction and decides what
 * clean() resets.
 */
package tw.selnevio.mm.declmobile.search;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.component.ListDialog;
import tw.selnevio.mm.declmobile.data.AccountPermission;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.database.DeclaresSqliteHelper;
import tw.selnevio.mm.declmobile.download.DownloadInfo;

public class Controller_CityTownSectionNumber
{
    private static final String TAG = "Controller_CityTownSectionNumber";

    // 縣市區段法號碼篩選的資訊
    private String selected_city_key, selected_town_key, selected_section_key;
    /**
     * Used for toasts, string resources, DownloadInfo and the database helper, so it must stay
     * valid while the buttons can be clicked.
     */
    private Context mContext;

    // 存放所有UI元件
    Button button_city, button_town, button_section;
    EditText editText_location_number;

    /**
     * These three names are passed to each ListDialog and matched against ListDialog.NAME in
     * dialog_onkeylistener to tell which dialog produced a selection.
     */
    private final String DIALOG_CITY = "DIALOG_CITY";
    private final String DIALOG_TOWN = "DIALOG_TOWN";
    private final String DIALOG_SCETION = "DIALOG_SCETION";

    private ListDialog dialog_city, dialog_town, dialog_section;

    /**
     * Each value selects one DeclaresSqliteHelper section query in button_section_onclick; a null
     * filterType skips the database and lists every section of the town from MainData.SectionData.
     */
    public  enum FilterType{
        CROP,
        TRANSFER,
        CORN,
        REPLANT,
        TRANSFER_REPLANT,
        RENT,
        HAS_DATA
    }
    private FilterType filterType = null;
    /**
     * When true, the section button's default text is the "free" string and section lists gain an
     * extra entry with an empty key, which setSectionCode shows as that same label.
     */
    private boolean isSectionFree = false;
    /**
     * Switches the download check from declare/inspect data to the land map: towns and sections
     * are offered only where DownloadInfo.isExistLand is set.
     */
    private boolean isBasicInspect = false;
    /**
     * Skips every download check and lists all cities, towns and sections from MainData.
     */
    private boolean allData = false;

    public Controller_CityTownSectionNumber(Context context, View view, FilterType filterType)
    {
        this(context, view);

        this.filterType = filterType;
    }

    /**
     * The flags are assigned before setButtonDefault because it reads isSectionFree; the base
     * constructor never sets the section label, so without this call the button keeps its layout
     * text.
     */
    public Controller_CityTownSectionNumber(Context context, View view, FilterType filterType, boolean sectionFree)
    {
        this(context, view);

        this.filterType = filterType;
        this.isSectionFree = sectionFree;
        setButtonDefault(button_section);
    }

    public Controller_CityTownSectionNumber(Context context, View view, boolean sectionFree, boolean basicInspect)
    {
        this(context, view);

        this.isSectionFree = sectionFree;
        this.isBasicInspect = basicInspect;
        setButtonDefault(button_section);
    }

    /**
     * City and town are re-enabled after the base constructor because checkPermission may have
     * disabled them, and in allData mode every entry stays selectable.
     */
    public Controller_CityTownSectionNumber(Context context, View view, boolean all)
    {
        this(context, view);
        this.allData = all;  // 未下載資料列出
        setButtonDefault(button_section);
        button_city.setEnabled(true);
        button_town.setEnabled(true);
    }

    /**
     * Controller 初始化。
     * <p>
     *      設置UI元件、
     *      設置dialog class、
     *      設置Listener、
     *      設置UI元件的Listener
     *</p>
     *
     **/
    public Controller_CityTownSectionNumber(Context context, View view)
    {
        // The buttons must be found before the listeners and checkPermission run, since both
        // dereference them; a layout without these ids fails here.
        mContext = context;

        // 取得UI元件
        button_city       = (Button) view.findViewById(R.id.button_select_city);
        button_town       = (Button) view.findViewById(R.id.button_select_town);
        button_section    = (Button) view.findViewById(R.id.button_select_section);
        editText_location_number = (EditText) view.findViewById(R.id.editText_location_number);

        // 建立UI元件的Listener
        button_city.setOnClickListener(button_city_onclick);
        button_town.setOnClickListener(button_town_onclick);
        button_section.setOnClickListener(button_section_onclick);

        // 取得ListDialog實體
        dialog_city = new ListDialog(context, MainData.CityData, DIALOG_CITY);
        // Town and section dialogs start empty; their entries are filled by updateData on each
        // click, since they depend on the current city or town.
        dialog_town = new ListDialog(context, DIALOG_TOWN);
        dialog_section = new ListDialog(context, DIALOG_SCETION);

        // 建立ListDialog的Listener
        dialog_city.setOnKeyListener(dialog_onkeylistener);
        dialog_town.setOnKeyListener(dialog_onkeylistener);
        dialog_section.setOnKeyListener(dialog_onkeylistener);

        // Runs last because it writes button text and selected keys, which need the buttons and
        // the city data in place.
        checkPermission();
    }

    /**
     * 在帳號權限不同時，更改UI狀態
     */
    private void checkPermission(){
        // For CITY accounts the city is fixed to the account's city code. For TOWN accounts the
        // city key is the first character of eid and the town key its first three, e.g. an eid
        // beginning "ABC" gives city "A" and town "ABC". Other permissions leave both open.
        switch (AccountPermission.getPermission()){
            case CITY:
                button_city.setEnabled(false);
                selected_city_key = AccountPermission.getAccountInfo().city_code;
                button_city.setText(MainData.CityData.get(selected_city_key));
                break;
            case TOWN:
                button_city.setEnabled(false);
                // A basic TOWN account may still pick another town within its locked city; other
                // TOWN accounts cannot.
                if (AccountPermission.isBasicAccount())
                    button_town.setEnabled(true);
                else
                    button_town.setEnabled(false);
                selected_city_key = AccountPermission.getAccountInfo().eid.substring(0, 1);
                button_city.setText(MainData.CityData.get(selected_city_key));
                selected_town_key = AccountPermission.getAccountInfo().eid.substring(0, 3);
                button_town.setText(MainData.TownData.get(selected_city_key).get(selected_town_key));
                break;
        }
    }

    /**
     * @return 此Controller所選的縣市代碼
     */
    public String getCityCode()
    {
        return selected_city_key;
    }

    /**
     * @return 此Controller所選的鄉鎮代碼
     */
    public String getTownCode()
    {
        return selected_town_key;
    }

    /**
     * @return 此Controller所選的區段代碼
     */
    public String getSectionCode()
    {
        return selected_section_key;
    }


    /**
     * 設定縣市Button顯示的縣市名稱
     */
    public void setCityCode(String selected_city_key)
    {
        // Town and section are reset because their keys are only meaningful under the previous
        // city; the number field is left as it is.
        this.selected_city_key = selected_city_key;
        button_city.setText(MainData.CityData.get(this.selected_city_key));
        setButtonDefault(button_town);
        setButtonDefault(button_section);
        selected_town_key = null;
        selected_section_key = null;
    }

    /**
     * 設定鄉鎮Button顯示的鄉鎮名稱
     */
    public void setTownCode(String selected_town_key)
    {
        this.selected_town_key = selected_town_key;
        // Looks the name up under the current city, so a city must already be selected or the
        // TownData lookup yields null.
        button_town.setText(MainData.TownData.get(selected_city_key).get(this.selected_town_key));
        setButtonDefault(button_section);
        selected_section_key = null;
    }

    /**
     * 設定區段按鈕代碼與地號區段、小段的名稱。
     */
    public void setSectionCode(String selected_section_key)
    {
        // The key must not be null, since equals is called on it; an empty key is the "free" entry
        // added when isSectionFree is set.
        this.selected_section_key = selected_section_key;
        if(!selected_section_key.equals(""))
            button_section.setText(MainData.AllSectionData.get(this.selected_section_key));
        else
            button_section.setText(mContext.getString(R.string.button_default_free));
    }

    /**
     * 設定地號EditText顯示的地號
     */
    public void setNumber(String number)
    {
        editText_location_number.setText(number);
    }

    /**
     * 將地號EditText所含的地號(含-)補零格式化
     * @return 回傳格式化過的地號
     */
    public String getNumber()
    {
        // Pads numbers to four digits: "12-3" becomes "00120003", "7" becomes "0007". Input with
        // more than one dash, non-numeric parts, or more than four digits and no dash is returned
        // unchanged, as is an empty field.
        String number = editText_location_number.getText().toString();

        if(number.contains("-")){
            String[] numbers = number.split("-");
            if(numbers.length == 2
                    && isInt(numbers[0])
                    && isInt(numbers[1]))
            {
                number = String.format("%04d", Integer.parseInt(numbers[0])) + String.format("%04d", Integer.parseInt(numbers[1]));
            }
        }
        else if(number.length() <= 4 && number.length() > 0 && isInt(number))
            number = String.format("%04d", Integer.parseInt(number));

        return number;
    }

    /**
     * Any parse failure, including values beyond int range, returns false rather than throwing.
     */
    private boolean isInt(String number)
    {
        try
        {
            Integer.parseInt(number);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * 點選縣市按鈕行為。
     * <p> 縣市按鈕 點選後顯示ListDialog，
     * 當用戶選擇好後，setOnKeyListener會被呼叫。</p>
     */
    View.OnClickListener button_city_onclick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // The TreeMap sorts cities by key and merges duplicates, so a city with several
            // downloaded towns is listed once. With nothing downloaded the user gets a toast and
            // the dialog is not shown.
            List<DownloadInfo> downloadInfos = DownloadInfo.getAllDownloadInfo(mContext);
            Map<String, String> cityData = new TreeMap<>();
            if (!allData) {
                for (DownloadInfo info : downloadInfos) {
                    cityData.put(info.CITY_KEY, MainData.CityData.get(info.CITY_KEY));
                }
                if(cityData.size() == 0){
                    Toast.makeText(mContext,"請先下載資料", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                cityData = MainData.CityData;
            }
            dialog_city.updateData(cityData);
            dialog_city.show();
        }
    };

    /**
     * 點選鄉鎮按鈕行為。
     * <p> 鄉鎮按鈕 點選後顯示ListDialog，
     * 當用戶選擇好後，setOnKeyListener會被呼叫。</p>
     */
    View.OnClickListener button_town_onclick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            if(selected_city_key != null){

                // Each candidate town is checked separately; the city passed to DownloadInfo is
                // the first character of the town code, matching the key layout used in
                // checkPermission.
                Map<String, String> townDataSelectedByCity = MainData.TownData.get(selected_city_key);
                Map<String, String> townData = new TreeMap<>();
                if (!allData) {
                    for (String townCode : townDataSelectedByCity.keySet()) {
                        DownloadInfo info = new DownloadInfo(mContext, "" + townCode.charAt(0), townCode);
                        if (!isBasicInspect && info.isExistDeclare){
                            townData.put(townCode, townDataSelectedByCity.get(townCode));
                        }else if (isBasicInspect && info.isExistLand){
                            townData.put(townCode, townDataSelectedByCity.get(townCode));
                        }
                    }

                    // An empty result aborts with a message that depends on which download the
                    // mode needs.
                    if(townData.size() == 0){
                        if (!isBasicInspect)
                            Toast.makeText(mContext,"請先下載勘查資料", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(mContext,"請先下載地籍圖", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    townData = townDataSelectedByCity;
                }
                dialog_town.updateData(townData);
                dialog_town.show();
            }else{
                Toast.makeText(mContext,"請先選擇縣市", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 點選區段按鈕行為。
     * <p> 區段按鈕 點選後顯示ListDialog，
     * 當用戶選擇好後，setOnKeyListener 會被呼叫。</p>
     */
    View.OnClickListener button_section_onclick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v){

            if(selected_city_key != null && selected_town_key != null){
                TreeMap table = null;
                if (allData){
                    // The town's section map is cloned so the optional free entry does not get
                    // added to the shared MainData.SectionData.
                    table = (TreeMap) ((TreeMap) MainData.SectionData.get(selected_town_key)).clone();

                    if (isSectionFree)
                        table.put("", mContext.getString(R.string.button_default_free));
                    dialog_section.updateData(table);
                    dialog_section.show();
                }else{
                    // Outside basic inspection, both declare and inspect data must be downloaded
                    // for this town before any section is offered.
                    DownloadInfo info = new DownloadInfo(mContext, selected_city_key, selected_town_key);
                    if (!isBasicInspect) {
                        if (!info.isExistDeclare || !info.isExistInspect) {
                            Toast.makeText(mContext, "請先下載勘查資料", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        if (!info.isExistLand) {
                            Toast.makeText(mContext, "請先下地籍圖", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    if (filterType == null) {
                        table = (TreeMap) ((TreeMap) MainData.SectionData.get(selected_town_key)).clone();

                        if (isSectionFree)
                            table.put("", mContext.getString(R.string.button_default_free));
                        dialog_section.updateData(table);
                        dialog_section.show();
                    } else {
                        Map<String, String> mSectionData = MainData.AllSectionData;
                        Map<String, String> showSectionData = new LinkedHashMap<>(); // 需保留加入順序（本鄉鎮的區段在前），所以使用 LinkedHashMap
                        // The helper is opened per town, so each town has its own database; a null
                        // helper aborts before any query runs.
                        DeclaresSqliteHelper sqliteHelper = DeclaresSqliteHelper.getInstance(mContext, selected_town_key);
                        List<String> sectionIds = null;
                        if (sqliteHelper == null) {
                            Toast.makeText(mContext, "資料庫異常，請重新下載資料。", Toast.LENGTH_LONG).show();
                            return;
                        }
                        switch (filterType) {
                            case RENT:
                                sectionIds = sqliteHelper.getRentSections(selected_town_key);
                                break;
                            case CROP:
                                sectionIds = sqliteHelper.getCropSections(selected_town_key);
                                break;
                            case CORN:
                                sectionIds = sqliteHelper.getCornSections(selected_town_key);
                                break;
                            case REPLANT:
                                sectionIds = sqliteHelper.getReplantSections(selected_town_key);
                                break;
                            case TRANSFER:
                                sectionIds = sqliteHelper.getTransferSections(selected_town_key);
                                break;
                            case TRANSFER_REPLANT:
                                sectionIds = sqliteHelper.getTransferReplantSections(selected_town_key);
                                break;
                            case HAS_DATA:
                                sectionIds = sqliteHelper.getAllSections(selected_town_key);
                                Log.d("Controller_CityTownSectionNumber", "HAS_DATA: section number = " + sectionIds.size());
                                break;
                        }

                        // Two passes give sections whose id starts with the town key first and the
                        // other sections after, each group in the order the query returned them;
                        // names come from AllSectionData.
                        for (String sectionId : sectionIds) {
                            if (sectionId.startsWith(selected_town_key)) {
                                showSectionData.put(sectionId, mSectionData.get(sectionId));
                            }
                        }
                        for (String sectionId : sectionIds) {
                            if (!sectionId.startsWith(selected_town_key)) {
                                showSectionData.put(sectionId, mSectionData.get(sectionId));
                            }
                        }

                        if (showSectionData.size() >= 0) {
                            dialog_section.updateData(showSectionData);
                            dialog_section.show();
                        } else {
                            Toast.makeText(mContext, "無資料", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }else{
                Toast.makeText(mContext,"請先選擇縣市鄉鎮", Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Serves as the selection callback: on each key event from a dialog it reads that dialog's
     * selected key and passes it to the matching setter, which also resets the lower levels.
     * Returning false leaves the event to the dialog's own key handling.
     */
    DialogInterface.OnKeyListener dialog_onkeylistener = new DialogInterface.OnKeyListener()
    {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
        {
            ListDialog caller = (ListDialog) dialogInterface;
            switch (caller.NAME)
            {
                case DIALOG_CITY:

                    // Set Selected city code
                    setCityCode(caller.getSelectedKey());
                    break;

                case DIALOG_TOWN:
                    setTownCode(caller.getSelectedKey());
                    break;

                case DIALOG_SCETION:
                    setSectionCode(caller.getSelectedKey());
                    break;
            }
            return false;
        }
    };

    /**
     * 清空選擇項。
     * <p>根據登入帳號權限，重置UI狀態及清空所選資料。</p>
     * */
    public void clean(){

        // Each branch clears only what the account may change: CITY keeps the city, TOWN keeps
        // city and town, FREE clears all three. Every branch empties the number field; other
        // permissions change nothing.
        switch (AccountPermission.getPermission()){
            case CITY:
                selected_town_key = null;
                selected_section_key = null;
                editText_location_number.setText("");
                setButtonDefault(button_town);
                setButtonDefault(button_section);
                break;
            case TOWN:
                selected_section_key = null;
                editText_location_number.setText("");
                setButtonDefault(button_section);
                break;
            case FREE:
                selected_town_key = null;
                selected_city_key = null;
                selected_section_key = null;
                editText_location_number.setText("");
                setButtonDefault(button_city);
                setButtonDefault(button_town);
                setButtonDefault(button_section);
                break;
        }
    }

    /**
     * 設置Button預設語句
     * @param button  Button
     */
    private void setButtonDefault(Button button) {
        // The "must" label is used everywhere unless section is optional, in which case only the
        // section button gets the "free" label.
        if (!isSectionFree)
            button.setText(mContext.getString(R.string.button_default_must));
        else {
            if (button.equals(button_section))
                button.setText(mContext.getString(R.string.button_default_free));
            else
                button.setText(mContext.getString(R.string.button_default_must));
        }
    }


}
