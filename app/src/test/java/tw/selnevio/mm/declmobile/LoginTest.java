/*
 * Robolectric tests of logging in. Each test starts from a fresh server, launches the main
 * activity, and submits an account and password through Host. It then judges the result by whether
 * R.id.main_container exists and by the static AccountPermission state, or by the login dialog's
 * text and the latest toast. The two offline tests first log in online, then call
 * StandInServer.stop(), so that their second login can rest only on what the first one left on the
 * device.
 */
package tw.selnevio.mm.declmobile;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.server.StandInServer;
import tw.selnevio.mm.declmobile.data.AccountPermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void startServer() throws Exception {
        // Runs before every test, so each login meets the server in its starting state, even
        // though two tests stop the server part way through.
        Host.freshServer();
    }

    private static boolean loggedIn(MainActivity activity) {
        // The presence of this container is the test's only sign of a successful login; the
        // refusal tests expect it to be absent.
        return activity.findViewById(R.id.main_container) != null;
    }

    private static MainActivity loginAndWait(String account, String password) {
        MainActivity activity = Host.launch();
        Host.login(activity, account, password);
        // The wait ends on either outcome: a completed login, or the latest dialog no longer
        // showing, which is how a refused login ends. The limit is 20000 ms. The result is
        // ignored, so each caller asserts the outcome it expects.
        Host.waitUntil(() -> loggedIn(activity) || !ShadowDialog.getLatestDialog().isShowing(), 20000);
        return activity;
    }

    @Test
    public void townAccountLogsInWithItsPermissionAndNearTowns() {
        MainActivity activity = loginAndWait("town01", "town01pw");
        // loginAndWait can return as soon as the dialog closes, so a second wait of up to 5000 ms
        // lets the main container appear.
        assertTrue(Host.waitUntil(() -> loggedIn(activity), 5000));
        AccountPermission.AccountInfo info = AccountPermission.getAccountInfo();
        assertEquals("豐原區公所", info.act_name);
        assertEquals("B0100", info.eid);
        assertEquals("T0100001", info.createid);
        assertEquals(AccountPermission.PermissionType.TOWN, AccountPermission.getPermission());
        assertFalse(AccountPermission.isBasicAccount());
        // A town account gets a near-town list of two town codes, B01 and B02.
        assertEquals(java.util.Arrays.asList("B01", "B02"), AccountPermission.getNearTownList());
    }

    @Test
    public void cityAndBasicAccountsGetTheirPermissions() {
        // Two logins in one test. The static permission state is overwritten by the second login,
        // so each group of checks holds only for the login just before it. A city account gets an
        // empty near-town list.
        assertTrue(loggedIn(loginAndWait("city01", "city01pw")));
        assertEquals(AccountPermission.PermissionType.CITY, AccountPermission.getPermission());
        assertTrue(AccountPermission.getNearTownList().isEmpty());

        assertTrue(loggedIn(loginAndWait("sim01", "sim01pw")));
        assertTrue(AccountPermission.isBasicAccount());
        assertEquals(AccountPermission.PermissionType.TOWN, AccountPermission.getPermission());
        // the towns next to its own, then its own
        assertEquals(java.util.Arrays.asList("B01", "B02"), AccountPermission.getNearTownList());
    }

    @Test
    public void wrongPasswordIsRefused() {
        MainActivity activity = loginAndWait("town01", "wrong");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        // The refusal text is read from the dialog that has already closed, from its
        // R.id.textView.
        assertEquals("登入失敗，請檢查帳號密碼。(2)", ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
        assertFalse(loggedIn(activity));
    }

    @Test
    public void savedAccountLogsInOfflineWithinThreeDays() throws Exception {
        MainActivity first = Host.launch();
        ((android.widget.CheckBox) first.findViewById(R.id.checkBox_save)).setChecked(true);
        Host.login(first, "town01", "town01pw");
        assertTrue(Host.waitUntil(() -> loggedIn(first), 20000));
        // the offline check keeps a digest, not the password
        assertFalse(first.getSharedPreferences("ACCOUNT", 0).getString("town01", "").contains("town01pw"));
        // Clearing the static account info and stopping the server means the next login can only
        // succeed from saved data. The eid check at the end shows that the account details were
        // restored from that data.
        AccountPermission.setAccountInfo(null);
        StandInServer.stop();

        // the form comes pre-filled from the saved account
        MainActivity activity = Host.launch();
        // The account field is filled from what the first login saved; the password field is not
        // read back here.
        assertEquals("town01", ((TextView) activity.findViewById(R.id.editText_account)).getText().toString());
        activity.findViewById(R.id.button_login).performClick();
        assertTrue(Host.waitUntil(() -> loggedIn(activity), 20000));
        assertEquals("B0100", AccountPermission.getAccountInfo().eid);
    }

    @Test
    public void offlineLoginIsRefusedAfterThreeDays() throws Exception {
        MainActivity first = loginAndWait("town01", "town01pw");
        assertTrue(loggedIn(first));
        // Sets the user_info/town01 file's modification time back 4 × 24 × 60 × 60 × 1000 =
        // 345,600,000 ms, which is past the three-day limit named in the refusal toast.
        File cached = new File(first.getFilesDir(), "user_info/town01");
        assertTrue(cached.setLastModified(System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000));
        StandInServer.stop();

        // With the server stopped and the file too old, the login is refused through a toast
        // rather than through the dialog text used for a wrong password.
        MainActivity activity = loginAndWait("town01", "town01pw");
        assertFalse(loggedIn(activity));
        assertEquals("您已超過三日未與遠端主機連線，無法使用本APP，請先開通網路再行登入。", ShadowToast.getTextOfLatestToast());
    }
}
