/*
 * Stand-in for the ad SDK's device state tracker: keeps the last context it was given and the
 * activity it was told the SDK is unavailable for.
 */
package com.galtelin.sokoban;

import android.app.Activity;
import android.content.Context;

public class DeviceState {
    static Context context;
    static Activity unavailableActivity;

    public static void update(Context context) {
        DeviceState.context = context;
    }

    public static void handleUnavailable(Activity activity) {
        unavailableActivity = activity;
    }
}
