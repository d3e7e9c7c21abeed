/*
 * Carries the sender fields and the event fields, and writes them as one JSON object for the ad
 * server.
 */
package com.galtelin.sokoban;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * An event for the ad server: who sends it (fillRecord) and what happened.
 */
public class EventRecord {
    public String appId;
    public String deviceId;
    public String packageName;
    public List<String> pbis;
    public String eventPbi;
    public String reason;

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("app_id", appId);
            o.put("device_id", deviceId);
            o.put("package", packageName);
            // A null list is left out; null strings are dropped as well, because org.json's put
            // removes a key that is given null.
            if (pbis != null) o.put("pbis", new JSONArray(pbis));
            o.put("pbi", eventPbi);
            o.put("reason", reason);
        } catch (JSONException e) {
            Logger.logError(e);
        }
        return o;
    }
}
