/*
 * Holds the app-wide lookup tables as static maps, with codes as keys and display text as values.
 * The static initializer runs when the class is first used. It fills the date-dependent period
 * menus and the fixed result-code tables, and it creates the photo folder. loadMainSqlite must
 * then run before convertSectionToChinese or getCrop_O_GroupData is called, because those read the
 * city, section and crop-group maps that it fills from the main database. Section and town codes
 * follow one shared prefix rule: the first character is the city code and the first three
 * characters are the town code.
 */
package tw.selnevio.mm.declmobile.data;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import tw.selnevio.mm.declmobile.database.MainSqliteHelper;

public class MainData {
    private static final String TAG = "MainData";

    public static final String SERVER_DOMAIN = "https://srice.afa.gov.tw";
    public static Map<String, String> CityData; // 縣市代碼對照
    public static Map<String, Map<String, String>> TownData; // 鄉鎮區代碼對照
    public static Map<String, Map<String, String>> SectionData; // 地段代碼對照
    public static Map<String, String> AllSectionData;
    public static Map<String, String> InverseSectionData; // 地段名稱轉換代碼
    /**
     * Each period menu built with reverseOrder lists its newest key first, and the "" (any) entry
     * sorts last.
     */
    public static Map<String, String> YearData = new TreeMap<>(Collections.reverseOrder()); // 期別選單
    public static Map<String, String> TransferYearData; // 移轉期別選單
    public static Map<String, String> MapYearData; // 舊官圖期別選單
    public static Map<String, String> WholeYearData; // 整筆重查選保期別選單
    public static Map<String, String> CropData; // 作物代碼對照
    public static Map<String, Map<String, String>> CropGroupData; // 作物群組對照
    public static Map<String, String> CropGroupMapping;
    public static Map<String, String> RehabilitationGroupNames;
    public static Map<String, Map<String, String>> RehabilitationGroupData;
    public static Map<String, String> RehabilitationNumberGroupMapping;
    public static Map<String, Map<String, String>> ResStatusData;
    public static Map<String, Map<String, String>> ResRuleData;
    public static Map<String, List<String>> Crop_O_Group_YearCity;
    public static String DATABASE_FOLDER;
    public static String PHOTO_FOLDER;

    public static Map<String, String> RICE_RES; // 水稻合格判定
    public static Map<String, String> SAFETY_CHECK; // 安全檢查判定
    public static Map<String, String> RES; // 合格判定
    public static Map<String, String> RES_CORN; // 轉作玉米合格判定
    public static Map<String, String> RICE_RES_DCP; // 水稻查員結果
    public static Map<String, String> RES_DCP; // 轉作查員結果
    public static Map<String, String> RES_DCP_002; // 轉作查員結果(policy002)
    public static Map<String, String> CRF_RES; // 復耕合格判定
    public static Map<String, String> RENT_PASS;
    public static Map<String, String> RENT_PASS_001;

    /**
     * Takes the city name from the section's first character and the section name from the town
     * map under its first three characters. If the section has no name, the raw code is appended
     * after the city name instead.
     */
    public static String convertSectionToChinese(String Section) {
        // 轉換地段代碼至中文
        String Result = "";
        String CityName = CityData.get(Section.substring(0, 1));
        String TownName = SectionData.get(Section.substring(0, 3)).get(Section);

        Result += CityName;
        Result += (TownName != null) ? TownName : Section;
        return Result;
    }

