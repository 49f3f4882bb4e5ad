/*
 * Runs MainActivity against StandInServer as a command-line program. main hands the nested Run
 * class to JUnit so that Robolectric can host the activity. Run prints the texts Host.texts
 * collects from the screen, and when an account property is given it submits the login form and
 * prints the screen again.
 */
package tw.selnevio.mm.declmobile;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

/**
 * The start: the stand-in server, then MainActivity under Robolectric (the host); prints the texts
 * on screen, and with -Daccount and -Dpassword logs in through the form and prints the screen after.
 */
public class Start {

    public static void main(String[] args) {
        // The exit status is 0 only when Run passed, and each failure's trace is printed before
        // exiting.
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            StandInServer.start();
            MainActivity activity = Host.launch();
            print("login form", activity);
            String account = System.getProperty("account", "");
            if (account.isEmpty()) return;
            Host.login(activity, account, System.getProperty("password", ""));
            // Waits up to 20 seconds for the main container view, which is taken as a successful
            // login; on timeout the screen is printed under "login refused".
            boolean in = Host.waitUntil(() -> activity.findViewById(R.id.main_container) != null, 20000);
            print(in ? "after login" : "login refused", activity);
        }

        private static void print(String title, MainActivity activity) {
            List<String> texts = new ArrayList<>();
            Host.texts(activity.getWindow().getDecorView(), texts);
            System.out.println("== " + title + " ==");
            for (String text : texts) System.out.println(text);
        }
    }
}
