/*
 * Supplies map tiles from a local tile database and, when a tile is missing, downloads it from a
 * tile server and stores it. SetUrlType picks the URL template by map type and has the database
 * helper prepare storage for the image type; any other type leaves the template empty, so only
 * cached tiles are served. getTile looks up the cache with a flipped row and tries the download up
 * to four times, rotating the server number each time. It stores each fetched image under the
 * flipped row.
 */
package tw.selnevio.fcu.lib.provider;

import android.content.ContentValues;
import android.content.Context;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import tw.selnevio.fcu.lib.database.MapTilesDatabaseHelper;

public class OfflineTileProvider implements TileProvider {

    private static final int TILE_WIDTH = 256;
    private static final int TILE_HEIGHT = 256;

    private MapTilesDatabaseHelper mMapTilesDatabaseHelper;
    private String mImgType = "png";
    private String googlemapurl = "https://mt%d.google.com/vt/hl=zh-TW&x=%d&y=%d&z=%d";
    /**
     * Server number filled into the template's first placeholder; it cycles through 0, 1, 2 and 3,
     * so consecutive requests are spread over four hosts.
     */
    private long googleIdx = 0;

    public OfflineTileProvider(Context Cx, String AreaName, String TileMbTileType) {
        mMapTilesDatabaseHelper = new MapTilesDatabaseHelper(Cx, AreaName, TileMbTileType);
    }

    public void SetUrlType(int maptype, String TileMbTileType) {
        // An empty type keeps the previous one, which is "png" by default.
        if (!"".equals(TileMbTileType))
            mImgType = TileMbTileType;
        if (maptype == 0) {//googlemaps
            googlemapurl = "https://mt%d.googleapis.com/vt/hl=zh-TW&x=%d&y=%d&z=%d";
            mMapTilesDatabaseHelper.CheckAndBuildMbtiles(mImgType);
        } else if (maptype == 1) {//googleearth
            googlemapurl = "https://khm%d.googleapis.com/kh/v=708&hl=zh-TW&x=%d&y=%d&z=%d";
            mMapTilesDatabaseHelper.CheckAndBuildMbtiles(mImgType);
        } else {
            googlemapurl = "";
        }
    }

    public void ClearTile() {
        mMapTilesDatabaseHelper.ClearTile();
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        byte[] image = null;
        image = readTileImage(x, fixYCoordinate(y, zoom), zoom);

        if ((image == null) && (googlemapurl != "")) {//在網路上抓 4次
            for (int i = 0; i < 4; i++) {
                try {
                    //網路上抓
                    String TileUrl = String.format(googlemapurl, googleIdx, x, y, zoom);
                    googleIdx++;
                    googleIdx = googleIdx % 4;

                    HttpURLConnection conn = (HttpURLConnection) new URL(TileUrl).openConnection();
                    conn.setRequestMethod("GET");
                    conn.connect();

                    // A non-200 response throws nothing; the loop tries again with the next server
                    // number, and after four misses image stays null and NO_TILE is returned.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        image = convertInputStreamToByteArray(inputStream);

                        //存入地圖
                        ContentValues cv = new ContentValues();
                        cv.put("zoom_level", zoom);
                        cv.put("tile_column", x);
                        cv.put("tile_row", fixYCoordinate(y, zoom));
                        cv.put("tile_data", image);

                        mMapTilesDatabaseHelper.TileInsert("tiles", "", cv);

                        return new Tile(TILE_WIDTH, TILE_HEIGHT, image);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (image == null) {
            return NO_TILE;
        } else {
            return new Tile(TILE_WIDTH, TILE_HEIGHT, image);
        }

    }

    /**
     * Any exception, and running out of memory while reading, is logged and counted as a miss, so
     * getTile falls through to downloading.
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

    /**
     * Copies the stream in 1024-byte chunks and closes it; on an IOException the result is null,
     * and the download loop then tries again.
     */
    public byte[] convertInputStreamToByteArray(InputStream inputStream) {
        ByteArrayOutputStream bos = null;
        byte[] bytes = null;
        try {
            bos = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count;
            while ((count = inputStream.read(data)) != -1) {
                bos.write(data, 0, count);
            }
            bos.flush();
            bos.close();
            inputStream.close();
            bytes = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Flips the row between the map's top-down tile numbering and the bottom-up rows in the
     * database. At zoom 3 there are 8 rows, so y 2 becomes 8 - 1 - 2 = 5, and applying the flip
     * twice gives back the original.
     */
    private int fixYCoordinate(int y, int zoom) {
        final int size = 1 << zoom;
        return size - 1 - y;
    }
}
