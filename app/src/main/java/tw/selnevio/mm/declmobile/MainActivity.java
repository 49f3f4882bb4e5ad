package tw.selnevio.mm.declmobile;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import tw.selnevio.mm.declmobile.component.LoginProgressDialog;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.data.SharedData;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private static MainActivity instance;

    private EditText editText_account;
    private EditText editText_password;
    private CheckBox checkBox_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages need a logged-in account, so no saved fragment state is restored before login.
        super.onCreate(null);
        instance = this;
        SharedData.CurrentActivity = this;
        MainData.DATABASE_FOLDER = getDatabasePath("Main.sqlite").getParent() + "/";

        setContentView(R.layout.activity_login);
        editText_account = (EditText) findViewById(R.id.editText_account);
        editText_password = (EditText) findViewById(R.id.editText_password);
        checkBox_save = (CheckBox) findViewById(R.id.checkBox_save);

        SharedPreferences SAVED_ACCOUNT = getSharedPreferences("SAVED_ACCOUNT", 0);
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
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMain();
                            }
                        });
                    }
                });
                dialog.login(editText_account.getText().toString().trim(), editText_password.getText().toString(), checkBox_save.isChecked());
            }
        });
    }

    private void showMain() {
        setContentView(R.layout.activity_main);
        int[] buttons = {R.id.button_page_search, R.id.button_page_map, R.id.button_page_download};
        for (int i = 0; i < buttons.length; i++) {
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

    /** Shows page 0 (search), 1 (map) or 2 (download). */
    public static void tabToPage(int page) {
        MainActivity activity = instance;
        if (activity == null || activity.findViewById(R.id.main_container) == null) return;
        int[] buttons = {R.id.button_page_search, R.id.button_page_map, R.id.button_page_download};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).setSelected(i == page);
        }
    }
}
