package com.galtelin.sokoban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class NinePatchChunk {

    public final Rect padding = new Rect();

    private int[] xDivs;
    private int[] yDivs;
    @SuppressWarnings("unused")
    private int[] colors;

    /**
     * Returns null when the bitmap carries no valid nine-patch chunk.
     */
    public static NinePatchDrawable createDrawable(Context ctx, Bitmap bitmap) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        byte[] chunkData = bitmap.getNinePatchChunk();

        NinePatchDrawable drawable = null;
        if (NinePatch.isNinePatchChunk(chunkData)) {
            NinePatchChunk chunk = parseChunk(chunkData);
            drawable = new NinePatchDrawable(ctx.getResources(), bitmap,
                    chunkData, chunk.padding, null);
        }
        return drawable;
    }

    public static NinePatchChunk parseChunk(byte[] chunk) {
        // The chunk is read in the device's native byte order.
        ByteBuffer byteBuffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());

        // is it a chunk or not?
        byte peek = byteBuffer.get();
        // A leading zero byte means the data is not a chunk.
        if (peek == 0)
            return null;

        NinePatchChunk ninePatchChunk = new NinePatchChunk();

        // unpack into class
        ninePatchChunk.xDivs = new int[byteBuffer.get()];
        ninePatchChunk.yDivs = new int[byteBuffer.get()];
        ninePatchChunk.colors = new int[byteBuffer.get()];
        checkDivCount(ninePatchChunk.xDivs.length);
        checkDivCount(ninePatchChunk.yDivs.length);
        // Two ints are skipped before the padding and one after it; the div and colour arrays
        // follow.
        byteBuffer.getInt();
        byteBuffer.getInt();
        ninePatchChunk.padding.left = byteBuffer.getInt();
        ninePatchChunk.padding.right = byteBuffer.getInt();
        ninePatchChunk.padding.top = byteBuffer.getInt();
        ninePatchChunk.padding.bottom = byteBuffer.getInt();
        byteBuffer.getInt();
        readInts(ninePatchChunk.xDivs, byteBuffer);
        readInts(ninePatchChunk.yDivs, byteBuffer);
        readInts(ninePatchChunk.colors, byteBuffer);
        return ninePatchChunk;
    }

    private static void checkDivCount(int length) {
        // Div counts must be non-zero and even, since nine-patch divs come in start and end pairs.
        if (length == 0 || (length & 0x01) != 0) {
            throw new RuntimeException("invalid nine-patch: " + length);
        }
    }

    private static void readInts(int[] intArray, ByteBuffer byteBuffer) {
        for (int i = 0, n = intArray.length; i < n; ++i) {
            // Throws BufferUnderflowException if the data is shorter than its counts say.
            intArray[i] = byteBuffer.getInt();
        }
    }
}