    /**
     * Rebuilds every database-backed map from scratch, so calling it again replaces the earlier
     * contents rather than merging into them.
     */
    public static void loadMainSqlite(Context context){
        // 將Sqlite主要Table填入變數中
        Log.w(TAG, "loadMainSqlite start");
        MainSqliteHelper helper = new MainSqliteHelper(context);
        CityData = helper.getCityData();
        TownData = new TreeMap<>();
        SectionData = new TreeMap<>();
        AllSectionData = new TreeMap<>();
        // Creates an empty town map for each known city first, so that only towns whose city
        // exists get placed below.
        for (String City : CityData.keySet()) {
            TownData.put(City, new TreeMap<String, String>());
        }
        Map<String, String> TownQueryData = helper.getTownData();
        for (String Town : TownQueryData.keySet()) {
            // A town whose first character is not a loaded city is dropped, and it also gets no
            // section map.
            String City = Town.substring(0, 1);
            if(TownData.get(City)!=null){
                TownData.get(City).put(Town, TownQueryData.get(Town));
                SectionData.put(Town, new TreeMap<String, String>());
            }
        }
        Map<String, String> SectionQueryData = helper.getSectionData();
        InverseSectionData = new HashMap<>();
        for (String Section : SectionQueryData.keySet()) {
            String Town = Section.substring(0, 3);
            // A section whose town was not loaded triggers a warning toast. It is still added to
            // the two flat maps below.
            if(SectionData.get(Town)!=null){
                SectionData.get(Town).put(Section, SectionQueryData.get(Section));
            } else {
                Toast.makeText(context, "地段代碼: " + Section + " 異常", Toast.LENGTH_LONG).show();
            }
            // The name is the key here, so if two sections share a name, the one iterated later
            // wins.
            InverseSectionData.put(SectionQueryData.get(Section), Section);
            AllSectionData.put(Section, SectionQueryData.get(Section));
        }
        // The towns of city "L" are also listed under "B", and those of "R" under "D". Each copy
        // happens only when the source city has a town map.
        if (TownData.get("L") != null ) {
            TownData.get("B").putAll(TownData.get("L"));
        }
        if (TownData.get("R") != null) {
            TownData.get("D").putAll(TownData.get("R"));
        }

        CropData = helper.getCropData();
        CropGroupData = helper.getCropGroupData();
        CropGroupMapping = helper.getCropGropMapping();
        // If this query fails, the error is only logged and the field keeps its previous value. It
        // stays null on a first load, and getCrop_O_GroupData then falls back to the plain "O"
        // group.
        try {
            Crop_O_Group_YearCity = helper.getCrop_O_Group_YearCity();
        } catch (Exception e){
            Log.e(TAG, "initial_setting table error");
        }

        RehabilitationGroupNames = helper.getRehabilitationGroup();
        RehabilitationGroupData = helper.getRehabilitationGroupData();
        RehabilitationNumberGroupMapping = helper.getRehabilitationNumberGroupMapping();
        ResStatusData = helper.getResStatus();
        ResRuleData = helper.getResRule();
        helper.close();
        Log.w(TAG, "loadMainSqlite end");
    }

    /**
     * Queries the given transfer period first. Only when that comes back empty does it retry with
     * the period minus one; for example, "113" is retried as "112". The retry may also be empty.
     * TransferYaer must parse as an int.
     */
    public static Map<String, String> getReplantCropList(Context context, String City, String TransferYaer, String Group) {
        MainSqliteHelper helper = new MainSqliteHelper(context);
        Map<String, String> ReplantCropList = helper.getReplantCropList(City, TransferYaer, Group);
        Map<String, String> LastReplantCropList;
        if (ReplantCropList.size() == 0) {
            int intLastYear = Integer.parseInt(TransferYaer) - 1;
            String LastYear = String.valueOf(intLastYear);
            LastReplantCropList = helper.getReplantCropList(City, LastYear, Group);
        } else {
            LastReplantCropList = ReplantCropList;
        }
        helper.close();

        return LastReplantCropList;
    }

    /**
     * Returns the crops of group "O" that are allowed for the year and city key, falling back to
     * the previous year's key.
     */
    public static Map<String, String> getCrop_O_GroupData(String Year, String City) {
        Map<String, String> Crop_O_GroupData;
        if (Crop_O_Group_YearCity == null) {
            // With no year/city table loaded, this returns the shared "O" map itself, not a
            // filtered map.
            Crop_O_GroupData = CropGroupData.get("O");
        } else {
            Crop_O_GroupData = new TreeMap<>();
            // The key is the year followed by the city code. For example, Year "113" and City "A"
            // give "113A", with "112A" as the fallback.
            String YearCityKey = Year + City;
            String LastYearCityKey = String.valueOf(Integer.parseInt(Year) - 1) + City;
            List<String> CropList = null;

            if (Crop_O_Group_YearCity.containsKey(YearCityKey)) {
                CropList = Crop_O_Group_YearCity.get(YearCityKey);
            } else if (Crop_O_Group_YearCity.containsKey(LastYearCityKey)){
                CropList = Crop_O_Group_YearCity.get(LastYearCityKey);
            }

            // Crops missing from group "O" are skipped. When neither key exists, the result is an
            // empty map.
            if (CropList != null) {
                for (String Crop : CropList) {
                    if (CropGroupData.get("O").containsKey(Crop)) {
                        Crop_O_GroupData.put(Crop, CropGroupData.get("O").get(Crop));
                    }
                }
            }
        }
        return Crop_O_GroupData;
    }

