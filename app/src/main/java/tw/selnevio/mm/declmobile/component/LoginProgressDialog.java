/*
 * Shows a non-cancelable progress dialog while a worker thread logs a user in. The login call and
 * a separate SIM check are both sent to the remote service. On success the code stores a salted
 * digest of the password, caches the raw account XML in a per-user file and, when asked, saves the
 * credentials. If the login request returns nothing, the code falls back to the stored digest and
 * cached file, and only while that file is under three days old. The account XML is then parsed
 * into AccountPermission and a list of nearby towns may be fetched. All view changes are posted
 * through a Handler, and the dismiss listener runs only after a successful login.
 */
package tw.selnevio.mm.declmobile.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.data.AccountPermission;
import tw.selnevio.mm.declmobile.net.NetMethod;

public class LoginProgressDialog extends Dialog {
    private String TAG = "LoginProgressDialog";
    private DialogInterface.OnDismissListener onDismissListener;
    private TextView textView;
    private ProgressBar progressBar;
    private Context context;
    /**
     * Directory holding one cached account-XML file per user, named by the user string; the
     * constructor creates it.
     */
    private String userFolder;
    private final String service = "https://portal.example/rice4/modules/login/services.asmx/check_login?";
    private final String service_check_sim = "https://portal.example/rice4/modules/login/services.asmx/check_sim?";
    private final String service_get_near_town = "https://portal.example/rice4/modules/login/services.asmx/get_near_town?eid=";
    private final String service_get_near_town_sim = "https://portal.example/rice4/modules/login/services.asmx/get_near_town_sim?act_id=";
    /**
     * Bound to the looper of the thread that constructs the dialog; the worker posts every view
     * update through it.
     */
    private Handler handler = new Handler();
    /**
     * Set by login before the worker thread starts and only read by loginRunnable afterwards.
     */
    String user;
    String pass;
    boolean saveAccount;

