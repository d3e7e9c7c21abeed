package com.galtelin.sokoban;

import org.json.JSONObject;

/**
 * One ad network slot and banner limit as the server configures it.
 */
public class AdNetworkConfig {
    public String network;
    public String adSlot;
    public String time;
    public JSONObject params;
    public int bannerId;
    public int showBannerMaxTimes;
    public boolean blockBannerIfClicked;
    public long resetTimeForClickedBannerSeconds;
    public long resetTimeForShowedBannerSeconds;
}
