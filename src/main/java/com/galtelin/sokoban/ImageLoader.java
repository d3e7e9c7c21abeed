/*
 * Base for sources of Base64-encoded images. Subclasses return encoded strings per key, one for
 * bitmap data and one for raw bytes. This class strips spaces and line feeds, decodes the Base64
 * and turns bitmap data into a Bitmap. loadImages creates a subclass by reflection and returns
 * both decoded forms in one ImageResult, while getBitmap and getBytes each decode a single form.
 */
package com.galtelin.sokoban;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public abstract class ImageLoader {
    /**
     * Filled only by decodeResult; either field is null when the subclass has no string for the
     * key, and bitmap is also null when BitmapFactory cannot decode the bytes.
     */
    public static final class ImageResult {
        private Bitmap bitmap;
        private byte[] bytes;

        public ImageResult() {
        }

        public final Bitmap getBitmap() {
            return this.bitmap;
        }

        public final byte[] getBytes() {
            return this.bytes;
        }
    }

    /**
     * The class is instantiated through newInstance, so it needs an accessible no-argument
     * constructor; access or instantiation failures print a stack trace and return null, which
     * callers must handle.
     */
    public static ImageResult loadImages(String imageId, Class<? extends ImageLoader> cls) {
        try {
            return ((ImageLoader) cls.newInstance()).decodeResult(imageId);
        } catch (IllegalAccessException illegalAccessException) {
            illegalAccessException.printStackTrace();
            return null;
        } catch (InstantiationException instantiationException) {
            instantiationException.printStackTrace();
            return null;
        }
    }

    /**
     * Returning null for a key means no bitmap, and decoding is skipped.
     */
    public abstract String getEncodedBitmap(String key);

    public abstract String getEncodedBytes(String key);

    private ImageResult decodeResult(String key) {
        byte[] bytes = null;
        ImageResult imageResult = new ImageResult();
        String encodedBitmap = getEncodedBitmap(key);
        Bitmap bitmap = null;
        if (encodedBitmap != null) {
            // Only spaces and line feeds are removed before decoding; tabs and carriage returns
            // stay in the string.
            byte[] decoded = Base64.decode(encodedBitmap.replace(" ", "").replace("\n", ""), Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
        }
        imageResult.bitmap = bitmap;
        // The same local is reused for the second encoded string, which is decoded to bytes
        // without going through BitmapFactory.
        encodedBitmap = getEncodedBytes(key);
        if (encodedBitmap != null) {
            bytes = Base64.decode(encodedBitmap.replace(" ", "").replace("\n", ""), Base64.DEFAULT);
        }
        imageResult.bytes = bytes;
        return imageResult;
    }

    /**
     * Same decoding as decodeResult's bitmap half, without the wrapping ImageResult.
     */
    public final Bitmap getBitmap(String key) {
        Bitmap bitmap = null;
        String encodedBitmap = getEncodedBitmap(key);
        if (encodedBitmap != null) {
            byte[] decoded = Base64.decode(encodedBitmap.replace(" ", "").replace("\n", ""), Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
        }
        return bitmap;
    }

    public final byte[] getBytes(String key) {
        String encodedBytes = getEncodedBytes(key);
        return encodedBytes == null ? null : Base64.decode(encodedBytes.replace(" ", "").replace("\n", ""), Base64.DEFAULT);
    }
}
