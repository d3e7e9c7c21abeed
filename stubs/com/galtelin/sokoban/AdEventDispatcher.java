/*
 * Stand-in for the ad SDK's event dispatcher, whose ad rendering pipeline is not rebuilt: a request
 * starts a LevelLoadTask for it after the delay, and the content size it is told is kept.
 */
package com.galtelin.sokoban;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdEventDispatcher {
    int contentWidth;
    int contentHeight;

    public void schedule(Context context, final AdLoadRequest request, int delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new LevelLoadTask(new ApiClient(AdSdk.getServiceManager()), request.name()).execute();
            }
        }, delay);
    }

    public void setContentSize(Activity activity, int width, int height) {
        contentWidth = width;
        contentHeight = height;
    }
}
