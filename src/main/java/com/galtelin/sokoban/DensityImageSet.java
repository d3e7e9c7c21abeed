package com.galtelin.sokoban;

/**
 * Placeholder art for the "grad" nine-patch, the same for every density: a solid 8x8 square
 * with a nine-patch chunk stretching its middle.
 */
public final class DensityImageSet extends ImageLoader {
    /**
     * A serialized nine-patch chunk, little-endian: divs 2 to 6 on each axis, 2 px padding on
     * every side, nine regions with no fixed colour.
     */
    static final String NINE_PATCH_CHUNK = "AQICCSAAAAAoAAAAAgAAAAIAAAACAAAAAgAAADAAAAACAAAABgAAAAIAAAAGAAAAAQAAAAEAAAABAAAAAQAAAAEAAAABAAAAAQAAAAEAAAABAAAA";

    @Override
    public String getEncodedBitmap(String key) {
        return "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mNISEj4jw8zjAwFAMhzh8H/i1b+AAAAAElFTkSuQmCC";
    }

    @Override
    public String getEncodedBytes(String key) {
        return NINE_PATCH_CHUNK;
    }
}
