package tw.selnevio.mm.declmobile.net;

import android.os.Handler;
import android.os.Looper;

/** The version the store publishes for this app. */
public class StoreAPI {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=tw.selnevio.mm.declmobile";

    public interface VersionCallback {
        void onGetVerion(String version);
    }

    /** Answers on the main thread; nothing when the store cannot be reached. */
    public static void getStoreVersion(final VersionCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // the store page carries it as <div itemprop="softwareVersion"> 1.05 </div>
                String page = NetMethod.HTTP_GET(STORE_PAGE);
                // A null page or a missing attribute ends the thread quietly, so the callback is
                // never called.
                int at = page == null ? -1 : page.indexOf("itemprop=\"softwareVersion\"");
                if (at < 0) return;
                // If no '<' follows the attribute, the end index is -1 and substring throws on
                // this worker thread, so no callback is made.
                final String version = page.substring(page.indexOf('>', at) + 1, page.indexOf('<', at));
                // The result is posted to the main looper so the callback can update views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGetVerion(version.trim());
                    }
                });
            }
        }).start();
    }
}
