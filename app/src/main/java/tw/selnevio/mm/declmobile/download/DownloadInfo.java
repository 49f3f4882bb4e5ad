/*
 * Describes one downloaded town and gives the URLs to fetch its data. The constructor turns a city
 * folder name and a town name into keys, looks up display names in MainData, and builds the
 * expected local paths for each data file, recording whether each one exists. getAllDownloadInfo
 * scans the app's database directory to build one instance per town folder on disk, deleting town
 * folders that hold no data. The link methods build remote URLs from the same keys, and the static
 * helpers delete folders recursively.
 */
package tw.selnevio.mm.declmobile.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import tw.selnevio.mm.declmobile.data.MainData;

public class DownloadInfo {


    private static String TAG = "DownloadInfo";
    /**
     * Existence flags are checked once in the constructor, so files added or removed later are not
     * reflected until a new instance is built.
     */
    public boolean isExistDeclare;
    public boolean isExistInspect;
    public boolean isExistMap;
    public boolean isExistSatellite;
    public boolean isExistLand;


    public String CITY_NAME;
    public String TOWN_NAME;

    public String CITY_KEY;
    public String TOWN_KEY;


    public File declareFile;
    public File inspectFile;
    public File landFile;
    public File mapFile;
    public File satelliteFile;

    public File townFolder;
    public File cityFolder;


    /**
     * Shared by all instances and filled from MainData.DATABASE_FOLDER on first construction, so
     * later changes to that field are not picked up.
     */
    private static String AppDatabasePath;

    public DownloadInfo(Context context, String folderName, String fileName) {


        String cityKey = transferCityKey(folderName, fileName);

        CITY_NAME = MainData.CityData.get(cityKey);
        // MainData.TownData must hold an entry for cityKey, because get(fileName) is called on the
        // result without a null check.
        TOWN_NAME = MainData.TownData.get(cityKey).get(fileName);

        Log.w(TAG, "DownloadInfo " + cityKey + "," + fileName + ", " + CITY_NAME + ", " + TOWN_NAME);

        CITY_KEY = cityKey;
        TOWN_KEY = fileName;


        if (AppDatabasePath == null) {
            AppDatabasePath = MainData.DATABASE_FOLDER;
        }


        // The base path is joined without a separator, so it must already end with one. For a base
        // "D/", city key "A" and town key "A01", townFolder is "D/a/a01" and cityFolder is "D/a".
        townFolder = new File(AppDatabasePath + CITY_KEY.toLowerCase() + "/" + TOWN_KEY.toLowerCase());
        cityFolder = new File(AppDatabasePath + CITY_KEY.toLowerCase());


        declareFile = new File(townFolder.getAbsolutePath() + "/" + TOWN_KEY + "_DECLARES.sqlite");
        isExistDeclare = declareFile.exists();

        // The inspect database belongs to the city folder, not the town folder, so every town of
        // one city shares this file.
        inspectFile = new File(cityFolder.getAbsolutePath() + "/DECLARES_UPLOAD.sqlite");
        isExistInspect = inspectFile.exists();


        landFile = new File(townFolder.getAbsolutePath() + "/" + TOWN_KEY + "_landmap.sqlite");
        isExistLand = landFile.exists();


        // The map tile file adds "m" before the extension, "a01m.mbtiles", while the satellite
        // file below is plain "a01.mbtiles".
        mapFile = new File(townFolder.getAbsolutePath() + "/" + TOWN_KEY.toLowerCase() + "m.mbtiles");
        isExistMap = mapFile.exists();


        satelliteFile = new File(townFolder.getAbsolutePath() + "/" + TOWN_KEY.toLowerCase() + ".mbtiles");
        isExistSatellite = satelliteFile.exists();


    }

    public static List<DownloadInfo> getAllDownloadInfo(Context context) {

        List<DownloadInfo> DownloadInfoList = new ArrayList<>();


        // Asking for the path of any database name and taking its parent gives the app's databases
        // directory.
        File path = context.getDatabasePath("aaa").getParentFile();


        for (final File fileEntry : path.listFiles()) {
            // Directories whose name contains "SIM" are skipped, and plain files at this level are
            // ignored.
            if (fileEntry.isDirectory() && !fileEntry.getName().contains("SIM")) {

                String cityFolderName = fileEntry.getName().toUpperCase();

                for (File file : fileEntry.listFiles()) {

                    String townFileName = file.getName().toUpperCase();

                    String cityKey = transferCityKey(cityFolderName, townFileName);

                    // Entries whose key has no city name in MainData.CityData are skipped before
                    // construction, so the constructor's name lookups are not reached for them.
                    if (MainData.CityData.get(cityKey) == null) {
                        continue;
                    }

                    DownloadInfo downloadInfo = new DownloadInfo(context, cityFolderName, townFileName);

                    // The city-level inspect file does not count here, so a town with only that
                    // file is still deleted.
                    if (!downloadInfo.isExistDeclare && !downloadInfo.isExistLand && !downloadInfo.isExistMap && !downloadInfo.isExistSatellite) {
                        downloadInfo.deleteTown();
                    } else {
                        DownloadInfoList.add(downloadInfo);
                    }
                }
            }

        }

        return DownloadInfoList;
    }


