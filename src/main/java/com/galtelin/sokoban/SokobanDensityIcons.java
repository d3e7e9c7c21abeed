package com.galtelin.sokoban;

/**
 * Placeholder art for the "ic_fullscreen_close_yellow" icon, the same for every density: a solid 8x8 square.
 */
public final class SokobanDensityIcons extends ImageLoader {
    @Override
    public String getEncodedBitmap(String key) {
        return "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAE0lEQVR42mP4cILhPz7MMDIUAACwn63BDCwpHAAAAABJRU5ErkJggg==";
    }

    @Override
    public String getEncodedBytes(String key) {
        return null;
    }
}
