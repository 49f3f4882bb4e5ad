/*
 * Uploads local data by POSTing raw bytes. Photo files go to an /upload path taken from the
 * photo's online link or built from the section, and records go to one SQL endpoint as the SQL
 * text their entity methods create. Every public method funnels into post, which counts only HTTP
 * 200 as success and turns any exception into false.
 */
package tw.selnevio.mm.declmobile.net;

import android.util.Log;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.database.DECL_PHOTO;
import tw.selnevio.mm.declmobile.database.DeclareUpload;
import tw.selnevio.mm.declmobile.database.SIM;
import tw.selnevio.mm.declmobile.database.SIM_PHOTO;

/**
 * Sends records to the server as the SQL text their entities build, and photos as files to the
 * folders their getOnLineLink addresses serve. Each call answers whether the server accepted it
 * and never throws.
 */
public class Uploader {
    private static final String TAG = "Uploader";
    private static final String SQL_SERVICE = MainData.SERVER_DOMAIN + "/upload/sql";

    public static boolean uploadImage(String localPath, DECL_PHOTO photo) {
        try {
            // Only the path of the photo's online link is kept, so a link with path /a/b.jpg posts
            // to SERVER_DOMAIN + "/upload/a/b.jpg"; the whole file is read into memory first.
            return post(MainData.SERVER_DOMAIN + "/upload" + new URL(photo.getOnLineLink()).getPath(), Files.readAllBytes(new File(localPath).toPath()));
        } catch (Exception e) {
            Log.w(TAG, "uploadImage " + localPath + ": " + e);
            return false;
        }
    }

    public static boolean uploadImageRecord(DECL_PHOTO photo) {
        return postSql(photo.createInsertSql());
    }

    public static boolean deleteImageRecord(DECL_PHOTO photo) {
        return postSql(photo.createDeleteSql());
    }

    public static boolean uploadDeclareUploadRecord(DeclareUpload data) {
        return postSql(data.createInsertSqlCommand());
    }

    public static boolean updateDeclareUploadRecord(DeclareUpload data) {
        return postSql(data.createUpdateSqlCommand());
    }

    public static boolean uploadSimImage(String localPath, String section) {
        try {
            File file = new File(localPath);
            // The folder is the town code, the section's first three characters, then the section,
            // for example B020001 posts to /upload/sim_photo/B02/B020001/ followed by the file
            // name.
            return post(MainData.SERVER_DOMAIN + "/upload/sim_photo/" + section.substring(0, 3) + "/" + section + "/" + file.getName(), Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            Log.w(TAG, "uploadSimImage " + localPath + ": " + e);
            return false;
        }
    }

    public static boolean uploadSIMPhotoRecord(SIM_PHOTO photo) {
        return postSql(photo.createInsertSqlCommand());
    }

    public static boolean deleteSimPhotoRecord(SIM_PHOTO photo) {
        return postSql(photo.createDeleteSqlCommand());
    }

    public static boolean uploadSIMRecord(SIM sim) {
        return postSql(sim.createInsertSqlCommand());
    }

    public static boolean updateSIMRecord(SIM sim) {
        return postSql(sim.createUpdateSqlCommand());
    }

    private static boolean postSql(String sql) {
        try {
            // The SQL is sent as UTF-8 bytes; a null statement lands in the catch and gives false.
            return post(SQL_SERVICE, sql.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.w(TAG, "postSql: " + e);
            return false;
        }
    }

    private static boolean post(String url, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            // setDoOutput allows a request body; the stream is closed before getResponseCode so
            // the whole body has been written.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            if (code != 200) Log.w(TAG, "HTTP " + code + " " + url);
            // Only 200 counts as accepted: other 2xx answers such as 201 or 204 return false.
            return code == 200;
        } catch (Exception e) {
            Log.w(TAG, "POST " + url + ": " + e);
            return false;
        } finally {
            // The connection is disconnected whether the post succeeded, failed or threw.
            if (connection != null) connection.disconnect();
        }
    }
}
