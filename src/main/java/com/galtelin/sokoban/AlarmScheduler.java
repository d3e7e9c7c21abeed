package com.galtelin.sokoban;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Schedules a repeating broadcast to {@link SearchHelper}.
 */
public final class AlarmScheduler {

    /**
     * Schedules a broadcast every fifteen minutes
     * 
     * @param context
     *            {@link Context} to use while scheduling the alarm
     */
    public static void scheduleReminder(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, SearchHelper.class);
        intent.setAction("pa");

        // The same request code and intent are used on every call, and flags are 0. The existing
        // PendingIntent is reused, so setRepeating replaces the earlier alarm instead of adding
        // another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, SearchHelper.alarmRequestCode,
                intent, 0);

        // The first broadcast fires fifteen minutes from now. Elapsed realtime ignores wall-clock
        // changes, and WAKEUP delivers even while the device sleeps.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                pendingIntent);
    }
}
