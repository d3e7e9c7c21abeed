/*
 * Static helpers that take the default Display from the context's WindowManager and read its
 * DisplayMetrics.
 */
package com.galtelin.sokoban;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class DisplayUtils {
    /**
     * Looks up the window system service, so the context must be able to return a
     * WindowManager for it.
     */
    public static Display getDefaultDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Allocates a new DisplayMetrics on each call.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Writes into the caller's DisplayMetrics and returns that same instance, so one object can be
     * reused across calls.
     */
    public static DisplayMetrics fillDisplayMetrics(Context context, DisplayMetrics displayMetrics) {
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }
}
