package tw.selnevio.mm.declmobile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Runs in its own process: starts MainActivity again after the app's process has exited. */
public class RestartAppService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A Service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start the activity.
     * The service then stops and is not restarted.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        stopSelf();
        return START_NOT_STICKY;
    }
}
