package com.galtelin.sokoban.engine;

/**
 * Interface to represent a two dimentional bounded grid.
 * 
 */
public interface Grid {

    /**
     * @return int width 
     */
    public int getWidth();

    /**
     * @param x horizontal location
     * @param y vertical location
     * @return integer representing the content at given cell
     */
    public int valueAt(final int x, final int y);

    /**
     * @param pos position
     * @return int representing the content at given cell
     */
    public int valueAtPosition(final Position pos);

    /**
     * @return int height
     */
    public int getHeight();

    /**
     * @param pos position
     * @return true if the grid contains pos a position
     */
    public boolean containsPosition(final Position pos);

    /**
     * @return minimum corner
     */
    public Position getCorner();
}
