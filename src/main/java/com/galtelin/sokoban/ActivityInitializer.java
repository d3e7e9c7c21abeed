/*
 * Feeds an activity or context to DeviceState.update; refreshActivity either routes the update
 * through runOnUiThread, which runs at once when already on the UI thread, or runs it on the
 * caller's thread.
 */
package com.galtelin.sokoban;

import android.app.Activity;
import android.content.Context;

public final class ActivityInitializer {
    public static void refreshActivity(final Activity activity, boolean onUiThread) {
        if (onUiThread) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    ActivityInitializer.refreshContext(activity);
                }
            });
        } else {
            DeviceState.update(activity);
        }
    }

    public static void refreshContext(Context context) {
        DeviceState.update(context);
    }
}
