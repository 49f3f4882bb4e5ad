/*
 * Keeps the logged-in account's info and its near-town list in static volatile fields, and derives
 * the account's permission level from its eid and city code. setAccountInfo also resets the
 * near-town list to empty, so setNearTownList has to be called after it to take effect.
 */
package tw.selnevio.mm.declmobile.data;

import java.util.ArrayList;
import java.util.List;

public class AccountPermission {

    public enum PermissionType { CITY, TOWN, FREE }

    /** Filled from the login XML by reflection: each public field is the tag of the same name. */
    public static class AccountInfo {
        public String act_id;
        public String act_name;
        public String eid;
        public String city_code;
        public String createid;
        public String check_sim;
    }

    /**
     * Null before login; getPermission then answers FREE and isBasicAccount false.
     */
    private static volatile AccountInfo accountInfo;
    private static volatile List<String> nearTownList = new ArrayList<>();

    public static void setAccountInfo(AccountInfo info) {
        accountInfo = info;
        nearTownList = new ArrayList<>();
    }

    public static AccountInfo getAccountInfo() {
        return accountInfo;
    }

    /** TOWN when eid names a town (its code after the city letter is not 00), CITY with a city code, else FREE. */
    public static PermissionType getPermission() {
        // Read once into a local so that all checks look at the same account even if another
        // thread replaces it.
        AccountInfo info = accountInfo;
        if (info == null) return PermissionType.FREE;
        // For example an eid whose second and third characters are 02 gives TOWN, while 00 falls
        // through to the city code; an eid shorter than three characters can never give TOWN.
        if (info.eid != null && info.eid.length() >= 3 && !info.eid.substring(1, 3).equals("00"))
            return PermissionType.TOWN;
        if (info.city_code != null && !info.city_code.isEmpty())
            return PermissionType.CITY;
        return PermissionType.FREE;
    }

    public static boolean isBasicAccount() {
        AccountInfo info = accountInfo;
        // Only a check_sim of exactly "1" counts; null or any other value means false.
        return info != null && "1".equals(info.check_sim);
    }

    public static void setNearTownList(List<String> list) {
        // Null becomes an empty list, so getNearTownList never returns null.
        nearTownList = list != null ? list : new ArrayList<String>();
    }

    public static List<String> getNearTownList() {
        return nearTownList;
    }

    public static boolean isSupportCrop() {
        return true;
    }

    public static boolean isSupportCorn() {
        return true;
    }

    public static boolean isSupportRent() {
        return true;
    }

    public static boolean isSupportCropLand() {
        return true;
    }

    public static boolean isSupportTransferReplant() {
        return true;
    }
}
