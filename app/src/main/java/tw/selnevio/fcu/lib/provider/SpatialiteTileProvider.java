/*
 * Renders map tiles on the device with the native libEzMap library and caches the resulting PNGs
 * in a tile database. The constructor prepares PNG storage, points the library's log at SpLog.txt
 * and registers the LandMap layer from landmap.sqlite under EzMapSetting.AppDataPath; it styles
 * that layer only when AddLayer reports success. getTile serves only zoom levels above 11. It
 * reads the cache with a flipped row and, on a miss, draws the LandMap layer into a 256 by 256
 * bitmap, then compresses, stores and returns it.
 */
package tw.selnevio.fcu.lib.provider;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import tw.selnevio.fcu.lib.EzMapSetting;
import tw.selnevio.fcu.lib.database.MapTilesDatabaseHelper;
import tw.selnevio.fcu.lib.libEzMap;

public class SpatialiteTileProvider implements TileProvider {
    private static final int TILE_WIDTH = 256;
    private static final int TILE_HEIGHT = 256;

    private libEzMap mEzMapObj = null;//láy rendering map

    private MapTilesDatabaseHelper mMapTilesDatabaseHelper;

    public SpatialiteTileProvider(Context Cx, String AreaName, String TileMbTileType) {
        mMapTilesDatabaseHelper = new MapTilesDatabaseHelper(Cx, AreaName, TileMbTileType);
        mMapTilesDatabaseHelper.CheckAndBuildMbtiles("png");

        String datapath = EzMapSetting.AppDataPath + "/";

        if (mEzMapObj == null) {
            mEzMapObj = new libEzMap();
        }
        libEzMap.SetLogFile(EzMapSetting.AppDataPath + "/SpLog.txt");//給C呼叫
        //add layer
        if (libEzMap.AddLayer(datapath, "landmap.sqlite", libEzMap.LayerType.EzSpatialiteDBLayer.getValue(), "LandMap", "B06", 3828, 1, true, 0, 10000.0) == true) {
            libEzMap.SetCateField("LandMap", "NEW_SECTIO;LANDNO8", "B060237^00010001;otherwise", "FFFFFFFF", "FF0000;00FFFF", "2;1", true, 0, 5000, "LANDNO", "0x000000", "12");
        }
    }

    public void ClearTile() {
        mMapTilesDatabaseHelper.ClearTile();
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        //offline map
        if (zoom > 11) {
            byte[] image = readTileImage(x, fixYCoordinate(y, zoom), zoom);
            if (image == null) {

                Bitmap bitmap = Bitmap.createBitmap(TILE_WIDTH, TILE_HEIGHT, Bitmap.Config.ARGB_8888);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {

                    //call 畫圖
                    libEzMap.GetTileImg("LandMap", bitmap, x, y, zoom, 3857);

                    // PNG is lossless, so the quality value of 100 has no effect.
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
        // At zoom 11 and below nothing is drawn or read.
        return NO_TILE;
    }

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

    /**
     * At zoom 12 there are 4096 rows, so y 0 maps to row 4095.
     */
    private int fixYCoordinate(int y, int zoom) {
        final int size = 1 << zoom;
        return size - 1 - y;
    }
}
