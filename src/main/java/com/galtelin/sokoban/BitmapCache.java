/*
 * Declares only a callback interface for handing over a loaded Bitmap.
 */
package com.galtelin.sokoban;

import android.graphics.Bitmap;

public final class BitmapCache {
    public interface Callback {
        void onBitmapLoaded(Bitmap image);
    }
}
