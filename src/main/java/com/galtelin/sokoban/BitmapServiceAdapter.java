package com.galtelin.sokoban;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Passes a loaded bitmap on to the service for display.
 */
public class BitmapServiceAdapter implements BitmapCache.Callback {
    KeychainDisplayedService service;
    AdNetworkConfig displayer;

    /**
     * Leaves service and displayer null; onBitmapLoaded needs both to be set.
     */
    public BitmapServiceAdapter() {
    }

    BitmapServiceAdapter(KeychainDisplayedService sa, AdNetworkConfig bd) {
        service = sa;
        displayer = bd;
    }

    /**
     * Checks whether the simple class name splits into three camel-case words whose sorted letters
     * match the expected patterns, the last word being "Service".
     */
    public static boolean isServiceClassName(String className) {
        boolean isMatch = false;
        // A name without a package dot never matches.
        int lastPeriodPos = className.lastIndexOf(".");
        if (lastPeriodPos >= 0) {
            String namePart = className.substring(lastPeriodPos + 1, className.length());
            // Splits before each capital that starts a capitalised word and keeps runs of capitals
            // together, so "FooBarService" gives "Foo", "Bar", "Service".
            String[] pieces = namePart.split("(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])");
            isMatch = pieces.length == 3
                    && matchesSortedLetters(pieces[0], ServerEndpoints.sharedKeyName)
                    && matchesSortedLetters(pieces[1], ServerEndpoints.secondaryKeyName)
                    && "Service".equals(pieces[2]);
        }
        return isMatch;
    }

    /**
     * A part matches when its lowercased letters, sorted, contain the pattern as a substring, so
     * letter order within the part does not matter. Null or empty parts never match.
     */
    private static boolean matchesSortedLetters(String part, String pattern) {
        boolean ok = false;
        if (part != null && !part.isEmpty()) {
            char[] chars = part.toLowerCase().toCharArray();
            Arrays.sort(chars);
            String sorted = new String(chars);
            if (sorted.contains(pattern))
                ok = true;
        }
        return ok;
    }

    @Override
    public void onBitmapLoaded(Bitmap image) {
        service.showBitmap(displayer, image);
    }
}
