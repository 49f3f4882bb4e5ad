/*
 * Camera barcode scanner that decodes only CODE_128 and returns the first result that passes a
 * Taiwanese ID checksum. The camera runs from onResume to onPause. A valid ID is sent back in the
 * "ID" extra and the activity finishes; anything else resumes the preview for another scan.
 */
package tw.selnevio.mm.declmobile.search.land;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import tw.selnevio.mm.declmobile.R;

public class BarcodeScanActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private String TAG = BarcodeScanActivity.class.toString();
    /** 台灣身分證 Regex */
    public static final Pattern TWPID_PATTERN = Pattern.compile("[ABCDEFGHJKLMNPQRSTUVXYWZIO][12]\\d{8}");
    private ZXingScannerView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);

        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.CODE_128);
        mScannerView.setFormats(formats);

        setContentView(R.layout.activity_barcode_scan);
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.cam_layout);
        contentFrame.addView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {

        Log.v(TAG, rawResult.getText());
        String ID = rawResult.getText();
        Log.v(TAG, "ID = "+isValidTWPID(ID));

        boolean matchID = isValidTWPID(ID);
        if (matchID == true){
            Intent intent = new Intent();
            intent.putExtra("ID", ID);
            // The ID goes back with RESULT_CANCELED; CropLandSearchFragment reads the extra
            // without checking the result code.
            setResult(RESULT_CANCELED, intent);

            this.finish();
        }else{
            // After delivering a result the view stops handling frames until the preview is
            // resumed.
            mScannerView.resumeCameraPreview(this);
        }
    }

    public static boolean isValidTWPID(String id) {
        // Requires one letter, then 1 or 2, then eight digits; lowercase letters pass because the
        // input is uppercased first.
        if (TWPID_PATTERN.matcher(id.toUpperCase()).matches() == false) {
            return false;
        }

        String location = "ABCDEFGHJKLMNPQRSTUVXYWZIO";
        // The letter's position in this string plus 10 gives two digits, weighted 1 and 9. The
        // next eight digits are weighted 8 down to 1, and the last digit 1. Example A123456789: 1
        // + 0 + 8 + 14 + 18 + 20 + 20 + 18 + 14 + 8 + 9 = 130, a multiple of 10, so it is valid.
        int idxLocation = location.indexOf(id.toUpperCase().charAt(0)) + 10;
        int digit1st = idxLocation % 10;
        int total =
                (idxLocation / 10) + 9 * digit1st + ((id.charAt(1) - 48) * 8)
                        + ((id.charAt(2) - 48) * 7) + ((id.charAt(3) - 48) * 6)
                        + ((id.charAt(4) - 48) * 5) + ((id.charAt(5) - 48) * 4)
                        + ((id.charAt(6) - 48) * 3) + ((id.charAt(7) - 48) * 2)
                        + (id.charAt(8) - 48) + (id.charAt(9) - 48);
        return (total % 10) == 0;
    }

}
