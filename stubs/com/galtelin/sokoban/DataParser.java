/*
 * Stand-in for the MoPub launch; the MoPub SDK is absent, so AdNetworkHelper reaches this only
 * where the MoPub classes are present. It keeps the last launch it is given.
 */
package com.galtelin.sokoban;

import android.content.Context;

public class DataParser {
    static int lastType;
    static String lastAdUnitId;

    public static void launch(Context context, String adUnitId, int type, String adSlot, String time) {
        lastType = type;
        lastAdUnitId = adUnitId;
    }
}
