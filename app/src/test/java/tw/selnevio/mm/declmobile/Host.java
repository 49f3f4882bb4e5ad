package tw.selnevio.mm.declmobile;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The host's part shared by the tests and the start: launch MainActivity, type into it, wait, read the screen. */
public class Host {

    public static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Fills the login form and presses the button, as a user would. */
    public static void login(MainActivity activity, String account, String password) {
        ((TextView) activity.findViewById(R.id.editText_account)).setText(account);
        ((TextView) activity.findViewById(R.id.editText_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
    }

    /** Runs the main looper until the condition holds; false when the time runs out. */
    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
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
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            out.add(text.length() > 0 ? text.toString() : hint != null ? "[" + hint + "]" : "");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
