package com.galtelin.sokoban.engine;

/**
 * The Class Position stores a column and row on a field.
 *
 */
public final class Position {

    /**
     * Horizontal coordinate.
     */
    public int column;

    /**
     * Vertical coordinate.
     */
    public int row;

    /**
     * @param cols horizontal coordinate
     * @param rows vertical coordinate
     */
    public Position(final int cols, final int rows) {
        column = cols;
        row = rows;
    }

    /**
     * Rotates this position by 90 degrees.
     * 
     * @param fieldHeight height of the level
     * @return object of the Position class
     */
    private Position rotateQuarter(final int fieldHeight) {
        // Quarter turn in screen coordinates: (column, row) becomes (height-row-1, column), so the
        // top row becomes the right column and width and height swap. Example: (1,0) in a field 4
        // wide and 3 high becomes (2,1).
        return new Position(fieldHeight - row - 1, column);
    }

    /**
     * Mirrors this position vertically.
     * 
     * @param fieldHeight height of the level
     * @return object of the Position class
     */
    private Position flipVertical(final int fieldHeight) {
        // Swaps top and bottom rows and keeps the column.
        return new Position(column, fieldHeight - row - 1);
    }

    /**
     * @param times times count upward
     * @return new instance of the Position.
     */
    public Position moveUp(final int times) {
        // Rows grow downward, so moving up subtracts.
        return new Position(column, row - times);
    }

    /**
     * @param direction 1 to move upward,
     * 2 to move left,
     * 3 to move right,
     * 4 to move downward
     * @param times count to know no of steps to move
     * @return new Position, or null for an unknown direction
     */
    public Position step(final int direction, final int times) {
        // Opposite directions sum to 5. Any other value returns null, so callers must check for
        // it.
        Position result = null;
        switch (direction) {
        case Directions.UP:
            result = new Position(column, row - times);
            break;
        case Directions.DOWN:
            result = new Position(column, row + times);
            break;
        case Directions.LEFT:
            result = new Position(column - times, row);
            break;
        case Directions.RIGHT:
            result = new Position(column + times, row);
            break;
        default:
        }
        return result;
    }

    /**
     * @param operation the rotation or flip to apply
     * @param fieldWidth width of the level
     * @param fieldHeight height of the level
     * @return new Position
     */
    public Position transform(final Rotation operation, final int fieldWidth, final int fieldHeight) {
        // Each step takes the height of the grid left by the previous step; this alternates
        // because a quarter turn swaps width and height. NONE returns this same object.
        Position result = this;
        if (operation == Rotation.ROTATE90) {
            result = rotateQuarter(fieldHeight);
        } else if (operation == Rotation.ROTATE180) {
            // Example: (1,0) in a 4 by 3 field becomes (2,2).
            result = rotateQuarter(fieldHeight).rotateQuarter(fieldWidth);
        } else if (operation == Rotation.ROTATE270) {
            result = rotateQuarter(fieldHeight).rotateQuarter(fieldWidth).rotateQuarter(fieldHeight);
        } else if (operation == Rotation.FLIP) {
            result = flipVertical(fieldHeight);
        } else if (operation == Rotation.ROTATE90FLIP) {
            result = rotateQuarter(fieldHeight).flipVertical(fieldWidth);
        } else if (operation == Rotation.ROTATE180FLIP) {
            result = rotateQuarter(fieldHeight).rotateQuarter(fieldWidth).flipVertical(fieldHeight);
        } else if (operation == Rotation.ROTATE270FLIP) {
            result = rotateQuarter(fieldHeight).rotateQuarter(fieldWidth).rotateQuarter(fieldHeight).flipVertical(fieldWidth);
        }
        return result;
    }

    /**
     * @param other new Position
     * @return true if other holds the same position
     */
    public boolean sameAs(final Position other) {
        // A null other never matches.
        return (other != null) && (column == other.column) && (row == other.row);
    }

    /**
     * @param times times to identify no of steps to move
     * @return creates a position an moves Down to specified times.
     */
    public Position moveDown(final int times) {
        return new Position(column, row + times);
    }

    /**
     * @param times identifies the number of times to be moved towards left. To be appended with current position.
     * @return Position after moving left.
     */
    public Position moveLeft(final int times) {
        return new Position(column - times, row);
    }

    /**
     * @param times identifies the number of times to be moved towards right. To be appended with current position.
     * @return Position after moving right.
     */
    public Position moveRight(final int times) {
        return new Position(column + times, row);
    }
}
