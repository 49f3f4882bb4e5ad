/*
 * Stand-in for the map tile hosts OfflineTileProvider fetches missing tiles from:
 * mtN.googleapis.com/vt/hl=zh-TW&x=..&y=..&z=.. (base map, PNG) and
 * khmN.googleapis.com/kh/v=708&hl=zh-TW&x=..&y=..&z=.. (satellite, JPEG), parameters in the path.
 * Every tile is a plain single-colour 256x256 image.
 */
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class TileService {
    TileService(StandInServer server) {
        server.register("/vt/", r -> answer(r, "png"));
        server.register("/kh/", r -> answer(r, "jpg"));
    }

    private static byte[] answer(StandInServer.Request r, String format) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : r.path.substring(4).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        for (String key : new String[]{"x", "y", "z"}) {
            if (params.get(key) == null || !params.get(key).matches("\\d+")) return null;
        }
        return tile(format);
    }

    /** A plain tile: light grey-beige PNG for the base map, dark green JPEG for the satellite. */
    static byte[] tile(String format) throws Exception {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        int colour = "png".equals(format) ? 0xF2EFE9 : 0x3A5F3A;
        for (int x = 0; x < 256; x++) {
            for (int y = 0; y < 256; y++) image.setRGB(x, y, colour);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** Column of the XYZ tile holding a longitude. */
    static int x(double lon, int zoom) {
        return (int) Math.floor((lon + 180) / 360 * (1 << zoom));
    }

    /** Row of the XYZ tile (counted from the north) holding a latitude. */
    static int y(double lat, int zoom) {
        double r = Math.toRadians(lat);
        return (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << zoom));
    }
}
