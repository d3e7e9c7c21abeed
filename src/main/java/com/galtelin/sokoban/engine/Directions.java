/*
 * Maps the move letters U, D, L and R, in either case, to the direction codes 1 to 4, and maps
 * those codes under reversal and under each board Rotation. Inputs outside 1 to 4 come back as 0,
 * which no direction uses, so callers can treat 0 as no direction.
 */
package com.galtelin.sokoban.engine;

public class Directions {
    /**
     * Player loops run k from UP to DOWN and index per-direction arrays with k - 1, so these four
     * values must stay the consecutive codes 1 to 4, with DOWN last.
     */
    public static final int UP = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int DOWN = 4;

    /**
     * The check ignores case, so 'r' and 'R' both pass and 'x' does not. Calling it first avoids
     * the AssertionError that directionFromChar raises on any other character.
     */
    public static boolean isDirectionChar(char input) {
        boolean result;
        switch (Character.toUpperCase(input)) {
        case 'U':
        case 'D':
        case 'L':
        case 'R':
            result = true;
            break;
        default:
            result = false;
            break;
        }
        return result;
    }

    /**
     * Case is ignored, so 'u' and 'U' both give UP (1). Any other character raises AssertionError
     * instead of returning a code.
     */
    public static int directionFromChar(char input) {
        int result;
        switch (Character.toUpperCase(input)) {
        case 'U':
            result = UP;
            break;
        case 'D':
            result = DOWN;
            break;
        case 'L':
            result = LEFT;
            break;
        case 'R':
            result = RIGHT;
            break;
        default:
            throw new AssertionError("Invalid Direction char: " + input);
        }
        return result;
    }

    public static int opposite(int direction) {
        int result;
        switch (direction) {
        case UP:
            result = DOWN;
            break;
        case DOWN:
            result = UP;
            break;
        case LEFT:
            result = RIGHT;
            break;
        case RIGHT:
            result = LEFT;
            break;
        // Any value outside 1 to 4, including 0, maps to 0.
        default:
            result = 0;
            break;
        }
        return result;
    }

    /**
     * Each case maps the four codes through a fixed table, and ROTATE180 reuses opposite. For
     * example, ROTATE90 turns UP into RIGHT and RIGHT into DOWN, while FLIP swaps only UP and
     * DOWN.
     */
    public static int transformDirection(int direction, Rotation shift) {
        int newDir;
        switch (shift) {
        case ROTATE90:
            if (direction == UP) newDir = RIGHT;
            else if (direction == LEFT) newDir = UP;
            else if (direction == RIGHT) newDir = DOWN;
            else if (direction == DOWN) newDir = LEFT;
            else newDir = 0;
            break;
        case ROTATE270:
            if (direction == UP) newDir = LEFT;
            else if (direction == LEFT) newDir = DOWN;
            else if (direction == RIGHT) newDir = UP;
            else if (direction == DOWN) newDir = RIGHT;
            else newDir = 0;
            break;
        case ROTATE180:
            newDir = opposite(direction);
            break;
        case FLIP:
            if (direction == UP) newDir = DOWN;
            else if (direction == LEFT) newDir = LEFT;
            else if (direction == RIGHT) newDir = RIGHT;
            else if (direction == DOWN) newDir = UP;
            else newDir = 0;
            break;
        case ROTATE90FLIP:
            if (direction == UP) newDir = RIGHT;
            else if (direction == LEFT) newDir = DOWN;
            else if (direction == RIGHT) newDir = UP;
            else if (direction == DOWN) newDir = LEFT;
            else newDir = 0;
            break;
        case ROTATE270FLIP:
            if (direction == UP) newDir = LEFT;
            else if (direction == LEFT) newDir = UP;
            else if (direction == RIGHT) newDir = DOWN;
            else if (direction == DOWN) newDir = RIGHT;
            else newDir = 0;
            break;
        case ROTATE180FLIP:
            if (direction == UP) newDir = UP;
            else if (direction == LEFT) newDir = RIGHT;
            else if (direction == RIGHT) newDir = LEFT;
            else if (direction == DOWN) newDir = DOWN;
            else newDir = 0;
            break;
        // A Rotation value with no case of its own passes the direction through unchanged, even an
        // invalid one, whereas the other branches give 0 for invalid input.
        default:
            newDir = direction;
            break;
        }
        return newDir;
    }
}
