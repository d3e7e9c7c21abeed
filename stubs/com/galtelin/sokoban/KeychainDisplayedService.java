/*
 * Stand-in for the ad SDK's banner display service, which is not rebuilt: keeps the bitmap shown
 * for each banner id.
 */
package com.galtelin.sokoban;

import android.graphics.Bitmap;
import android.util.SparseArray;

public class KeychainDisplayedService {
    final SparseArray<Bitmap> shown = new SparseArray<Bitmap>();

    public void showBitmap(AdNetworkConfig config, Bitmap bitmap) {
        shown.put(config.bannerId, bitmap);
    }
}
