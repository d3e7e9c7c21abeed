package com.galtelin.sokoban.engine;

/**
 * TileCodec is used to encode and decode the tiles to create the internal representation of the level
 * 
 *  
 */
public class TileCodec {

    /**
     * Convert field information to a character
     * 
     * @param tile represents the tile in the field
     * @return tile in the form of character
     */
    public static char encodeTile(final int tile) {
        // Values other than 2, 4, 8, 16, 32 and 64, including floor 1, are written as a space.
        int type = ' ';
        switch (tile) {
        case 2: // target
            type = '.';
            break;
        case 4: // box
            type = '$';
            break;
        case 8: // box on target
            type = '*';
            break;
        case 16: // player
            type = '@';
            break;
        case 32: // player on target
            type = '+';
            break;
        case 64: // wall
            type = '#';
            break;
        default:
        }
        return (char) type;
    }

    /**
     * Convert field information to an integer.
     * 
     * @param tile represents the tile in the field
     * @return tile in the form of integer
     */
    public static int decodeTile(final char tile) {
        // Several characters share a value, so encodeTile(decodeTile(c)) gives the first listed
        // character; for example, 'b' becomes '$'.
        int type;
        switch (tile) {
        case ' ':
        case '-':
        case '_':
            type = 1; // floor
            break;
        case '.':
        case 'o':
            type = 2; // target
            break;
        case '$':
        case 'b':
            type = 4; // box
            break;
        case '*':
        case 'B':
            type = 8; // box on target
            break;
        case '@':
        case 'm':
        case 'p':
            type = 16; // player
            break;
        case '+':
        case 'M':
        case 'P':
            type = 32; // player on target
            break;
        case '#':
            type = 64; // wall
            break;
        default:
            // 0 is none of the tile values above, so callers can detect an unknown character.
            type = 0; // invalid
        }
        return type;
    }
}
