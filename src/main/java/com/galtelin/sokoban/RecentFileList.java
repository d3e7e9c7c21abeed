/*
 * Builds one shared list on the first getFileList call from the entries AdNetworkHelper returns
 * for that context; later calls return the same list whatever context they pass.
 */
package com.galtelin.sokoban;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class RecentFileList {
    private static List<String> cache = null;

    public static synchronized List<String> getFileList(Context context) {
        List<String> list;
        synchronized (RecentFileList.class) {
            // Lazy fill under the class lock, so concurrent first calls add the entries only once.
            if (cache == null) {
                cache = new ArrayList();
                addFiles(context, cache);
            }
            list = cache;
        }
        return list;
    }

    protected static void addFiles(Context context, List<String> list) {
        for (String entry : AdNetworkHelper.getAvailableNetworks(context)) {
            list.add(entry);
        }
    }
}
