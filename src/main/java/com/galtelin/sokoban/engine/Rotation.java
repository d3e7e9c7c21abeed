/*
 * Lists the eight ways a field can be turned or mirrored, and pairs each with the operation that
 * undoes it.
 */
package com.galtelin.sokoban.engine;

/**
 * Field rotation options
 *
 */
public enum Rotation {

	    NONE,
	    ROTATE90,
	    ROTATE180,
	    ROTATE270,
	    FLIP,
	    ROTATE90FLIP,
	    ROTATE180FLIP,
	    ROTATE270FLIP;

    /**
     * @return the operation that undoes this one
     */
    Rotation inverse() {
        switch (this) {
            case NONE:
                return NONE;
            case ROTATE90:
                // The two quarter turns undo each other, while NONE and ROTATE180 are their own
                // inverses.
                return ROTATE270;
            case ROTATE180:
                return Rotation.ROTATE180;
            case ROTATE270:
                return ROTATE90;
            case FLIP:
                // Each operation that includes a flip is returned as its own inverse.
                return FLIP;
            case ROTATE90FLIP:
                return ROTATE90FLIP;
            case ROTATE180FLIP:
                return ROTATE180FLIP;
            case ROTATE270FLIP:
                return ROTATE270FLIP;
            default: {
                // Java needs this branch because it does not treat a switch over an enum as
                // exhaustive.
                throw new AssertionError("Invalid FieldOperation");
            }
        }
    }
}
