/*
 * Holds app-wide static state: argument bundles stored by string key, and the current activity.
 */
package tw.selnevio.mm.declmobile.data;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class SharedData {
    public static Map<String, Bundle> FragmentBundle = new HashMap<>();
    public static Activity CurrentActivity;
}
