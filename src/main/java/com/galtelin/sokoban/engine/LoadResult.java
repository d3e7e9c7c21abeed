package com.galtelin.sokoban.engine;

/**
 * The Class LoadResult represents the result of reading a level map from a list of lines.
 *
 */
public final class LoadResult {

    /**
     * Whether or not the level was successfully accepted.
     */
    public boolean accepted;

    /**
     * Indicates the next line to be read.
     */
    public int nextIndex;
}
