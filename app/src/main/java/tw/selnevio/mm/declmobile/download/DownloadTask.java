/*
 * Downloads one URL to a file on a shared background pool, showing a ProgressDialog through a
 * Handler while it runs. The worker fetches the URL with a shared OkHttp client, streams the body
 * into a ".tmp" file, renames it over outputPath, and optionally unzips it into unZipPath. The
 * completion listener gets true only if every step, including the unzip, succeeds, and false on
 * any exception. The dialog is created, updated and dismissed through posted runnables, and the
 * listener is read when the download finishes, so it must be set before start.
 */
package tw.selnevio.mm.declmobile.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tw.selnevio.mm.declmobile.data.MainData;

public class DownloadTask {

    private ProgressDialog progressDialog;

    private static final String TAG = "DownloadTask";

    String url;
    String outputPath;
    /**
     * When null, the downloaded file is kept as it is and no unzip is done.
     */
    String unZipPath;
    String title;
    /**
     * Set from the response's content length and used only to compute the progress percentage.
     */
    Long fileLength;

    Context context;

    /**
     * Created by the first DownloadTask constructed and shared by all later tasks.
     */
    private static ThreadPoolExecutor threadPoolExecutor;
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();


    OnCompleteLisenter onCompleteLisenter = null;
    /**
     * Created with no Looper argument, so it posts to the thread that built this task, which must
     * have a Looper for the dialog calls to run.
     */
    private Handler handler = new Handler();

    public DownloadTask(Context context,  String url, final String outputPath, final String unZipPath,final String title
    ) {
        this.context = context;
        this.url = url;
        this.outputPath = outputPath;
        this.unZipPath = unZipPath;
        this.title = title;

        if (threadPoolExecutor == null) {
            BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
            // With an unbounded queue, ThreadPoolExecutor never grows past its single core thread,
            // so tasks run one at a time in submission order.
            threadPoolExecutor = new ThreadPoolExecutor(1, 10, 180, TimeUnit.SECONDS, queue);
        }
    }


    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            Log.w(TAG, "download runnable start");

            // Posted rather than called directly, so the dialog may appear after the download has
            // already started.
            handler.post(new Runnable() {
                public void run() {

                    progressDialog = ProgressDialog.show(context,
                            title, "下載中...");

                }

            });

            Request request = new Request.Builder().url(url).build();

            try {
                Response response = client.newCall(request).execute();
                // A not-found or server-error answer is a failed download, not the file.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                fileLength = response.body().contentLength();
                InputStream is = response.body().byteStream();
                saveStreamToFile(is, new File(outputPath));
                // The listener runs on the pool thread, before the dialog dismissal is posted.
                if (onCompleteLisenter != null) {
                    onCompleteLisenter.OnComplete(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (onCompleteLisenter != null) {
                    onCompleteLisenter.OnComplete(false);
                }
            }


            handler.post(new Runnable() {
                public void run() {


                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                    } catch (Exception e) {

                    }

                }

            });


            Log.w(TAG, "download runnable end");

        }
    };

    public void start() {

        threadPoolExecutor.execute(runnable);

    }

    /**
     * Reads in 10 KiB chunks into a temporary file, then replaces the target, so outputPath never
     * holds a partly written download under its final name.
     */
    private void saveStreamToFile(InputStream is, File file)
            throws IOException {

        byte[] streamBuffer = new byte[1024 * 10];

        file.getParentFile().mkdirs();

        File tempFile = new File(file.getAbsolutePath() + ".tmp");
        FileOutputStream fos = new FileOutputStream(tempFile, false);

        Log.w(TAG, "file length = " + fileLength);


        long writeLenght = 0;
        int readLenght = 0;
        int c = 0;
        while ((readLenght = is.read(streamBuffer)) > 0) {
            fos.write(streamBuffer, 0, readLenght);


            writeLenght += readLenght;


            c++;
            // Progress is posted every 1000 reads, which is at most about 10 MB because a read may
            // return fewer bytes than the buffer holds.
            if (c % 1000 == 0) {


                // For example, 5,000,000 bytes written of a 20,000,000 byte body gives
                // Math.round(25.0), shown as "25%".
                final String msg = Math.round(writeLenght / (float) fileLength * 100.0) + "%";


                Log.d(TAG, msg);

                handler.post(new Runnable() {
                    public void run() {

                        progressDialog.setMessage("下載中..." + msg);

                    }

                });


            }

        }
        Log.w(TAG, "writeLength = " + writeLenght);

        fos.flush();
        fos.close();


        // The old file is removed first so that renameTo can take its name.
        if (file.exists()) {
            file.delete();
        }

        tempFile.renameTo(file);


        if (unZipPath != null) {

            unZipFile();
        }


    }

    /**
     * Extracts the archive at outputPath, which is already renamed from its temp name. Existing
     * files are overwritten, and any failure is rethrown as IOException.
     */
    private void unZipFile() throws IOException {
        final String _TAG = "DownloadTask";
        Log.w(_TAG, "unZipFile");
        try {

            FileInputStream fis = new FileInputStream(outputPath);
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            int size;
            byte[] buffer = new byte[10240];

            File unZipfile = new File(this.unZipPath);

            unZipfile.mkdirs();

            // The trailing separator keeps a sibling such as "dir2" from passing a prefix check
            // against "dir".
            String unZipBasePath = unZipfile.getCanonicalPath() + File.separator;

            while ((ze = zin.getNextEntry()) != null) {


                Log.w(_TAG, "Zip Entry: " + ze.toString());

                String zeName = ze.getName();
                Log.w(_TAG, this.unZipPath + zeName);

                // Main.sqlite goes to the shared database folder, everything else to the unzip target
                File file;
                if (zeName.equals("Main.sqlite")) {
                    file = new File(MainData.DATABASE_FOLDER + zeName);
                } else {
                    file = new File(this.unZipPath + "/" + zeName);
                    // Any entry whose resolved path leaves the unzip folder, for example one named
                    // with "../", is logged and skipped.
                    if (!file.getCanonicalPath().startsWith(unZipBasePath)) {
                        Log.w(_TAG, "skip entry outside unzip folder: " + zeName);
                        continue;
                    }
                }

                if (file.exists()) {
                    Log.w(_TAG, "Already exist! Over write");
                }

                if (ze.isDirectory()) {
                    if (!file.exists()) {
                        Log.w(_TAG, "make dir: " + file.getPath());
                        file.mkdirs();
                    }
                } else {
                    Log.w(_TAG, "unzip: " + file.getPath());

                    FileOutputStream fout =
                            new FileOutputStream(file, false);


                    // ZipInputStream.read returns -1 at the end of the current entry, which ends
                    // this loop before the next entry is fetched.
                    while ((size = zin.read(buffer, 0, buffer.length)) >= 0) {
                        fout.write(buffer, 0, size);
                    }

                    fout.flush();

                    fout.close();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "UNZIP ERROR");
            // The download fails with it, so the listener is not told it succeeded.
            throw new IOException(e);
        }
    }

    public void setOnCompleteLisenter(OnCompleteLisenter onCompleteLisenter) {
        this.onCompleteLisenter = onCompleteLisenter;

    }

    /**
     * Called on the pool thread, so an implementation that touches views must post to the UI
     * thread itself.
     */
    public interface OnCompleteLisenter {
        void OnComplete(boolean isSuccess);
    }
}
