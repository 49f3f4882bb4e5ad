/*
 * Renders map tiles on the device with the native libEzMap library from layer files on external
 * storage and caches each result as a PNG in a tile database. The constructor registers three
 * layers: City and Town come from BaseMap, and LandMap comes from B06. getTile serves only zoom
 * levels above 11. It returns a cached tile directly; otherwise it has the library draw into a 256
 * by 256 bitmap, then compresses the bitmap, stores it under the flipped row and returns it.
 */
package tw.selnevio.fcu.lib.provider;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import tw.selnevio.fcu.lib.database.MapTilesDatabaseHelper;
import tw.selnevio.fcu.lib.libEzMap;

public class WMSTileProvider implements TileProvider {
    private static final int TILE_WIDTH = 256;
    private static final int TILE_HEIGHT = 256;

    private libEzMap mEzMapObj = null;//láy rendering map
    private MapTilesDatabaseHelper mMapTilesDatabaseHelper;

    public WMSTileProvider(Context Cx, String AreaName, String TileMbTileType) {
        mMapTilesDatabaseHelper = new MapTilesDatabaseHelper(Cx, AreaName, TileMbTileType);
        mMapTilesDatabaseHelper.CheckAndBuildMbtiles("png");

        String PhonePath = Environment.getExternalStorageDirectory().getPath();
        // The layer files are read from a B06 folder under the device's external storage, which
        // the app can read; the data directory itself is not readable by apps.
        String LayerPath = PhonePath + "/B06/";

        if (mEzMapObj == null) {
            mEzMapObj = new libEzMap();
        }

        //add layer
        libEzMap.AddLayer(LayerPath, "BaseMap", libEzMap.LayerType.EzSpatialiteDBLayer.getValue(), "City", "CITY", 3828, 1, true, 0.0, 500000.0);
        // Each SetCateField call uses the layer name just added (AddLayer's fourth argument, as in
        // SpatialiteTileProvider), so every AddLayer must be followed by its own styling call.
        libEzMap.SetCateField("City", "", "otherwise", "FFFFFFFF", "FF0000", "2", true, 0.0, 500000.0, "City_Name", "0x000000", "12");

        libEzMap.AddLayer(LayerPath, "BaseMap", libEzMap.LayerType.EzSpatialiteDBLayer.getValue(), "Town", "TOWN", 3828, 1, true, 0.0, 500000.0);
        libEzMap.SetCateField("Town", "", "otherwise", "FFFFFFFF", "00FFFF", "2", true, 0.0, 500000.0, "Town_Name", "0x000000", "12");

        // LandMap passes two semicolon-separated entries for its fields, values, colors and
        // widths, while City and Town use a single otherwise entry with no field.
        libEzMap.AddLayer(LayerPath, "B06", libEzMap.LayerType.EzSpatialiteDBLayer.getValue(), "LandMap", "B06", 3828, 1, true, 0, 10000.0);
        libEzMap.SetCateField("LandMap", "NEW_SECTIO;LANDNO8", "B060237^00010001;otherwise", "FFFFFFFF", "FF0000;00FFFF", "2;1", true, 0, 5000, "LANDNO", "0x000000", "12");

    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        //offline map
        if (zoom > 11) {
            // Cache lookups use the flipped row, while GetTileImg below is given the unflipped y.
            byte[] image = readTileImage(x, fixYCoordinate(y, zoom), zoom);
            if (image == null) {

                // A new ARGB_8888 bitmap starts fully transparent, so any area the library leaves
                // undrawn stays see-through on the map.
                Bitmap bitmap = Bitmap.createBitmap(TILE_WIDTH, TILE_HEIGHT, Bitmap.Config.ARGB_8888);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {

                    //call 畫圖
                    //字串參數是圖層的標示，我的圖層是script建的 不是SLD 所以為空字串
                    libEzMap.GetTileImg("", bitmap, x, y, zoom, 3857);

                    // PNG is lossless, so the quality argument of 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    image = bos.toByteArray().clone();

                    //存入快取
                    ContentValues cv = new ContentValues();
                    cv.put("zoom_level", zoom);
                    cv.put("tile_column", x);
                    cv.put("tile_row", fixYCoordinate(y, zoom));
                    cv.put("tile_data", image);
                    mMapTilesDatabaseHelper.TileInsert("tiles", "", cv);
                } finally {
                    try {
                        bos.close();
                    } catch (IOException e) {
                    }
                }
                bitmap.recycle();
            }

            if (image != null) {
                return new Tile(TILE_WIDTH, TILE_HEIGHT, image);
            } else {
                return NO_TILE;
            }
        }
        // Zoom 11 and below gets no tile at all, whether cached or drawn.
        return NO_TILE;
    }

    /**
     * Errors and out-of-memory conditions while reading are logged and treated as a miss, which
     * leads getTile to draw the tile again.
     */
    private byte[] readTileImage(int x, int y, int zoom) {
        byte[] img = null;
        try {
            img = mMapTilesDatabaseHelper.getTile(x, y, zoom);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return img;
    }

    public void ClearTile() {
        mMapTilesDatabaseHelper.ClearTile();
    }

    /**
     * At zoom 13 there are 8192 rows, so y 100 maps to 8192 - 1 - 100 = 8091.
     */
    private int fixYCoordinate(int y, int zoom) {
        final int size = 1 << zoom;
        return size - 1 - y;
    }
}
