/*
 * Prepares inspection photos on disk. resizeImageFile subsamples a picture and turns it upright
 * from its EXIF orientation. The two stamping methods draw the parcel, the current time and TM2
 * coordinates in red near the bottom-left corner. Each method rewrites the same File in place as
 * JPEG at quality 90, so it must finish decoding before it opens the output stream that truncates
 * the file. The stamping methods differ in where coordinates come from: parsed strings with a
 * no-GPS fallback, or numeric fields.
 */
package tw.selnevio.mm.declmobile.search.inspect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import tw.selnevio.mm.declmobile.data.CoordTrans;
import tw.selnevio.mm.declmobile.data.LatLngTM2;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.database.DECL_PHOTO;
import tw.selnevio.mm.declmobile.database.SIM_PHOTO;

public class PhotoOperator {
    private final static String TAG="PhotoOperator";

    public static void resizeImageFile(File f) {
        // Stays NORMAL, meaning no rotation, if the EXIF data cannot be read.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }catch (IOException e){
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        int height = options.outHeight;
        int width = options.outWidth;
        int scale = 1;
        if ( height > 800 || width > 800 ) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Doubles scale until both half-sides divided by it are at most 800, which keeps the
            // decoded sides under about 1600 px. Example: 4000x3000 has halves 2000 and 1500;
            // scale 2 still leaves 1000, and scale 4 gives 500 and 375, so the decode comes out
            // near 1000x750.
            while ((halfHeight / scale) > 800 || (halfWidth / scale) > 800)
                scale *= 2;
        }
        Log.w(TAG, "inSampleSize = "+scale);
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        // Rotation is applied to the pixels, so what is written below is already upright.
        bmp = rotateImage(bmp, orientation);

        try {
            FileOutputStream outstream = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.JPEG,90,outstream);
            outstream.flush();
            outstream.close();
            bmp.recycle();
        }catch ( Exception e ){
        }
    }

    public static Bitmap rotateImage(Bitmap source, int orientation){
        int rotate;
        // Only the three plain rotation tags map to an angle; mirrored, transposed and unknown
        // values give 0.
        switch(orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            default:
                rotate = 0;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);

        // For 90 or 270 degrees the new bitmap's width and height are swapped; filter true smooths
        // the resampling.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static void WriteImageText(File f, DECL_PHOTO dp, double altitude) throws IOException {
        Log.w(TAG, "WriteImageText, "+f.getName());
        Bitmap bm0 = BitmapFactory.decodeFile(f.getAbsolutePath());
        // A decoded bitmap is immutable by default, so the photo is copied into a mutable RGB_565
        // bitmap that the canvas can draw on; any alpha is dropped.
        Bitmap bm = Bitmap.createBitmap(bm0.getWidth(), bm0.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bm);
        canvas.drawBitmap(bm0, 0, 0, null);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setTextSize(25);
        // Lines are drawn by baseline at 30, 60 and 90 px above the bottom edge, stacking parcel,
        // time and coordinates upward.
        long bmh = bm0.getHeight();

        Date date = new Date();
        SimpleDateFormat ft = new SimpleDateFormat ("yyyy/MM/dd  HH:mm:ss");
        String currenttimestamp = ft.format(date);

        double x = 0;
        double y = 0;
        LatLngTM2 latLngTM2 = null;
        try {
            // Any parse or conversion failure leaves latLngTM2 null, which selects the no-GPS line
            // below.
            x = Double.parseDouble(dp.photo_x);
            y = Double.parseDouble(dp.photo_y);
            latLngTM2 = CoordTrans.LAL97_TO_TM297(x, y);
        }catch (Exception e){
            e.printStackTrace();
        }

        canvas.drawText(MainData.convertSectionToChinese(dp.new_section)+", "+dp.landno8, 5, bmh-30, paint);
        canvas.drawText(currenttimestamp, 5, bmh-60, paint);
        if (latLngTM2 != null){
            // The result's longitude and latitude fields are drawn as X and Y, rounded to whole
            // units.
            canvas.drawText("X:"+Math.round(latLngTM2.longitude)+",Y:"+Math.round(latLngTM2.latitude), 5, bmh-90, paint);
        }else{
            canvas.drawText("無GPS定位資料", 5, bmh-90, paint);
        }

        // bm0 can be released now because drawBitmap has already copied its pixels into bm.
        if(!bm0.isRecycled() && bm0 != null)
            bm0.recycle();//避免手機記憶體暴降,絕對要記得回收舊的bitmap

        OutputStream outstream = new FileOutputStream(f);
        bm.compress(Bitmap.CompressFormat.JPEG, 90, outstream);
        outstream.flush();
        outstream.close();

        if(!bm.isRecycled() && bm != null)
            bm.recycle();//避免手機記憶體暴降,絕對要記得回收舊的bitmap

        System.gc();
    }

    public static void WriteSimImageText(File f, SIM_PHOTO dp, String section, String landno8) throws IOException {
        Log.w(TAG, "WriteImageText, "+f.getName());
        Bitmap bm0 = BitmapFactory.decodeFile(f.getAbsolutePath());
        Bitmap bm = Bitmap.createBitmap(bm0.getWidth(), bm0.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bm);
        canvas.drawBitmap(bm0, 0, 0, null);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setTextSize(25);
        long bmh = bm0.getHeight();

        Date date = new Date();
        SimpleDateFormat ft = new SimpleDateFormat ("yyyy/MM/dd  HH:mm:ss");
        String currenttimestamp = ft.format(date);

        // There is no fallback here: LON and LAT are converted directly and drawn without a no-GPS
        // branch.
        LatLngTM2 latLngTM2 = CoordTrans.LAL97_TO_TM297(dp.LON, dp.LAT);

        canvas.drawText(MainData.convertSectionToChinese(section)+", "+landno8, 5, bmh-30, paint);
        canvas.drawText(currenttimestamp, 5, bmh-60, paint);
        canvas.drawText("X:"+Math.round(latLngTM2.longitude)+",Y:"+Math.round(latLngTM2.latitude), 5, bmh-90, paint);

        if(!bm0.isRecycled() && bm0 != null)
            bm0.recycle();
        OutputStream outstream = new FileOutputStream(f);
        bm.compress(Bitmap.CompressFormat.JPEG, 90, outstream);
        outstream.flush();
        outstream.close();

        if(!bm.isRecycled() && bm != null)
            bm.recycle();//避免手機記憶體暴降,絕對要記得回收舊的bitmap

        System.gc();
    }

}
