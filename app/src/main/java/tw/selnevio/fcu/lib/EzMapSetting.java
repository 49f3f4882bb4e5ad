/*
 * EzMapSetting of the map library: the settings the map library reads (current town data folder,
 * map view size in pixels, the libEzMap instance), set by MapMainFragment.
 */
package tw.selnevio.fcu.lib;

/** Shared map-library settings; setup() replaces them all. */
public class EzMapSetting {
    /** The current town's data folder, ending with "/". */
    public static String AppDataPath;
    /** The map view's width in pixels. */
    public static int MapWidth;
    /** The map view's height in pixels. */
    public static int MapHeight;
    /**
     * Null until setup() runs, as AppDataPath is; MapWidth and MapHeight read 0 before then.
     */
    public static libEzMap mlibEzMap;

    /** Note the order: height before width. */
    public static void setup(String appDataPath, int mapHeight, int mapWidth, libEzMap lib) {
        // Each call overwrites all four fields, so passing null here clears a value set earlier.
        AppDataPath = appDataPath;
        MapHeight = mapHeight;
        MapWidth = mapWidth;
        mlibEzMap = lib;
    }
}