    public LoginProgressDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        Log.w(TAG, "init");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        userFolder = context.getFilesDir().getAbsolutePath() + "/user_info";
        Log.d(TAG, "folder = " + userFolder);
        File folder = new File(userFolder);
        folder.mkdirs();
        // The user cannot back out while the worker thread is running; only the runnable closes
        // the dialog.
        setCancelable(false);
        setContentView(R.layout.dialog_login);
        textView = (TextView) findViewById(R.id.textView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * Writes the fields, shows the dialog and then starts the thread; Thread.start guarantees the
     * new thread sees those writes.
     */
    public void login(String user, String pass, boolean saveAccount) {
        this.user = user;
        this.pass = pass;
        this.saveAccount = saveAccount;

        show();

        Thread thread = new Thread(loginRunnable);
        thread.start();
    }

    /**
     * The offline check keeps no password: "salt:hash" in Base64, a PBKDF2 digest of the password
     * with the given Base64 salt, or a new random one when salt is null. Null for a salt that is
     * not Base64 or is empty.
     */
    private static String digest(String pass, String salt) {
        try {
            byte[] bytes = salt == null ? new byte[16] : Base64.decode(salt, Base64.NO_WRAP);
            if (salt == null)
                new SecureRandom().nextBytes(bytes);
            // 10000 iterations with a 256-bit output; a new 16-byte salt encodes to 24 Base64
            // chars and the 32-byte hash to 44, giving a 69-char "salt:hash" string.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(pass.toCharArray(), bytes, 10000, 256)).getEncoded();
            return Base64.encodeToString(bytes, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            update(1, "登入中...");
            Log.w(TAG, "loginRunnable");

            // Only the password goes through URLEncoder.encode.
            String url = service + "u=" + user + "&p=" + URLEncoder.encode(pass);
            String check_sim_url = service_check_sim + "act_id=" + user;
            String data = null;
            String check_sim_result = null;
            boolean isLocalLogin = false;

            // The logged URL leaves out the password parameter.
            Log.w(TAG, "url = " + service + "u=" + user);

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Both requests run one after the other on this worker thread; a null return is
            // treated as the server not answering.
            data = NetMethod.HTTP_GET(url);
            check_sim_result = NetMethod.HTTP_GET(check_sim_url);

            if (check_sim_result != null) {
                // Reduces the SIM response to "1" when it holds an element whose text is exactly
                // 1, otherwise "0"; null is left as is to mark a failed request.
                if (check_sim_result.contains(">1<")) check_sim_result = "1";
                else check_sim_result = "0";
            }

            // An online success needs both a login response containing <act_id> and an answered
            // SIM check; isLocalLogin then marks success for both the online and the offline path.
            if (data != null && data.indexOf("<act_id>") >= 0 && check_sim_result != null) {
                update(10, "登入成功");

                isLocalLogin = true;
            }

            if (isLocalLogin) {
                SharedPreferences ACCOUNT = context.getSharedPreferences("ACCOUNT", 0);
                // A fresh salt is drawn on every online login, so the stored string changes each
                // time even for the same password.
                ACCOUNT.edit()
                        .putString(user, digest(pass, null))
                        .putString(user + "_sim", check_sim_result)
                        .commit();

                if (saveAccount) {
                    SharedPreferences SAVED_ACCOUNT = context.getSharedPreferences("SAVED_ACCOUNT", 0);
                    SAVED_ACCOUNT.edit()
                            .putString("USER", user)
                            .putString("PASS", pass)
                            .commit();
                }

                try {
                    // Overwrites the cache file (append is false); its modification time later
                    // decides whether offline login is still allowed.
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(userFolder + "/" + user), false);
                    fileOutputStream.write(data.getBytes());
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The server answered but rejected the login or the SIM check failed; there is no
                // offline fallback here, only a 5 s pause so the message can be read.
                if (data != null) {
                    update(5, "請檢查帳號密碼是否正確");

                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // No login response at all, so credentials are checked against what the last
                    // online login stored.
                    update(5, "檢查本機帳號密碼。");

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    SharedPreferences ACCOUNT = context.getSharedPreferences("ACCOUNT", 0);
                    String pass_local = ACCOUNT.getString(user, "");
                    // Defaults to "0", so check_sim_result is never null on this path.
                    check_sim_result = ACCOUNT.getString(user + "_sim", "0");
                    File file = new File(userFolder + "/" + user);
                    Date now = new Date();

                    // 1000*60*60*24*3 = 259,200,000 ms, which is three days and fits in an int. A
                    // missing file has lastModified 0, so it also lands in this branch.
                    if (now.getTime() - file.lastModified() > 1000 * 60 * 60 * 24 * 3) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "您已超過三日未與遠端主機連線，無法使用本APP，請先開通網路再行登入。", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (pass_local.equals(digest(pass, pass_local.split(":")[0]))) {
                        // Reached only when rehashing the typed password with the salt before ":"
                        // reproduces the stored "salt:hash" exactly.
                        if (file.exists() && check_sim_result != null) {
                            try {
                                String line;
                                BufferedReader reader = new BufferedReader(new FileReader(file));
                                // The cached XML is rebuilt line by line so getXMLValue can search
                                // it just like a fresh response.
                                data = "";
                                while ((line = reader.readLine()) != null) {
                                    data += line + "\n";
                                }
                                reader.close();

                                update(10, "登入成功");
                                Log.w(TAG, "Local login success");
                                isLocalLogin = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            if (!isLocalLogin) {
                // Failure code shown to the user: 0 when neither request answered, 2 when a login
                // response was received, and 1 otherwise.
                int status = 1;
                if (data == null && check_sim_result == null)
                    status = 0;
                else if (data != null)
                    status = 2;
                update(10, "登入失敗，請檢查帳號密碼。(" + status + ")");
            }

            if (isLocalLogin) {
                // data is either the fresh response or the cached file; check_sim then overrides
                // whatever parsing put there.
                AccountPermission.AccountInfo accountInfo = parseAccountInfo(data);
                accountInfo.check_sim = check_sim_result;
                Log.w(TAG, "check_sim_result = " + check_sim_result);

                AccountPermission.setAccountInfo(accountInfo);
                Log.w(TAG, accountInfo.act_name + ", " + accountInfo.eid + ", " + accountInfo.city_code);

                if (AccountPermission.getPermission() == AccountPermission.PermissionType.TOWN) {
                    Log.e(TAG, "load near town information");
                    // load near town data
                    String near_town_url = service_get_near_town + accountInfo.eid.substring(0, 3);
                    Log.d(TAG, near_town_url);
                    String near_town_data = NetMethod.HTTP_GET(near_town_url);

                    if (near_town_data != null) {
                        Log.e(TAG, near_town_data);
                        List<String> near_town_list = parseNearTownXML(near_town_data);
                        AccountPermission.setNearTownList(near_town_list);
                    } else {
                        Log.e(TAG, "near town data empty");
                    }
                }

                if (AccountPermission.isBasicAccount()) {
                    Log.e(TAG, "load near town sim information");
                    // Basic accounts request adjacent ids by user, and their own eid prefix is
                    // appended to the list that comes back.
                    String near_town_sim_url = service_get_near_town_sim + user;
                    String near_town_sim_data = NetMethod.HTTP_GET(near_town_sim_url);

                    if (near_town_sim_data != null) {
                        List<String> near_town_sim_list = parseNearTownSimXML(near_town_sim_data);
                        // add my eid
                        if (AccountPermission.getAccountInfo().eid != null)
                            near_town_sim_list.add(AccountPermission.getAccountInfo().eid.substring(0, 3));
                        AccountPermission.setNearTownList(near_town_sim_list);
                    } else {
                        Log.e(TAG, "near town sim data empty");
                    }
                }
            }

            try {
                // Keeps the final message on screen for a second before closing.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                if (isShowing()) {
                    dismiss();
                }
            } catch (Exception e) {

            }

            // The listener is kept here rather than registered with Dialog, so only this call
            // reaches it. It runs on the worker thread and only after a successful login.
            if (onDismissListener != null && isLocalLogin) {
                onDismissListener.onDismiss(LoginProgressDialog.this);
            }
        }
    };


    /**
     * View changes must run on the Handler's thread, so progress and text are posted rather than
     * set directly.
     */
    private void update(final int progress, final String info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                textView.setText(info);
                progressBar.setProgress(progress);
            }
        });
    }

    /**
     * Fills each public field of AccountInfo by name from the same-named XML tag, using
     * reflection. Fields whose tag is absent keep their default value, and every found value is
     * set as a String.
     */
    private AccountPermission.AccountInfo parseAccountInfo(String data) {
        AccountPermission.AccountInfo accountInfo = new AccountPermission.AccountInfo();
        Field[] fields = AccountPermission.AccountInfo.class.getFields();
        for (Field field : fields) {
            try {
                String value = getXMLValue(data, field.getName());
                if (value != null) field.set(accountInfo, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return accountInfo;
    }

    /**
     * Gathers the text of each <town> element in document order. A parse error is only logged, and
     * whatever was collected before it is returned, possibly an empty list.
     */
    private List<String> parseNearTownXML(String xml) {
        List<String> towns = new ArrayList<>();

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(xml));
            Document doc = db.parse(is);
            NodeList town_elements = doc.getElementsByTagName("town");
            if (town_elements.getLength() > 0) {
                for (int j = 0; j < town_elements.getLength(); j++) {
                    Node town_node = town_elements.item(j);
                    String town_value = town_node.getTextContent();
                    Log.e(TAG, "town = " + town_value);
                    towns.add(town_value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return towns;
    }

    /**
     * Same as parseNearTownXML, but collects <adjeid> elements.
     */
    private List<String> parseNearTownSimXML(String xml) {
        List<String> towns = new ArrayList<>();

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(xml));
            Document doc = db.parse(is);
            NodeList town_elements = doc.getElementsByTagName("adjeid");
            if (town_elements.getLength() > 0) {
                for (int j = 0; j < town_elements.getLength(); j++) {
                    Node town_node = town_elements.item(j);
                    String town_value = town_node.getTextContent();
                    Log.e(TAG, "adjeid = " + town_value);
                    towns.add(town_value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return towns;
    }

    /**
     * Plain substring search, not XML parsing, using the first opening and first closing tag. For
     * "<eid>123</eid>" and tag "eid", start is 0+3+2=5 and end is 8, giving "123". It returns null
     * if either tag is missing.
     */
    private String getXMLValue(String data, String tag) {
        String value = null;

        int start = data.indexOf("<" + tag + ">");
        if (start >= 0) start += tag.length() + 2;

        int end = data.indexOf("</" + tag + ">");

        if (start >= 0 && end >= 0) {
            value = data.substring(start, end);
        }

        return value;
    }


    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }


}
