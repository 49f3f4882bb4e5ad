/*
 * Lets the user outline an area on a GoogleMap point by point and shows its size. AddPoint keeps
 * the vertices in points and redraws from scratch each time: one vertex shows an S marker, two
 * show a line, and three or more show a filled polygon with a label marker at its centroid. Each
 * overlay field holds at most one map object, which is removed before it is replaced. Clear
 * removes them all and empties the list, while show and hide only change visibility. Labels are
 * bitmaps drawn by writeTextOnDrawable.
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
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import tw.selnevio.fcu.lib.SphericalUtil;

public class CalPolygonArea {

    private GoogleMap mMap;
    private Activity mMainMapActivity;
    private Paint mPaint, mPaint1;
    private Rect mtextRect;

    private Boolean mTaskRun = false;

    //region polygon
    public Polyline mPolyline = null;
    /**
     * Set only once three or more vertices exist; mEMarker then holds the area label at the
     * centroid.
     */
    public Polygon mPolygon = null;
    public Marker mSMarker = null;
    public Marker mEMarker = null;

    /**
     * Vertices in the order added, kept open between calls: the closing copy of the first vertex
     * is added and removed inside AddPoint.
     */
    List<LatLng> points;

    public CalPolygonArea( Activity MainActivity , GoogleMap Map )
    {
        mMainMapActivity = MainActivity;
        mMap = Map;
        points = new ArrayList<>();
    }

    public void AddPoint( LatLng latLng )
    {
        points.add(latLng);

        if( points.size()==1 )
        {
            if(mSMarker!=null) {mSMarker.remove();mSMarker=null;}

            // The S marker sits on the first vertex until the second one arrives, at which point
            // it is removed.
            MarkerOptions MO = (new MarkerOptions()).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable("S",Color.RED,false))).position(latLng).snippet("S");
            mSMarker = mMap.addMarker(MO);
            show();
        }
        else if( points.size()==2 )
        {
            // With two vertices only the line shows; any earlier polyline and E marker are removed
            // first.
            PolylineOptions polylineOptions = (new PolylineOptions()).addAll(points).color( Color.parseColor("#DB4700") ).width( 5 ).zIndex( 99 );

            if(mSMarker!=null) {mSMarker.remove();mSMarker=null;}

            String distGlobal = String.format( "%.2f" , SphericalUtil.computeLength(points) );

            if(mPolyline!=null) {mPolyline.remove();mPolyline=null;}
            if(mEMarker!=null) {mEMarker.remove();mEMarker=null;}

            mPolyline = mMap.addPolyline(polylineOptions);
            show();
        }
        else if( points.size()>2 )
        {

            // Index the closing copy will take, so remove(CurrentCount) takes out exactly that
            // copy: with 3 vertices it is 3, and after the copy is added the list holds 4.
            int CurrentCount = points.size();

            if(mPolyline!=null) {mPolyline.remove();mPolyline=null;}
            if(mSMarker!=null) {mSMarker.remove();mSMarker=null;}


            // close the ring temporarily for drawing and measuring
            points.add(   points.get(0) );

            PolygonOptions polygonOptions = (new PolygonOptions()).fillColor( Color.parseColor("#55FFFF00") ).strokeColor( Color.parseColor("#DB4700") ).strokeWidth( 5 ).addAll( points ).zIndex( 99 ) ;


            LatLng Centroid = SphericalUtil.getPolygoncentroid(points);
            // computeArea runs on the closed ring, and its result is divided by 10000 and printed
            // to four decimals, so 25000 becomes 2.5000公頃.
            String areaGlobal = String.format("%.4f" , SphericalUtil.computeArea(points)/10000 );



            if(mPolygon!=null) {mPolygon.remove();mPolygon=null;}

            // Removing the copy after addAll leaves polygonOptions unchanged because it keeps its
            // own list, so the drawn polygon stays closed while points stays open.
            points.remove(   CurrentCount );
            mPolygon =  mMap.addPolygon(polygonOptions);

            MarkerOptions areaMarkerOption = (new MarkerOptions()).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(areaGlobal +"公頃",Color.RED,false))).position(Centroid).snippet(areaGlobal +"公頃") ;
            if(mEMarker!=null) {mEMarker.remove();mEMarker=null;}

            mEMarker = mMap.addMarker(areaMarkerOption);
            show();
        }
    }

    public void Clear()
    {
        // Removes every overlay and empties points, so the next AddPoint starts again with an S
        // marker.
        if(points!=null)points.clear();
        if(mPolygon!=null) {mPolygon.remove(); mPolygon =null;}
        if(mPolyline!=null) {mPolyline.remove(); mPolyline =null;}
        if(mSMarker!=null) {mSMarker.remove();mSMarker=null;}
        if(mEMarker!=null) {mEMarker.remove(); mEMarker=null;}

    }

    public void loadLines()
    {
    }

    public void show()
    {
        // Only toggles overlays that already exist; nothing is created or removed.
        if(mMap==null)
            return;

        if(mPolyline!=null) mPolyline.setVisible( true );
        if(mPolygon!=null) mPolygon.setVisible( true );
        if(mSMarker!=null) mSMarker.setVisible( true );
        if(mEMarker!=null) mEMarker.setVisible( true );
    }

    public void hide()
    {
        if (mMap == null)
            return;

        if (mPolyline != null) mPolyline.setVisible(false);
        if (mPolygon != null) mPolygon.setVisible(false);
        if (mSMarker != null) mSMarker.setVisible(false);
        if (mEMarker != null) mEMarker.setVisible(false);
    }
    //endregion


    //region textonpoint
    private static int convertToPixels(Context context, int nD)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding to nearest: 12 at density 2.0 gives 24, and at 1.5 gives
        // 18.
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
        // The bitmap is the measured text bounds plus 6 pixels each way.
        Bitmap bm = Bitmap.createBitmap(mtextRect.width() + 6, mtextRect.height() + 6, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        // With isStyle false the background is filled with #FEFEFE; otherwise the new ARGB bitmap
        // stays transparent.
        if(!isStyle) canvas.drawColor(Color.parseColor("#FEFEFE"));
        // Text is centered on x, shifted 2 pixels left, and the baseline is moved by half of
        // descent plus ascent to center it vertically.
        canvas.drawText(text, canvas.getWidth() / 2 - 2, (int)((canvas.getHeight() / 2) - ((mPaint.descent() + mPaint.ascent()) / 2)), mPaint);

        return bm;
    }
    //endregion
}