    static {
        // The period menus depend on the device date at the moment the class is loaded, so they do
        // not change while the process lives.
        Calendar cal = Calendar.getInstance();

        // Years is the calendar year minus 1911; for example, 2024 gives 113. MonthDay packs the
        // date as month*100+day, so March 15 becomes 315.
        int Years = cal.get(Calendar.YEAR) - 1911;
        int Months = cal.get(Calendar.MONTH) + 1;
        int Days = cal.get(Calendar.DATE);
        int MonthDay = Months * 100 + Days;
        // YearData
        if(Months < 8) {
            YearData.put(String.valueOf(Years - 1) + "2", String.valueOf(Years - 1) + "年/第2期");
            YearData.put(String.valueOf(Years) + "1", String.valueOf(Years) + "年/第1期");
            YearData.put(String.valueOf(Years) + "2", String.valueOf(Years) + "年/第2期");
        } else {
            YearData.put(String.valueOf(Years) + "1", String.valueOf(Years) + "年/第1期");
            YearData.put(String.valueOf(Years) + "2", String.valueOf(Years) + "年/第2期");
            YearData.put(String.valueOf(Years + 1) + "1", String.valueOf(Years + 1) + "年/第1期");
        }
        YearData.put("", "不拘");

        // TransferYearData
        TransferYearData = new TreeMap<>(Collections.reverseOrder());
        // Before March 15, the menu offers both periods of the previous year. Up to August 14, it
        // offers this year's first period and the previous year's second. After that, it offers
        // both periods of this year.
        if(MonthDay < 315) {
            TransferYearData.put(String.valueOf(Years - 1) + "1", String.valueOf(Years - 1) + "年/第1期");
            TransferYearData.put(String.valueOf(Years - 1) + "2", String.valueOf(Years - 1) + "年/第2期");
        } else if (MonthDay >= 315 && MonthDay < 815) {
            TransferYearData.put(String.valueOf(Years) + "1", String.valueOf(Years) + "年/第1期");
            TransferYearData.put(String.valueOf(Years - 1) + "2", String.valueOf(Years - 1) + "年/第2期");
        } else {
            TransferYearData.put(String.valueOf(Years) + "1", String.valueOf(Years) + "年/第1期");
            TransferYearData.put(String.valueOf(Years) + "2", String.valueOf(Years) + "年/第2期");
        }
        TransferYearData.put("", "不拘");

        // MapYearData
        MapYearData = new TreeMap<>(Collections.reverseOrder());
        if(Months < 8) {
            MapYearData.put(String.valueOf(Years - 1) + "2", String.valueOf(Years - 1) + "年/第2期");
            MapYearData.put(String.valueOf(Years) + "1", String.valueOf(Years) + "年/第1期");
            MapYearData.put(String.valueOf(Years) + "2", String.valueOf(Years) + "年/第2期");
        } else {
            MapYearData.put(String.valueOf(Years) + "1", String.valueOf(Years) + "年/第1期");
            MapYearData.put(String.valueOf(Years) + "2", String.valueOf(Years) + "年/第2期");
            MapYearData.put(String.valueOf(Years + 1) + "1", String.valueOf(Years + 1) + "年/第1期");
        }
        MapYearData.put("", "不拘");

        // WholeYearData
        WholeYearData = new TreeMap<>();
        WholeYearData.put(String.valueOf(Years - 1), String.valueOf(Years - 1) + "年");
        WholeYearData.put(String.valueOf(Years), String.valueOf(Years) + "年");
        WholeYearData.put("", "不拘");

        // RICE_RES
        RICE_RES = new TreeMap<>();
        RICE_RES.put("6", "合格");
        RICE_RES.put("7", "不合格");
        RICE_RES.put("8", "部分合格");

        // SAFETY_CHECK
        SAFETY_CHECK = new TreeMap<>();
        SAFETY_CHECK.put("1", "是");
        SAFETY_CHECK.put("0", "否");

        // RES
        RES = new TreeMap<>();
        RES.put("1", "合格");
        RES.put("2", "不合格");
        RES.put("3", "初勘不合格");

        // RES_CORN
        RES_CORN = new TreeMap<>();
        RES_CORN.put("1", "全部合格");
        RES_CORN.put("2", "全部不合格");
        RES_CORN.put("3", "部份合格");

        // RICE_RES_DCP
        RICE_RES_DCP = new TreeMap<>();
        RICE_RES_DCP.put("種植其它短期作物", "種植其它短期作物");
        RICE_RES_DCP.put("果樹、苗木等長期作物", "果樹、苗木等長期作物");
        RICE_RES_DCP.put("未種植", "未種植");
        RICE_RES_DCP.put("建物或其他固定設施", "建物或其他固定設施");
        RICE_RES_DCP.put("交通使用", "交通使用");
        RICE_RES_DCP.put("森林、竹林", "森林、竹林");
        RICE_RES_DCP.put("停灌休耕", "停灌休耕");
        RICE_RES_DCP.put("再生稻", "再生稻");
        RICE_RES_DCP.put("其它", "其它");

        // RES_DCP
        RES_DCP = new TreeMap<>();
        RES_DCP.put("未符合基期年", "未符合基期年");
        RES_DCP.put("非轉(契)作獎勵作物", "非轉(契)作獎勵作物");
        RES_DCP.put("綠肥作物未達存活率(50%)", "綠肥作物未達存活率(50%)");
        RES_DCP.put("建物", "建物");
        RES_DCP.put("墓地", "墓地");
        RES_DCP.put("道路", "道路");
        RES_DCP.put("雜草", "雜草");
        RES_DCP.put("樹木", "樹木");
        RES_DCP.put("面積不符", "面積不符");
        RES_DCP.put("重複申報", "重複申報");

        // RES_DCP_002
        RES_DCP_002 = new LinkedHashMap<>();
        RES_DCP_002.put("種植其他作物", "種植其他作物");
        RES_DCP_002.put("果樹、苗木", "果樹、苗木");
        RES_DCP_002.put("建物或其他固定設施", "建物或其他固定設施");
        RES_DCP_002.put("道路", "道路");
        RES_DCP_002.put("森林使用(雜木,竹林等)", "森林使用(雜木,竹林等)");
        RES_DCP_002.put("草地雜草荒地", "草地雜草荒地");
        RES_DCP_002.put("翻耕休耕", "翻耕休耕");
        RES_DCP_002.put("植株矮小", "植株矮小");
        RES_DCP_002.put("存活率未達50%", "存活率未達50%");
        RES_DCP_002.put("青割玉米", "青割玉米");
        RES_DCP_002.put("溫室", "溫室");
        RES_DCP_002.put("與地政資料不符", "與地政資料不符");
        RES_DCP_002.put("其它", "其它");

        // CRF_RES
        CRF_RES = new TreeMap<>();
        CRF_RES.put("1", "全部(或部分)合格");
        CRF_RES.put("2", "未符合復耕認定(不懲處)");
        CRF_RES.put("3", "不合格(懲處完全未種植)");

        // RENT_PASS
        RENT_PASS = new TreeMap<>();
        RENT_PASS.put("合格", "合格");
        RENT_PASS.put("部分合格", "部分合格");
        RENT_PASS.put("不合格", "不合格");

        // RENT_PASS_001
        RENT_PASS_001 = new TreeMap<>();
        RENT_PASS_001.put("合格", "合格");
        RENT_PASS_001.put("部分合格", "部分合格");
        RENT_PASS_001.put("不合格", "不合格");
        RENT_PASS_001.put("再生稻", "再生稻");

        // DATABASE_FOLDER
        DATABASE_FOLDER = "/data/data/tw.selnevio.mm.declmobile/databases/";

        // PHOTO_FOLDER
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/declare");
        folder.mkdirs();
        PHOTO_FOLDER = folder.getAbsolutePath() + "/";
    }
}
