/*
 * Stand-in for me.dm7's ZXingScannerView (a camera device): its "camera" is the image file named by
 * the setting stubs.camera.image; each frame is decoded with the real com.google.zxing reader and
 * a result is handed to the ResultHandler on the main thread.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Each startCamera or resumeCameraPreview call starts its own background thread, which decodes the
 * image every FRAME_MILLIS until a code is found or stopCamera clears the running flag. A found
 * result is posted once to the main looper and that thread then ends, so another result needs
 * resumeCameraPreview.
 */
public class ZXingScannerView extends FrameLayout {
    /** Time between two frames of the "camera". */
    private static final long FRAME_MILLIS = 300;

    public interface ResultHandler {
        void handleResult(Result result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<BarcodeFormat> formats;
    private ResultHandler resultHandler;
    private volatile boolean running;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public void setResultHandler(ResultHandler handler) {
        this.resultHandler = handler;
    }

    public void startCamera() {
        running = true;
        nextFrame(0);
    }

    public void stopCamera() {
        running = false;
    }

    /** Scanning goes on with the following frames. */
    public void resumeCameraPreview(ResultHandler handler) {
        this.resultHandler = handler;
        nextFrame(FRAME_MILLIS);
    }

    private void nextFrame(final long delay) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    return;
                }
                while (running) {
                    final Result result = decode();
                    if (result != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (running && resultHandler != null) resultHandler.handleResult(result);
                            }
                        });
                        return;
                    }
                    try {
                        Thread.sleep(FRAME_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    private Result decode() {
        String path = System.getProperty("stubs.camera.image");
        if (path == null) return null;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (formats != null) hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        try {
            BufferedImage image = ImageIO.read(new File(path));
            int width = image.getWidth(), height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (Exception e) {
            return null;
        }
    }
}
