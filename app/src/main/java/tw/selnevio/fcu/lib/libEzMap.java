/*
 * Declares the Java side of a native map library: a layer-type enum, a static initializer that
 * loads the EzMapjni library, and static native entry points for tiles, WMS images, coordinate
 * transforms, layers and record queries. The native methods do all their work in that library.
 * Java only passes arguments and receives the returned values.
 */
package tw.selnevio.fcu.lib;

import android.graphics.Bitmap;

public class libEzMap {
	
	/**
	 * Each constant carries a fixed int returned by getValue, for use where a layer type is passed
	 * as an int, such as AddLayer's layertype.
	 */
	public enum LayerType{
		EzNullLayer(0),
		EzGroupLayer(2),
		EzFeatureLayer(3),
		EzGroupFeatureLayer(4),
		EzFeatureDBLayer(14),
		EzGroupFeatureDBLayer(15),
		EzSpatialiteDBLayer(17),
		EzMBTilesLayer(18);
		
		private int value;
	       private LayerType(int value) {
	              this.value = value;
	       }
	       public int getValue() {
	              return value;
	       }
	}
	
    static {
        // Runs when the class is first used. If the library cannot be loaded, the error is printed
        // and the whole process exits with status 1, so no native method is ever reached without
        // the library.
        try {         	
        	System.loadLibrary("EzMapjni"); 

        } catch (UnsatisfiedLinkError e) {
        	System.err.println("Native code library failed to load EzMapjni.so.\n" + e); 
        	System.exit(1);
        }
    }
    /**
     * Declared without Java bodies; each one resolves at call time to a function in the loaded
     * library with the matching JNI name and signature.
     */
    public static native void test();
    public static native void SetLogFile(String FileName);
	public static native void GetTileImg(String ServiceUrl, Bitmap pImage, int zoom, int x, int y, int nMode);
	public static native void GetWMS(String ServiceUrl, Bitmap pImage, int width, int height, double left, double top, double right, double bottom, int nSRID, int nMode);
    public static native int[] GetTileInfo(int zoom, double dLat, double dLon, int nMode, int nOriginSRID);
    public static native int LoadSpliteDB(String dbName, String dlgRect, String glwPoly);
    public static native int QueryRange(double left, double top, double dRight, double bottom, int nSRID);
    public static native String[] GetRecordColumnData();
    public static native double[] GetRecordPointList();
    public static native boolean MoveNext();
    public static native boolean MoveFirst();
    public static native String[] GetColumnNameList();
    public static native boolean SetCateField(String nLayerSeq2, String dbName, String tblName, String tblName2, String colName, String color, boolean bFreeze, double iSmall, double iBigger, String Font, String nCharset, String label);
    public static native double[] Sridtransform(int nFromSRID, int nToSRID, double left, double top);
    public static native double[] TileBounds(int tx, int ty, int zoom, int nMode, int nOriginSRID);
    public static native boolean SetUserSelectColumn(String layerId, int nMode, int nOriginSRID);
    public static native String LayerIdentify(String layerId, double x, double y, int nX, int nY, double iSearchRadius);
    public static native boolean Identify(double x, double y, int width, double extendrate);
    public static native String GetRange(String name, String mb_table, String db_table, int nType);
	
	public static native boolean ClearLayer();
	public static native boolean AddLayer(String layerid, String layername, int layertype, String filepath, String filename, int nSRID, int materialid, boolean issource, double minscale, double maxscale);
    public static native void LayerVisible(String layerId, boolean isVisible);
    public static native boolean RemoveLayer(String layerId);

    /**
     * Only delegates to Object.finalize, so no native resource is released here.
     */
    @Override
    protected void finalize() throws Throwable {
    	super.finalize();
    }
}
