/*
 * Holds one banner's configured limits together with its counters and block flags, and writes them
 * all as one flat JSON object.
 */
package com.galtelin.sokoban;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show and click limits of one banner and their counters, as BannerBlockStore keeps them.
 */
public class BannerState {
    public int bannerId;
    public int showBannerMaxTimes;
    public boolean blockBannerIfClicked;
    public long resetTimeForClickedBannerSeconds;
    public long resetTimeForShowedBannerSeconds;
    /**
     * This counter and the fields below it are the running state; the fields above are the same
     * limits AdNetworkConfig carries.
     */
    public int showTimes;
    public long lastShowMillis;
    public long lastClickMillis;
    public boolean isBlackByShowTimes;
    public boolean isBlackByClicked;

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            // Written under the key id, not bannerId, so whatever reads this JSON must use that
            // name.
            o.put("id", bannerId);
            o.put("showBannerMaxTimes", showBannerMaxTimes);
            o.put("blockBannerIfClicked", blockBannerIfClicked);
            o.put("resetTimeForClickedBannerSeconds", resetTimeForClickedBannerSeconds);
            o.put("resetTimeForShowedBannerSeconds", resetTimeForShowedBannerSeconds);
            o.put("showTimes", showTimes);
            o.put("lastShowMillis", lastShowMillis);
            o.put("lastClickMillis", lastClickMillis);
            o.put("isBlackByShowTimes", isBlackByShowTimes);
            o.put("isBlackByClicked", isBlackByClicked);
        } catch (JSONException e) {
            Logger.logError(e);
        }
        return o;
    }
}
