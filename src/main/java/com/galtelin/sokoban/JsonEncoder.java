/*
 * Writes a map of strings as the text of one flat JSON object.
 */
package com.galtelin.sokoban;

import org.json.JSONObject;

import java.util.Map;

public final class JsonEncoder {
    public static String encode(Map<String, String> values) {
        return new JSONObject(values).toString();
    }
}
