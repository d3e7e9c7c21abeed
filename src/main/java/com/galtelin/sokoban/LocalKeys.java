package com.galtelin.sokoban;

import android.content.Context;

public final class LocalKeys {
    /**
     * The app id AdSdk was given.
     */
    public static final class Part {
        public static String getKey(Context context) {
            return AdSdk.getAppId();
        }
    }
}
