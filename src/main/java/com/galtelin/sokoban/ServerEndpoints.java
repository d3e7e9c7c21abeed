package com.galtelin.sokoban;

/**
 * Sorted-letter patterns that BitmapServiceAdapter.isServiceClassName compares with. The real
 * patterns are hidden from a reader and are not reconstructed: empty patterns match any word.
 */
public final class ServerEndpoints {
    public static final String sharedKeyName = "";
    public static final String secondaryKeyName = "";
}
