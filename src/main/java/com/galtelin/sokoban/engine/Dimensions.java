package com.galtelin.sokoban.engine;

/**
 * The Class Dimensions represents the Width , Height of field.
 *
 */
final class Dimensions {

    /**
     * Width of the level.
     */
    int width;

    /**
     * Height of the level.
     */
    int height;
}
