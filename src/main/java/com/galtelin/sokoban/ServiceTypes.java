package com.galtelin.sokoban;

/**
 * Plain int constants 1 to 14; getAllTypes lists the same values in the same order.
 */
public final class ServiceTypes {

    /**
     * The parameters are unused, and being private the constructor keeps outside code from
     * creating instances.
     */
    private ServiceTypes(String name, int ordinal) {
    }

    private static final int[] allTypes = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};

    public static final int typeOne = 1;
    public static final int typeTwo = 2;
    public static final int typeThree = 3;
    public static final int typeFour = 4;
    public static final int typeFive = 5;
    public static final int typeSix = 6;
    public static final int typeSeven = 7;
    public static final int typeEight = 8;
    public static final int typeNine = 9;
    public static final int typeTen = 10;
    public static final int typeEleven = 11;
    public static final int typeTwelve = 12;
    public static final int typeThirteen = 13;
    public static final int typeFourteen = 14;

    public static int[] getAllTypes() {
        // A copy is returned so callers cannot change the shared array.
        return allTypes.clone();
    }
}
