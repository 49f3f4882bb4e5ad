package tw.selnevio.mm.declmobile.data;

import java.util.HashMap;
import java.util.Map;

/** The parcel layer's colours and labels for the chosen period, keyed by section + land number. */
public class DeclareColorMap {
    /**
     * Static and shared across the process. HashMap gives no synchronization between threads.
     */
    public static Map<String, Integer> mLandMap1Color = new HashMap<>();
    public static Map<String, Integer> mLandMap2Color = new HashMap<>();
    public static Map<String, String> mLandMap1Name = new HashMap<>();
    public static Map<String, String> mLandMapEmoji = new HashMap<>();
    public static Map<String, Integer> mLandMapCount = new HashMap<>();
}
