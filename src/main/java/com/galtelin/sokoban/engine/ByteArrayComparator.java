/*
 * Orders byte arrays by the first element where they differ, so raw byte[] objects can be sorted
 * through the Comparator interface.
 */
package com.galtelin.sokoban.engine;

import java.util.Comparator;

/**
 * This class is used to compare two byte arrays element by element.
 * 
 * 
 */
class ByteArrayComparator implements Comparator {

    final Field field;

    ByteArrayComparator(final Field value) {
        field = value;
    }

    /**
     * Bytes compare as signed values, so 0x7F sorts after 0x80; bb2 must be at least as long as
     * bb1, and an equal prefix yields 0.
     */
    public int compareBytes(final byte[] bb1, final byte[] bb2) {
        int result = 0;
        for (int i = 0; i < bb1.length; i++) {
            final int c = new Byte(bb1[i]).compareTo(new Byte(bb2[i]));
            if (c != 0) {
                result = c;
                break;
            }
        }
        return result;
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        return compareBytes((byte[]) o1, (byte[]) o2);
    }

}
