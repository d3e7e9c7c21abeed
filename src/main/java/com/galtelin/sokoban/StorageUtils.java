package com.galtelin.sokoban;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * External storage lookups shared by the browser and the position backup.
 */
public final class StorageUtils {
    public static String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }

    /**
     * Null when the external files directory is unavailable.
     */
    public static File getExternalFilesDir(Context context, String type) {
        return context.getExternalFilesDir(type);
    }
}
