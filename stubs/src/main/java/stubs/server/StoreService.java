/*
 * Stand-in for the app store's page of this app (play.google.com): it publishes the version it is
 * set to, by default the app's own versionName (read from the manifest that -Dstubs.manifest names).
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreService {
    /** The published version; null publishes the app's own. */
    public static volatile String version;

    StoreService(StandInServer server) {
        server.register("/store/apps/details", this::details);
    }

    private byte[] details(StandInServer.Request r) throws Exception {
        String published = version;
        if (published == null) {
            String manifest = new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.manifest"))), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("android:versionName=\"([^\"]*)\"").matcher(manifest);
            published = m.find() ? m.group(1) : "";
        }
        return ("<html><body><h1>" + r.params.get("id") + "</h1><div itemprop=\"softwareVersion\">" + published
                + "</div></body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
