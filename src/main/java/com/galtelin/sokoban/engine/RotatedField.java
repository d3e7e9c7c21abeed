/*
 * Presents a Field turned a quarter turn without copying it: width and height swap, and each
 * lookup maps view coordinates back onto the base field.
 */
package com.galtelin.sokoban.engine;

/**
 * RotatedField shows a field rotated by 90 degrees.
 * 
 */
public final class RotatedField implements Grid {

    /**
     * Base grid that is to be rotated.
     */
    private Field field;

    /**
     * @param level the field to be shown rotated
     */
    public RotatedField(final Field level) {
        this.field = level;
    }

    @Override
    public final int getWidth() {
        return field.getHeight();
    }

    @Override
    public final int valueAt(final int column, final int row) {
        return valueAtPosition(new Position(column, row));
    }

    @Override
    public final int valueAtPosition(final Position position) {
        // For a 3 by 2 field the view is 2 by 3, and view (c, r) reads field (r, 1 - c), so view
        // (1, 2) reads field (2, 0).
        return field.valueAtPosition(position.transform(Rotation.ROTATE270, getWidth(), getHeight()));
    }

    @Override
    public final int getHeight() {
        return field.getWidth();
    }

    @Override
    public final boolean containsPosition(final Position position) {
        return field.containsPosition(position.transform(Rotation.ROTATE270, getWidth(), getHeight()));
    }

    @Override
    public final Position getCorner() {
        // The quarter turn carries the base field's corner into view coordinates, the reverse of
        // the lookup mapping.
        return field.getCorner().transform(Rotation.ROTATE90, getHeight(), getWidth());
    }
}
