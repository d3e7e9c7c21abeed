/*
 * Static logging facade whose only state is two flags. enableLogging sets the flag that isEnabled
 * returns, and markStarted sets a separate started flag. logError and logErrorWithMessage build a
 * stack-trace string through Log without keeping it, and getStackTrace returns that string. The
 * other methods have empty bodies.
 */
package com.galtelin.sokoban;

import android.util.Log;

public final class Logger {
    private static boolean initialized = false;
    private static boolean started = false;

    public static void init() {
    }

    public static void clear() {
    }

    public static void logError(Throwable th) {
        Log.getStackTraceString(th);
    }

    public static void logErrorWithMessage(String message, Throwable th) {
        Log.getStackTraceString(th);
    }

    public static boolean isEnabled() {
        return initialized;
    }

    public static String getStackTrace(Throwable th) {
        return Log.getStackTraceString(th);
    }

    public static void markStarted() {
        started = true;
    }

    public static void pause() {
    }

    public static void resume() {
    }

    public static void stop() {
    }

    public static void reset() {
    }

    public static void flush() {
    }

    public static void close() {
    }

    /**
     * Repeated calls leave the flag true, and no method here sets it back to false.
     */
    public static void enableLogging() {
        if (!initialized) {
            initialized = true;
        }
    }
}
