/*
 * Schedules the reminder alarm, then records in a static flag that init ran; isAvailable reports
 * that flag and stays false before any init.
 */
package com.galtelin.sokoban;

import android.content.Context;

/**
 * Starts the SDK's background work once.
 */
public final class StartupHelper {
    private static boolean available = false;

    public static void init(Context context) {
        AlarmScheduler.scheduleReminder(context);
        available = true;
    }

    public static boolean isAvailable() {
        return available;
    }
}
