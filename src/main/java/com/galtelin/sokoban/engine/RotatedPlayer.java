package com.galtelin.sokoban.engine;

/**
 * RotatedPlayer shows the operations of a player on a field rotated by 90 degrees.
 * 
 */
public class RotatedPlayer implements PlayerView {

    /**
     * The player whose view is rotated
     */
    private Player player;

    /**
     * @param playHandler the player to be shown rotated
     */
    public RotatedPlayer(final Player playHandler) {
        player = playHandler;
    }

    /**
     * Rotates a map by 90 degrees.
     * @param original the map to be rotated
     * @return the original map rotated by 90 degrees
     */
    private boolean[][] rotateGrid(final boolean[][] original) {
        // original must be non-empty and rectangular. It is indexed [row][column].
        final int width = original[0].length;
        final int height = original.length;
        final boolean[][] result = new boolean[width][height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Same turn as ROTATE90: 2 rows by 3 columns become 3 by 2, and original[0][2]
                // lands at result[2][1].
                result[col][height - row - 1] = original[row][col];
            }
        }
        return result;
    }

    @Override
    public Move moveAt(final int direction) {
        // The view direction is turned back by ROTATE270 before the player moves.
        final Move m = player.moveAt(Directions.transformDirection(direction, Rotation.ROTATE270));
        Move clone;
        try {
            clone = (Move) m.clone();
        } catch (final CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
        // The returned move reports the direction the caller asked for.
        clone.index = direction;
        return clone;
    }

    @Override
    public boolean hasBoxAt(final Position pos) {
        // Positions arrive in view coordinates; the view size is the board's height by its width.
        return player.hasBoxAt(pos.transform(Rotation.ROTATE270, player.getBoard().getHeight(), player.getBoard().getWidth()));
    }

    @Override
    public boolean withinLimit(final Position position, final Position limit, final MoveMetric metric)
            throws CloneNotSupportedException {
        return player.withinLimit(position.transform(Rotation.ROTATE270, player.getBoard().getHeight(), player.getBoard().getWidth()),
                                  limit.transform(Rotation.ROTATE270, player.getBoard().getHeight(), player.getBoard().getWidth()),
                                  metric);
    }

    @Override
    public boolean[][] getReachableMap(final Position limit) throws CloneNotSupportedException {
        // The limit is mapped back, and the resulting map is turned to view orientation.
        return rotateGrid(player.getReachableMap(limit.transform(Rotation.ROTATE270, player.getBoard().getHeight(), player.getBoard()
                .getWidth())));
    }
}
