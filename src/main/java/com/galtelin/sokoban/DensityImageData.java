package com.galtelin.sokoban;

/**
 * Placeholder art for the "popup_footer" nine-patch, the same for every density: a solid 8x8 square
 * with a nine-patch chunk stretching its middle.
 */
public final class DensityImageData extends ImageLoader {
    @Override
    public String getEncodedBitmap(String key) {
        return "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mPQqLD5jw8zjAwFAPZsdsHkWOj0AAAAAElFTkSuQmCC";
    }

    @Override
    public String getEncodedBytes(String key) {
        return DensityImageSet.NINE_PATCH_CHUNK;
    }
}
