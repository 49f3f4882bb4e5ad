/*
 * Keeps a set of blocked strings for each account in a private SharedPreferences file named
 * "BasicTypeManager", keyed by the account's createid. getManager creates the preferences and the
 * single manager on its first call; later contexts are ignored.
 */
package tw.selnevio.mm.declmobile.search.basic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import tw.selnevio.mm.declmobile.data.AccountPermission;

public class BasicTypeManager {

    static SharedPreferences preferences;
    static BasicTypeManager manager;

    public static BasicTypeManager getManager(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(
                    "BasicTypeManager", Context.MODE_PRIVATE);
            manager = new BasicTypeManager();
        }
        return manager;
    }

    private BasicTypeManager() {}

    /**
     * Returns null when there is no account info or nothing is stored for this account.
     */
    public Set<String> getBlockedList() {

        if (AccountPermission.getAccountInfo() != null) {
            Set<String> set = preferences.getStringSet(AccountPermission.getAccountInfo().createid, null);
            if (set != null) {
                return set;
            }
        }

        return null;
    }

    /**
     * Does nothing when there is no account info; commit writes the set synchronously.
     */
    public void setBlockedList(Set<String> set) {
        if (AccountPermission.getAccountInfo() != null) {
            preferences.edit().putStringSet(AccountPermission.getAccountInfo().createid, set).commit();
        }
    }

}
