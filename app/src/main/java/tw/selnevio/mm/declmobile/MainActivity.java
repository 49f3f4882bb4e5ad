/*
 * Logs the user in, then turns this one activity into a three-page shell. The login layout comes
 * first; only when LoginProgressDialog's dismiss listener fires does showMain install the bundled
 * Main.sqlite if it is absent, load it into MainData, add the search, map and download fragments
 * hidden, start UploadService and the GPS feed, and show page 0. tabToPage is static and reaches
 * the running activity through the instance field, so other classes can switch pages, but it does
 * nothing until showMain has built pages. The GPS feed forwards fixes to MyLocation's listener and
 * is registered at most once, from showMain or after a permission answer.
 */
package tw.selnevio.mm.declmobile;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

import tw.selnevio.mm.declmobile.component.LoginProgressDialog;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.data.MyLocation;
import tw.selnevio.mm.declmobile.data.SharedData;
import tw.selnevio.mm.declmobile.download.DownloadMainFragment;
import tw.selnevio.mm.declmobile.map.MapMainFragment;
import tw.selnevio.mm.declmobile.search.SearchMainFragment;
import tw.selnevio.mm.declmobile.service.UploadService;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * The latest created activity, set in onCreate; the static tabToPage reads it to reach the
     * views and fragments.
     */
    private static MainActivity instance;

    private EditText editText_account;
    private EditText editText_password;
    private CheckBox checkBox_save;
    private Fragment[] pages;
    /**
     * -1 until the first tabToPage, so the download page's restart check cannot run before any
     * page was shown.
     */
    private int currentPage = -1;
    /**
     * Non-null once requestLocationUpdates was called; startLocationFeed tests it so that a second
     * call registers nothing.
     */
    private LocationListener locationFeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages need a logged-in account, so no saved fragment state is restored before login.
        super.onCreate(null);
        instance = this;
        SharedData.CurrentActivity = this;
        // The parent folder of the app's databases plus a trailing slash, so other code can append
        // a file name directly.
        MainData.DATABASE_FOLDER = getDatabasePath("Main.sqlite").getParent() + "/";

        setContentView(R.layout.activity_login);
        editText_account = (EditText) findViewById(R.id.editText_account);
        editText_password = (EditText) findViewById(R.id.editText_password);
        checkBox_save = (CheckBox) findViewById(R.id.checkBox_save);

        SharedPreferences SAVED_ACCOUNT = getSharedPreferences("SAVED_ACCOUNT", 0);
        // The saved password is only read when a USER key exists; in that case the save box starts
        // checked as well.
        if (SAVED_ACCOUNT.contains("USER")) {
            editText_account.setText(SAVED_ACCOUNT.getString("USER", ""));
            editText_password.setText(SAVED_ACCOUNT.getString("PASS", ""));
            checkBox_save.setChecked(true);
        }

        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginProgressDialog dialog = new LoginProgressDialog(MainActivity.this);
                // Called on the login thread, and only when the login succeeded.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The dismiss listener runs on the login thread, so showMain, which swaps
                        // the layout and commits fragments, is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMain();
                            }
                        });
                    }
                });
                // The account is trimmed of spaces; the password is passed exactly as typed.
                dialog.login(editText_account.getText().toString().trim(), editText_password.getText().toString(), checkBox_save.isChecked());
            }
        });
    }

    private void showMain() {
        // Main.sqlite must exist before loadMainSqlite reads it, so the install step has to run
        // first.
        installMainSqlite();
        MainData.loadMainSqlite(this);
        setContentView(R.layout.activity_main);
        // Every page is added once and then shown or hidden.
        pages = new Fragment[]{new SearchMainFragment(), new MapMainFragment(), new DownloadMainFragment()};
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (Fragment page : pages) {
            // A null slot is skipped here and again in tabToPage, so a page can be left out
            // without index errors.
            if (page != null) transaction.add(R.id.main_container, page).hide(page);
        }
        transaction.commit();
        startService(new Intent(this, UploadService.class));
        // With the permission not yet granted this call returns at once;
        // onRequestPermissionsResult starts the feed later.
        startLocationFeed();
        int[] buttons = {R.id.button_page_search, R.id.button_page_map, R.id.button_page_download};
        for (int i = 0; i < buttons.length; i++) {
            // A final copy of the loop index: each button's listener switches to its own page, 0
            // search, 1 map, 2 download.
            final int page = i;
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabToPage(page);
                }
            });
        }
        tabToPage(0);
    }

    /** MyLocation hears the GPS at its request's interval, once the map's location permission is granted. */
    private void startLocationFeed() {
        // Returns early when a listener is already registered or fine location is not granted, so
        // repeated calls register one listener at most.
        if (locationFeed != null || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        locationFeed = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                MyLocation.locationListener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER,
                MyLocation.locationRequest.getInterval(), 0, locationFeed);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // pages is null until showMain, so a permission answer on the login screen does not start
        // the feed.
        if (pages != null) startLocationFeed();
    }

    /** Before any download the city and town lists come from the Main.sql the app ships. */
    private void installMainSqlite() {
        File file = getDatabasePath("Main.sqlite");
        // An existing file is kept as it is; the SQL asset is only run when the database file does
        // not exist yet.
        if (file.exists()) return;
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            InputStream in = getAssets().open("Main.sql");
            // The \A delimiter makes next() return the whole stream as one token.
            String sql = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            // Statements are split where a semicolon is followed by optional whitespace and a
            // newline; a semicolon inside a line stays in its statement, and blank pieces are
            // skipped.
            for (String statement : sql.split(";\\s*\n")) {
                if (!statement.trim().isEmpty()) db.execSQL(statement);
            }
        } catch (Exception e) {
            // Errors are only logged; the finally block closes the database on every path.
            Log.e(TAG, "installMainSqlite", e);
        } finally {
            db.close();
        }
    }

    /** Shows page 0 (search), 1 (map) or 2 (download). */
    public static void tabToPage(int page) {
        MainActivity activity = instance;
        // Before showMain, or with no activity created, the call is ignored.
        if (activity == null || activity.pages == null) return;
        Fragment[] pages = activity.pages;
        // Leaving the download page asks for the restart a deletion needs.
        if (activity.currentPage == 2 && page != 2) ((DownloadMainFragment) pages[2]).checkRestart();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] == null) continue;
            if (i == page) transaction.show(pages[i]);
            else transaction.hide(pages[i]);
        }
        transaction.commit();
        activity.currentPage = page;
        // The map fragment is told after the commit and after currentPage is updated.
        if (page == 1) ((MapMainFragment) pages[1]).onTabChanged();
        int[] buttons = {R.id.button_page_search, R.id.button_page_map, R.id.button_page_download};
        for (int i = 0; i < buttons.length; i++) {
            // Only the chosen page's button ends up selected; the other two are cleared.
            activity.findViewById(buttons[i]).setSelected(i == page);
        }
    }
}
