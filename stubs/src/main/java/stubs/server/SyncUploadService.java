/*
 * Stand-in for the app's sync uploads on srice.afa.gov.tw and the photo hosts:
 * POST /upload/sql executes an SQL command the app's builders made (on declares_upload,
 * decl_photo, gis_sim or gis_sim_photo) on the stand-in server's database; POST
 * /upload/decl_photo/<path> and /upload/sim_photo/<path> store a JPEG; GET /decl_photo/<path>
 * (decl-server.example) and /decl_photo/sim_photo/<path> (photos.example) serve it back. The
 * seeded photo records get a small JPEG each at start.
 */
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Statement;

import javax.imageio.ImageIO;

class SyncUploadService {
    private static final String TABLES = "(?is)\\s*(insert\\s+into|update|delete\\s+from)\\s+(declares_upload|decl_photo|gis_sim|gis_sim_photo)\\b.*";
    private final StandInServer server;
    private final File photos;

    SyncUploadService(StandInServer server) throws Exception {
        this.server = server;
        photos = new File(server.dir, "decl_photo");
        server.register("/upload/sql", this::sql);
        server.register("/upload/decl_photo/", r -> store(r, r.path.substring("/upload/decl_photo/".length())));
        server.register("/upload/sim_photo/", r -> store(r, "sim_photo/" + r.path.substring("/upload/sim_photo/".length())));
        server.register("/decl_photo/", this::photo);
        // the seeded photo records: decl_photo/<city_id><town_id>/<syy><spp>/<flnam>, decl_photo/sim_photo/<sec3>/<section>/<picpath>
        for (Object[] row : server.query("SELECT city_id || town_id || '/' || syy || spp || '/' || flnam FROM decl_photo "
                + "UNION SELECT 'sim_photo/' || substr(s.section, 1, 3) || '/' || s.section || '/' || p.picpath FROM gis_sim_photo p JOIN gis_sim s ON s.sim_sn = p.sim_sn")) {
            File file = file((String) row[0]);
            if (file != null && !file.exists()) {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), jpeg());
            }
        }
    }

    private byte[] sql(StandInServer.Request r) throws Exception {
        if (!"POST".equals(r.method)) return null;
        String sql = new String(r.body, StandardCharsets.UTF_8);
        if (!sql.matches(TABLES)) throw new IllegalArgumentException("not an upload command: " + sql);
        synchronized (server.db) {
            try (Statement st = server.db.createStatement()) {
                st.execute(sql);
            }
        }
        return "OK".getBytes(StandardCharsets.UTF_8);
    }

    private byte[] store(StandInServer.Request r, String path) throws Exception {
        File file = file(path);
        if (!"POST".equals(r.method) || file == null || r.body.length == 0) return null;
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), r.body);
        return "OK".getBytes(StandardCharsets.UTF_8);
    }

    private byte[] photo(StandInServer.Request r) throws Exception {
        File file = file(r.path.substring("/decl_photo/".length()));
        return file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /** The file for a photo path, or null when the path leaves the photo folder. */
    private File file(String path) throws Exception {
        File file = new File(photos, path).getCanonicalFile();
        return path.isEmpty() || !file.getPath().startsWith(photos.getCanonicalPath() + File.separator) ? null : file;
    }

    /** A small plain JPEG, the seeded photos' picture. */
    private static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 240; y++) image.setRGB(x, y, y < 120 ? 0x87CEEB : 0x6B8E23);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
