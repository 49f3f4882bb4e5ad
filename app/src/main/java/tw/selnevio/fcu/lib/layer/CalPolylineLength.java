/*
 * Lets the user trace a path on a GoogleMap and shows its running length. Each AddPoint appends to
 * points. The first puts a 0公尺 marker at the start, and every later one redraws the whole line and
 * moves an end marker to the newest point, labelled with the computed length. Each overlay field
 * holds at most one map object, which is removed before it is replaced. Clear removes them all and
 * empties the list, while show and hide only change visibility.
 */
package tw.selnevio.fcu.lib.layer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import tw.selnevio.fcu.lib.SphericalUtil;

public class CalPolylineLength {

    private GoogleMap mMap;
    private Activity mMainMapActivity;
    private Paint mPaint, mPaint1;
    private Rect mtextRect;

    private Boolean mTaskRun = false;

    //region polyline
    public Polyline mPolyline = null;
    /**
     * mSMarker stays on the first point for the whole path, while mEMarker follows the latest
     * point.
     */
    public Marker mSMarker = null;
    public Marker mEMarker = null;

    List<LatLng> points;

    public CalPolylineLength( Activity MainActivity , GoogleMap Map )
    {
        mMainMapActivity = MainActivity;
        mMap = Map;
        points = new ArrayList<>();
    }

    public void AddPoint( LatLng latLng )
    {
        points.add(latLng);

        // Only the first point, or the first after Clear, takes this branch; any old S marker is
        // removed first.
        if( points.size() == 1 )
        {
            if (mSMarker != null) {
                mSMarker.remove();
                mSMarker = null;
            }

            MarkerOptions MO = (new MarkerOptions()).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable("0公尺", Color.RED, false))).position(latLng).snippet("0公尺");
            mSMarker = mMap.addMarker(MO);
            show();
        }
        else
        {
            // Every point after the first rebuilds the line from the full list rather than
            // extending the old polyline.
            PolylineOptions polylineOptions = (new PolylineOptions()).addAll(points).color(Color.parseColor("#DB4700")).width(5).zIndex(99);

            // computeLength runs over all points and is printed to two decimals, so 1234.567
            // becomes 1234.57公尺.
            String distGlobal = String.format("%.2f", SphericalUtil.computeLength(points));

            if (mPolyline != null) {
                mPolyline.remove();
                mPolyline = null;
            }
            if (mEMarker != null) {
                mEMarker.remove();
                mEMarker = null;
            }

            mPolyline = mMap.addPolyline(polylineOptions);

            // The end label is placed on the point just added, so it moves with each new point.
            MarkerOptions MO = (new MarkerOptions()).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(distGlobal + "公尺", Color.RED, false))).position(latLng).snippet(distGlobal + "公尺");
            mEMarker = mMap.addMarker(MO);
            show();
        }
    }

    public void Clear()
    {
        // After Clear, points is empty, so the next AddPoint is treated as the first.
        if(points!=null)points.clear();
        if(mPolyline!=null) {mPolyline.remove(); mPolyline =null;}
        if(mSMarker!=null) {mSMarker.remove();mSMarker=null;}
        if(mEMarker!=null) {mEMarker.remove(); mEMarker=null;}

    }

    public void show()
    {
        // A null map makes show do nothing; existing overlays are only made visible, not added
        // again.
        if(mMap==null)
            return;

        if(mPolyline!=null) mPolyline.setVisible( true );
        if(mSMarker!=null) mSMarker.setVisible( true );
        if(mEMarker!=null) mEMarker.setVisible( true );
    }

    public void hide()
    {
        if (mMap == null)
            return;

        if (mPolyline != null) mPolyline.setVisible(false);
        if (mSMarker != null) mSMarker.setVisible(false);
        if (mEMarker != null) mEMarker.setVisible(false);
    }
    //endregion

    public void loadLines()
    {
    }

    //region textonpoint
    private static int convertToPixels(Context context, int nD)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding to nearest: 12 at density 2.0 gives 24.
        return (int)(nD*density+0.5f);
    }

    private Bitmap writeTextOnDrawable(String text, int TextColorID, boolean isStyle)
    {
        // The paints and rect are created on first use and reused; only the text color is set on
        // each call.
        if(mPaint==null)
        {
            Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);

            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTypeface(tf);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(convertToPixels(mMainMapActivity, 12));

        }
        if(mPaint1==null)
        {
            Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);

            mPaint1 = new Paint();
            mPaint1.setStyle(Paint.Style.FILL);
            mPaint1.setTypeface(tf);
            mPaint1.setTextAlign(Paint.Align.CENTER);
            mPaint1.setTextSize(convertToPixels(mMainMapActivity, 12));

            mPaint1.setColor( Color.parseColor("#FEFEFE") );

        }

        if(mtextRect==null) mtextRect = new Rect();


        mPaint.setColor( TextColorID );
        mPaint.getTextBounds(text, 0, text.length(), mtextRect);
        // The size is the measured text bounds plus 6 pixels in each direction.
        Bitmap bm = Bitmap.createBitmap(mtextRect.width() + 6, mtextRect.height() + 6, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        if(!isStyle) canvas.drawColor(Color.parseColor("#FEFEFE"));
        // Text is centered horizontally, shifted 2 pixels left, and the baseline is moved by half
        // of ascent plus descent to center it vertically.
        canvas.drawText(text, canvas.getWidth() / 2 - 2, (int)((canvas.getHeight() / 2) - ((mPaint.descent() + mPaint.ascent()) / 2)), mPaint);

        return bm;
    }
    //endregion
}
