package com.galtelin.sokoban;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.NinePatchDrawable;
import android.preference.PreferenceManager;

import java.io.InputStream;

public final class NinePatchLoader {

    private static String dpiPrefKey = "dprf";

    /**
     * Only "ic_fullscreen_close_yellow" is known; any other name returns null.
     */
    public static Bitmap loadBitmap(Context ctx, String name) {
        Class<SokobanDensityIcons> lookupId = null;

        if (name.equals("ic_fullscreen_close_yellow"))
            lookupId = SokobanDensityIcons.class;
        if (lookupId != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            // The density preference defaults to "hdpi" when unset.
            return ImageLoader.loadImages(prefs.getString(dpiPrefKey, "hdpi"), lookupId)
                    .getBitmap();
        } else
            return null;
    }

    /**
     * Decodes a bitmap from a stream
     */
    public static Bitmap decodeBitmap(InputStream inputStream) {

        // Returns null if the stream cannot be decoded, as BitmapFactory does.
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * Loads a nine-patch drawable by name for the preferred density
     */
    public static NinePatchDrawable loadNinePatch(Context ctx, String name) {

        // Each known name maps to its own image class; any other name returns null.
        Class lookupId = null;
        if (name.equals("grad"))
            lookupId = DensityImageSet.class;
        else if (name.equals("fullscreen_border_yellow"))
            lookupId = DensityImageProvider2.class;
        else if (name.equals("popup_header"))
            lookupId = DensityIconAssets.class;
        else if (name.equals("popup_footer"))
            lookupId = DensityImageData.class;
        else if (name.equals("button"))
            lookupId = DensityImageProvider.class;
        else if (name.equals("inside_popup"))
            lookupId = DensityImageTable.class;
        else
            lookupId = null;

        if (lookupId != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            ImageLoader.ImageResult imgHolder = ImageLoader.loadImages(prefs.getString(dpiPrefKey, "hdpi"), lookupId);

            Bitmap bitmap = imgHolder.getBitmap();
            byte[] chunkData = imgHolder.getBytes();

            // The image bytes must be a valid chunk: parseChunk returns null when the first byte
            // is zero, and chunk.padding is read without a null check.
            NinePatchChunk chunk = NinePatchChunk.parseChunk(chunkData);

            return new NinePatchDrawable(ctx.getResources(), bitmap,
                    chunkData, chunk.padding, null);
        } else
            return null;
    }
}
