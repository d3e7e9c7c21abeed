package com.galtelin.sokoban;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ly.count.android.api.Countly;

public final class AnalyticsTracker {

    private static boolean initialized = false;

    /**
     * On first use the key saved in preferences is passed to initCountly. With no saved key,
     * initialisation is skipped but recording is still attempted.
     */
    public static void recordEvent(Context context, String eventName) {
        // Load the key
        if (!initialized) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String key = prefs.getString(context.getPackageName() + ".prefs.ctv", null);
            initCountly(context, key);
        }

        // Record the event
        try {
            // Each event opens and closes its own session. If the Countly classes are missing at
            // runtime, the NoClassDefFoundError is swallowed, as is any other exception.
            Countly.sharedInstance().onStart();
            Countly.sharedInstance().recordEvent(eventName);
            Countly.sharedInstance().onStop();
        } catch (NoClassDefFoundError nce) {
            // no action, this will be fine
        } catch (Exception e) {
        }
    }

    private static void storeKey(Context context, String key) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getPackageName() + ".prefs.ctv", key).commit();
    }

    private static String loadStoredKey(Context context) {
        SharedPreferences storageReader = PreferenceManager.getDefaultSharedPreferences(context);
        return storageReader.getString(context.getPackageName() + ".prefs.ctv", null);
    }

    public static void initCountly(Context context, String key) {
        // Does nothing once initialised or when the key is null. The key is saved only after init
        // succeeds, so recordEvent can find it in preferences on a later run.
        if (!initialized && key != null) {

            try {
                Countly.sharedInstance().init(context, "https://cloud.count.ly",
                        key, ((Component.AnalyticsKeyProvider) null).getKey(context));
                // Periodic session update requests are turned off; sessions are only opened and
                // closed around each event.
                Countly.sharedInstance().setDisableUpdateSessionRequests(true);
                initialized = true;
                storeKey(context, key);
            } catch (NoClassDefFoundError nce) {
                // no action, this will be fine
            }
        }
    }
}
