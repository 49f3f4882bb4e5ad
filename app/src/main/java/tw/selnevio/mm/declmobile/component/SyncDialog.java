/*
 * Runs a data sync behind a non-cancelable progress dialog. show starts two threads. One calls the
 * UploadService method chosen by SyncType and records 1 or 0 in isSuccess. The other steps the
 * progress bar until that flag leaves -1, then fills the bar and shows the result. It passes the
 * result to the key listener as the keyCode and dismisses the dialog a second later. isSuccess is
 * the only state the two threads share.
 */
package tw.selnevio.mm.declmobile.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.data.AccountPermission;
import tw.selnevio.mm.declmobile.service.UploadService;

public class SyncDialog extends Dialog {
    private static final String TAG = "SyncDialog";
    private Context context;
    private SyncType syncType;
    private TextView textView;
    private ProgressBar progressBar;
    DialogInterface.OnKeyListener onKeyListener;
    /**
     * -1 while the sync runs, 1 on success, 0 on failure; the progress thread polls it.
     */
    int isSuccess = -1;
    Handler handler = new Handler();

    /**
     * Selects which UploadService sync the worker thread calls.
     */
    public enum SyncType {
        Inspect,
        BasicInspect
    }

    public SyncDialog(@NonNull Context context, SyncType syncType) {
        super(context);
        this.context = context;
        this.syncType = syncType;
        Log.w(TAG, "init");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.dialog_sync);
        textView = (TextView) findViewById(R.id.textView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * Every call starts both threads again; isSuccess is not reset here.
     */
    @Override
    public void show() {
        super.show();

        Thread thread = new Thread(updateProgressRunnable);
        thread.start();

        Thread sync_thread = new Thread(runnable);
        sync_thread.start();
    }

    @Override
    public void setOnKeyListener(OnKeyListener onKeyListener) {
        // Registered with Dialog as well, so the listener gets real key events besides the final
        // result call.
        super.setOnKeyListener(onKeyListener);
        this.onKeyListener = onKeyListener;
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (syncType == SyncType.Inspect) {
                boolean result = UploadService.SyncAllData(context);
                if (result) isSuccess = 1;
                else isSuccess = 0;
            } else if (syncType == SyncType.BasicInspect) {
                // BasicInspect syncs with the createid of the account currently held by
                // AccountPermission.
                boolean result = UploadService.SyncSIMData(context, AccountPermission.getAccountInfo().createid);
                if (result) isSuccess = 1;
                else isSuccess = 0;
            }
        }
    };

    Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            while (isSuccess < 0) {
                try {
                    // Math.random() is in [0,1), so the pause is 1000 to 1999 ms and the bar gains
                    // one step each time.
                    Thread.sleep((long) (Math.random() * 1000) + 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progressBar.getProgress() + 1);
                    }
                });
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(progressBar.getMax());
                    if (isSuccess == 1) {
                        textView.setText("同步成功");
                    } else {
                        textView.setText("同步失敗，請檢查網路連線");
                    }
                    if (onKeyListener != null) {
                        // The keyCode argument carries the result, 1 or 0, and the event is null.
                        onKeyListener.onKey(SyncDialog.this, isSuccess, null);
                    }
                }
            });

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Called from this worker thread after a second pause that keeps the result text
            // visible.
            dismiss();
        }
    };

}
