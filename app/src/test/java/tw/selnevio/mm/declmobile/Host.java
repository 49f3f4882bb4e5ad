package tw.selnevio.mm.declmobile;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.function.BooleanSupplier;

import tw.selnevio.mm.declmobile.map.MapMainFragment;

import static org.robolectric.Shadows.shadowOf;

/** The host's part shared by the tests and the start: launch MainActivity, type into it, wait, read the screen. */
public class Host {

    public static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A stand-in server with a freshly seeded database. */
    public static void freshServer() throws Exception {
        // Stop, then start, so every test begins with a newly seeded database.
        stubs.server.StandInServer.stop();
        stubs.server.StandInServer.start();
    }

    /** Launches MainActivity and logs in; the main screen is shown when it returns. */
    public static MainActivity loginAs(String account, String password) {
        // Reset before launch, so the new activity does not start from the last test's state.
        resetStatics();
        MainActivity activity = launch();
        login(activity, account, password);
        if (!waitUntil(() -> activity.findViewById(R.id.main_container) != null, 20000))
            throw new AssertionError("login failed: " + account);
        return activity;
    }

    /**
     * Robolectric gives each test new app folders, which a device never does within one process:
     * the app's statics that remember a folder or an open database are reset here.
     */
    public static void resetStatics() {
        try {
            // Null makes DownloadInfo work out its database path again under this test's app
            // folders.
            java.lang.reflect.Field path = tw.selnevio.mm.declmobile.download.DownloadInfo.class.getDeclaredField("AppDatabasePath");
            path.setAccessible(true);
            path.set(null, null);
            for (Class<?> helper : new Class<?>[]{tw.selnevio.mm.declmobile.database.DeclareUploadSqliteHelper.class,
                    tw.selnevio.mm.declmobile.database.SIMSqliteHelper.class}) {
                // Cached helpers hold databases in the last test's folders. getInstance builds new
                // ones once this map is empty.
                java.lang.reflect.Field instances = helper.getDeclaredField("instanceMap");
                instances.setAccessible(true);
                ((java.util.Map<?, ?>) instances.get(null)).clear();
            }
            java.lang.reflect.Field preferences = tw.selnevio.mm.declmobile.search.basic.BasicTypeManager.class.getDeclaredField("preferences");
            preferences.setAccessible(true);
            preferences.set(null, null);
            // a device ends a route recording with its process; here the next test's app would inherit it
            java.lang.reflect.Field[] recorder = new java.lang.reflect.Field[3];
            int i = 0;
            for (String name : new String[]{"listener", "recording", "path"}) {
                recorder[i] = tw.selnevio.mm.declmobile.map.LocationRecorder.class.getDeclaredField(name);
                recorder[i++].setAccessible(true);
            }
            // The listener is taken off first, so no location can add to the path after it is
            // cleared.
            tw.selnevio.mm.declmobile.data.MyLocation.removeLocationListener((com.google.android.gms.location.LocationListener) recorder[0].get(null));
            recorder[1].set(null, false);
            ((java.util.List<?>) recorder[2].get(null)).clear();
            // a page's bundle from the last test would open its page at the start
            tw.selnevio.mm.declmobile.data.SharedData.FragmentBundle.clear();
            // nor the parcels the last one coloured
            tw.selnevio.mm.declmobile.data.DeclareColorMap.mLandMap1Color.clear();
            // on a device DCIM lies in external storage, the FileProvider's root; Robolectric keeps the
            // two apart, and the provider keeps its roots from its first call
            java.io.File photos = new java.io.File(tw.selnevio.mm.declmobile.data.MainData.PHOTO_FOLDER);
            photos.mkdirs();
            // External storage is set two folders above the photo folder, so the photo folder lies
            // under the provider's root as DCIM does on a device.
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(photos.getParentFile().getParentFile().toPath());
            // FileProvider keeps the roots from its first call in this static cache. Clearing it
            // makes the provider build its roots again against this test's storage.
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The root view of page 0 (search), 1 (map) or 2 (download), in the order MainActivity adds them. */
    public static View page(MainActivity activity, int page) {
        // The indexes hold only while MainActivity adds the pages in this order.
        return ((ViewGroup) activity.findViewById(R.id.main_container)).getChildAt(page);
    }

    /** Presses the positive button of the latest alert dialog. */
    public static void confirm() {
        // The first idle shows the dialog that the click posted. The second runs the work the
        // positive button started.
        idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    private static ListView dialogList() {
        return (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.listView);
    }

    /** The items of the list dialog on screen. */
    public static List<String> items() {
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < dialogList().getAdapter().getCount(); i++)
            texts.add(((TextView) dialogList().getAdapter().getView(i, null, dialogList())).getText().toString());
        return texts;
    }

    /** Picks the item with this text in the list dialog on screen. */
    public static void pick(String item) {
        // The index in items() equals the adapter position, since both are read from the same
        // adapter.
        int i = items().indexOf(item);
        if (i < 0) throw new AssertionError("no item " + item + " in " + items());
        dialogList().performItemClick(dialogList().getAdapter().getView(i, null, dialogList()), i, i);
        idle();
    }

    public static MapFragment mapFragment() {
        return (MapFragment) MapMainFragment.getInstance().getChildFragmentManager().findFragmentById(R.id.map_android_fragment);
    }

    /** The map page's map, once the page has set it up. */
    public static GoogleMap map(android.app.Activity activity) {
        GoogleMap[] map = new GoogleMap[1];
        // The callback arrives through the main looper. The enabled point button shows the page
        // has finished setting up its map.
        mapFragment().getMapAsync(ready -> map[0] = ready);
        if (!waitUntil(() -> map[0] != null && activity.findViewById(R.id.toolbar_btn_point).isEnabled(), 5000))
            throw new AssertionError("the map page was not set up");
        return map[0];
    }

    /** The latest locate marker. */
    public static Marker located(GoogleMap map) {
        Marker found = null;
        // The last visible match in the order getMarkers returns wins.
        for (Marker marker : map.getMarkers()) if ("定位".equals(marker.getTitle()) && marker.isVisible()) found = marker;
        return found;
    }

    /** Fills the login form and presses the button, as a user would. */
    public static void login(MainActivity activity, String account, String password) {
        ((TextView) activity.findViewById(R.id.editText_account)).setText(account);
        ((TextView) activity.findViewById(R.id.editText_password)).setText(password);
        // There is no idle here; callers wait for the result, as loginAs does for up to 20 s.
        activity.findViewById(R.id.button_login).performClick();
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds; false when the time runs out. */
    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        // Each pass runs the looper's clock 50 ms forward and sleeps 50 ms of real time, so the
        // download and server threads get real time while posted work and delays on the main
        // looper keep pace. The limit counts real time.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            // The condition is checked before the deadline, so a condition met on the last pass
            // still returns true.
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The texts of the visible text views under the view, in screen order. */
    public static void texts(View view, List<String> out) {
        // A view that is not visible hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Empty text shows the hint in brackets, or an empty string when there is no hint.
            out.add(text.length() > 0 ? text.toString() : hint != null ? "[" + hint + "]" : "");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
