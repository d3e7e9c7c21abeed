package com.galtelin.sokoban;

/**
 * Placeholder art for the "inside_popup" nine-patch, the same for every density: a solid 8x8 square
 * with a nine-patch chunk stretching its middle.
 */
public final class DensityImageTable extends ImageLoader {
    @Override
    public String getEncodedBitmap(String key) {
        return "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAE0lEQVR42mN49uzZf3yYYWQoAADPv+xBvkBeugAAAABJRU5ErkJggg==";
    }

    @Override
    public String getEncodedBytes(String key) {
        return DensityImageSet.NINE_PATCH_CHUNK;
    }
}
