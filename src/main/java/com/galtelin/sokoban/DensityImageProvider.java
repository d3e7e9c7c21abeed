package com.galtelin.sokoban;

/**
 * Placeholder art for the "button" nine-patch, the same for every density: a solid 8x8 square
 * with a nine-patch chunk stretching its middle.
 */
public final class DensityImageProvider extends ImageLoader {
    @Override
    public String getEncodedBitmap(String key) {
        return "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mM4EaDxHx9mGBkKABS+j8GNk+gyAAAAAElFTkSuQmCC";
    }

    @Override
    public String getEncodedBytes(String key) {
        return DensityImageSet.NINE_PATCH_CHUNK;
    }
}
