/*
 * Turns AdNetworkInfo lists into a JSON array of name and version objects and parses such text
 * back, so a list survives the round trip and compares equal item by item.
 */
package com.galtelin.sokoban;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * AdNetworkInfo lists as JSON array text. Null gives null both ways.
 */
public final class ItemSerializer {
    public static String toJsonString(List<AdNetworkInfo> items) {
        if (items == null) return null;
        JSONArray array = new JSONArray();
        for (AdNetworkInfo item : items) {
            JSONObject o = new JSONObject();
            try {
                o.put("name", item.name);
                o.put("version", item.version);
            } catch (JSONException e) {
                Logger.logError(e);
            }
            array.put(o);
        }
        return array.toString();
    }

    /**
     * Malformed text gives null.
     */
    public static List<AdNetworkInfo> parseItems(String json) {
        if (json == null) return null;
        try {
            JSONArray array = new JSONArray(json);
            List<AdNetworkInfo> items = new ArrayList<AdNetworkInfo>();
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object throws here, and the whole parse then returns
                // null rather than a partial list.
                JSONObject o = array.getJSONObject(i);
                AdNetworkInfo item = new AdNetworkInfo();
                // A missing key yields null rather than an empty string, matching a field that was
                // null when written.
                item.name = o.optString("name", null);
                item.version = o.optString("version", null);
                items.add(item);
            }
            return items;
        } catch (JSONException e) {
            Logger.logError(e);
            return null;
        }
    }
}