    /**
     * Removes every subdirectory of the databases directory. Plain files at the top level are left
     * in place.
     */
    public static void deleteAllDatabase(Context context) {
        Log.e(TAG, "deleteAllDatabase");

        File path = context.getDatabasePath("aaa").getParentFile();
        if (path == null || !path.exists()) {
            return;
        }

        for (final File fileEntry : path.listFiles()) {
            if (fileEntry.isDirectory()) {
                deleteFolder(fileEntry);
            }

        }


    }

    /**
     * Exceptions thrown during deletion are printed and swallowed, so the caller gets no signal of
     * failure.
     */
    public void deleteTown() {
        try {
            deleteFolder(townFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Children are deleted depth-first before their parent, because File.delete cannot remove a
     * directory that is not empty.
     */
    private static void deleteFolder(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteFolder(child);

        fileOrDirectory.delete();
    }

    public String getDeclareDownloadLink() {
        // The declare archive name keeps the town key in upper case, while the path segments and
        // the other links use lower case.
        String fileName =TOWN_KEY.toUpperCase() + ".zip";
        return "https://files.example/mm/" + CITY_KEY.toLowerCase() + "/" + TOWN_KEY.toLowerCase() + "/" + fileName ;
    }

    public String getLandmapDownloadLink() {
        String fileName = TOWN_KEY.toLowerCase() + "_landmap.zip";
        return "https://files.example/web/mbtiles/" + CITY_KEY.toLowerCase() + "/" + TOWN_KEY.toLowerCase() + "/" + fileName ;
    }

    public String getMapDownloadLink() {
        String fileName = TOWN_KEY.toLowerCase() + "m.mbtiles";
        return "https://files.example/web/mbtiles/" + CITY_KEY.toLowerCase() + "/" + TOWN_KEY.toLowerCase() + "/" + fileName ;
    }
    public String getSatelliteDownloadLink() {
        String fileName = TOWN_KEY.toLowerCase() + ".mbtiles";
        return "https://files.example/web/mbtiles/" + CITY_KEY.toLowerCase() + "/" + TOWN_KEY.toLowerCase() + "/" + fileName;
    }

    public String getInspectDownloadLink() {
        String downloadUrl;

        try {
            // The hashCode suffix gives each instance its own request file name.
            String FILE_NAME = "file" + this.hashCode();
            // F1 selects rows where the first character of DCL_LNDNO or eid equals the city key
            // and UPDTIME falls within the last six months. F2 selects rows where city_id equals
            // the key and upddate falls within the last three months.
            String query = "op=CALLGROUPWORKFILE&SN=2&key=YOUR_SERVICE_KEY&FILENAME=" + FILE_NAME + "&F1=(left(DCL_LNDNO,1)='"
                    + CITY_KEY + "' or left(eid," +
                    "1)='" + CITY_KEY + "') and DATEADD(month, 6, UPDTIME)>getdate()" +
                    "&F2=city_id='" + CITY_KEY + "' and DATEADD(month, 3, upddate)>getdate()";
            URI uri = null;

            // The multi-argument URI constructor quotes characters that are illegal in a query,
            // such as spaces and quotes. The method returns null if construction fails.
            uri = new URI("https", "files.example", "/Transfer/WebService/WSTransfer.ashx", query, null);

            downloadUrl = uri.toString();

        } catch (URISyntaxException e) {
            downloadUrl = null;
            e.printStackTrace();
        }


        return downloadUrl;
    }

    /**
     * String.valueOf turns a null id into the text "null" rather than throwing.
     */
    public static String getBasicInspectDownloadLink(String createid) {
        String downloadUrl;

        try {

            // single quotes are doubled so the id stays inside the quoted filter value
            String query = "op=CALLGROUPWORKFILE&SN=3&key=YOUR_SERVICE_KEY&FILENAME=SIM&F1=" + "CREATEID='" + String.valueOf(createid).replace("'", "''") + "'";


            URI uri = null;

            uri = new URI("https", "files.example", "/Transfer/WebService/WSTransfer.ashx", query, null);

            downloadUrl = uri.toString();

        } catch (URISyntaxException e) {
            downloadUrl = null;
            e.printStackTrace();
        }


        return downloadUrl;
    }


    /**
     * Both branches return the first character of fileName, so the folder name never changes the
     * result. For example, folder "A" with file "A01" gives "A", and folder "X" with file "B07"
     * gives "B". An empty fileName throws.
     */
    private static String  transferCityKey(String folderName, String fileName)
    {

        String cityKey;

        if (folderName.equals(fileName.substring(0,1)))
        {
            cityKey = folderName;
        }
        else
        {
            cityKey = fileName.substring(0,1);
        }

        return cityKey;
    }


}
