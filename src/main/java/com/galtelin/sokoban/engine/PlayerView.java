package com.galtelin.sokoban.engine;

/**
 * A view of the operations of a player.
 * 
 * 
 */
public interface PlayerView {

    /**
     * @param direction direction the player moved
     * @return the move that the player performed on the given direction
     */
    public Move moveAt(int direction);

    /**
     * @param pos the position to test
     * @return true if the player has a box at given position
     */
    public boolean hasBoxAt(final Position pos);

    /**
     * @param position new Position
     * @param limit new Position
     * @param metric Move metric of the predicate
     * @return true if the player can reach given position with less than limit Moves or Pushes
     * @throws CloneNotSupportedException if the game can't create a snapshot
     */
    public boolean withinLimit(Position position, Position limit, MoveMetric metric) throws CloneNotSupportedException;

    /**
     * @param pos from position
     * @return boolean map of reachable positions
     * @throws CloneNotSupportedException if the game can't create a snapshot
     */
    public boolean[][] getReachableMap(final Position pos) throws CloneNotSupportedException;
}
