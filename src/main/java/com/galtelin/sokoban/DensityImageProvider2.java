package com.galtelin.sokoban;

/**
 * Placeholder art for the "fullscreen_border_yellow" nine-patch, the same for every density: a solid 8x8 square
 * with a nine-patch chunk stretching its middle.
 */
public final class DensityImageProvider2 extends ImageLoader {
    @Override
    public String getEncodedBitmap(String key) {
        return "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAE0lEQVR42mP4cILhPz7MMDIUAACwn63BDCwpHAAAAABJRU5ErkJggg==";
    }

    @Override
    public String getEncodedBytes(String key) {
        return DensityImageSet.NINE_PATCH_CHUNK;
    }
}
