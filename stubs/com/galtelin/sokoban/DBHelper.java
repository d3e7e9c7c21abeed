/*
 * Stand-in for the AdMob launch; the AdMob SDK is absent, so AdNetworkHelper reaches this only
 * where the AdMob classes are present. It keeps the last launch it is given.
 */
package com.galtelin.sokoban;

import android.content.Context;

public class DBHelper {
    static int lastType;
    static String lastAppId;

    public static void launch(Context context, int type, String appId, String adSlot, String time) {
        lastType = type;
        lastAppId = appId;
    }
}
