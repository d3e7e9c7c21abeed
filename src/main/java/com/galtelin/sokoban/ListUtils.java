package com.galtelin.sokoban;

import java.util.Iterator;
import java.util.List;

public final class ListUtils {

    /**
     * Finds elements that exist in one list but not in the other. Uses "contains" from the lists.
     *
     * @param bigList         list to compare to observedList
     * @param observedList    list to compare to bigList
     * @param uniquesOfBig    takes the values in observedList that aren't in bigList
     * @param uniquesOfMissed takes the values in bigList that aren't in observedList
     */
    public static <T> void collectDifferences(List<T> bigList, List<T> observedList, List<T> uniquesOfBig,
                                              List<T> uniquesOfMissed) {

        // Duplicates are added once per occurrence. Each lookup scans the other list, so the cost
        // grows with the product of the two sizes.
        for (T aKey : observedList)
            if (!bigList.contains(aKey))
                uniquesOfBig.add(aKey);


        for (T aKey : bigList)
            if (!observedList.contains(aKey))
                uniquesOfMissed.add(aKey);
    }

    /**
     * Compares membership only: order and counts are ignored, so [a, a, b] and [b, a] are equal.
     * Two empty lists are equal.
     */
    public static <T> boolean containsSameElements(List<T> listA, List<T> listB) {
        for (T objectA : listA) {
            if (!listB.contains(objectA))
                return false;
        }
        for (T objectB : listB) {
            if (!listA.contains(objectB))
                return false;
        }
        return true;
    }

}
