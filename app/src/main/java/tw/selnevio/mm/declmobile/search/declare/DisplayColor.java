/*
 * Maps a field name to a row colour: the nine names listed give light gray and any other name
 * gives white; a null name throws NullPointerException in the switch.
 */
package tw.selnevio.mm.declmobile.search.declare;

import android.graphics.Color;

public class DisplayColor {
    public static int getDisplayColor(String t){
        switch (t){
            case "ORG1":
            case "ORG2_O":
            case "ORG3":
            case "DCL_CHGA1":
            case "CHGA2":
            case "DCL_CHGA3":
            case "DCL_CHGCD1":
            case "CHGCD2":
            case "DCL_CHGCD3":
                return Color.LTGRAY;
            default: return Color.WHITE;
        }
    }
}
