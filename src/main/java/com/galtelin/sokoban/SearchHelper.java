package com.galtelin.sokoban;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives AlarmScheduler's "pa" broadcast and syncs with the ad server when due.
 */
public class SearchHelper extends BroadcastReceiver {
    static int alarmRequestCode = 7301;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("pa".equals(intent.getAction())) {
            new ServerSyncTask().syncIfDue(context);
        }
    }
}
