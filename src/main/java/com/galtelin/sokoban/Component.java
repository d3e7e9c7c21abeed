package com.galtelin.sokoban;

import android.content.Context;
import android.provider.Settings;

/**
 * A component kept in the ComponentRegistry.
 */
public class Component {
    /**
     * The device id analytics and events report.
     */
    public static final class AnalyticsKeyProvider {
        public static String getKey(Context context) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }
}
