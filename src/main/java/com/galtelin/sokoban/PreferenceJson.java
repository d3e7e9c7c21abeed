/*
 * Stores string lists and sets in SharedPreferences as JSON array text and reads them back. Each
 * read returns the caller's default only when the key is absent or its value is null. Malformed
 * JSON is logged, and the read returns the entries parsed before the error, which may be none.
 */
package com.galtelin.sokoban;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public final class PreferenceJson {
    /**
     * The returned list is new once a stored value exists. Its order follows the JSON array, and
     * duplicates are kept.
     */
    public static List<String> readStringList(final SharedPreferences p, final String key, final List<String> defaultValue) {
        List<String> list = defaultValue;
        if (p.contains(key)) {
            final String jsonString = p.getString(key, null);
            if (jsonString != null) {
                list = new ArrayList<String>();
                try {
                    final JSONArray jsonArray = new JSONArray(jsonString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final String s = jsonArray.getString(i);
                        list.add(s);
                    }
                } catch (JSONException e) {
                    Logger.logError(e);
                }
            }
        }
        return list;
    }

    /**
     * Same as readStringList, but repeated entries are merged by the HashSet and order is not
     * kept.
     */
    public static Set<String> readStringSet(final SharedPreferences p, final String key, final Set<String> defaultValue) {
        Set<String> set = defaultValue;
        if (p.contains(key)) {
            final String jsonString = p.getString(key, null);
            if (jsonString != null) {
                set = new HashSet<String>();
                try {
                    final JSONArray jsonArray = new JSONArray(jsonString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final String s = jsonArray.getString(i);
                        set.add(s);
                    }
                } catch (JSONException e) {
                    Logger.logError(e);
                }
            }
        }
        return set;
    }

    /**
     * If building the JSON fails, the error is logged and null is stored under the key. A later
     * read then returns the default.
     */
    public static void writeStringList(final SharedPreferences.Editor e, final String key, final List<String> obj) {
        String s = null;
        try {
            final JSONStringer jsonStringer = new JSONStringer();
            jsonStringer.array();
            for (final String o : obj) {
                jsonStringer.value(o);
            }
            jsonStringer.endArray();
            s = jsonStringer.toString();
        } catch (JSONException ex) {
            Logger.logError(ex);
        }
        e.putString(key, s);
    }

    /**
     * Iteration order of the set decides the array order in the stored text; readStringSet ignores
     * that order.
     */
    public static void writeStringSet(final SharedPreferences.Editor e, final String key, final Set<String> obj) {
        String s = null;
        try {
            final JSONStringer jsonStringer = new JSONStringer();
            jsonStringer.array();
            for (final String o : obj) {
                jsonStringer.value(o);
            }
            jsonStringer.endArray();
            s = jsonStringer.toString();
        } catch (JSONException ex) {
            Logger.logError(ex);
        }
        e.putString(key, s);
    }
}
