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
                final String version = ExternalAPI.value(NetMethod.HTTP_GET(STORE_PAGE), "softwareVersion");
                if (version == null) return;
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
