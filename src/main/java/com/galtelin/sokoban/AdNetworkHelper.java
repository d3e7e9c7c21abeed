/*
 * Decides which ad networks this build can use and starts one from a config. getAvailableNetworks
 * runs each fixed name through isNetworkAvailable. That method matches names case-insensitively
 * and, for ADMOB and MOPUB, reports whether that network's library class can be found; empty,
 * null, unknown, CHARTBOOST and CALLIVR names give false. initNetwork repeats that check, then
 * reads the network's params and hands a format code (2 or 1), an id, the slot and the time to
 * that network's launcher.
 */
package com.galtelin.sokoban;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public final class AdNetworkHelper {

    /**
     * getAvailableNetworks checks every entry of this array, and its result keeps this order.
     */
    private static String[] adNetworkNames = new String[]{"CHARTBOOST", "ADMOB", "MOPUB", "CALLIVR"};

    /**
     * Same class check that isNetworkAvailable uses for ADMOB, so both answers agree.
     */
    protected static boolean isAdmobPresent() {
        return checkClassPresent("Admob", "com.google.android.gms.ads.AdRequest");
    }

    /**
     * Returns whether serviceClassName resolves as a service component in this app's package.
     * sdkName is not used.
     */
    protected static boolean checkServiceAvailable(Context context, String sdkName, String serviceClassName) {
        return ComponentChecker.isServiceAvailable(context, new ComponentName(context, serviceClassName));
    }

    protected static boolean isMopubPresent() {
        return checkClassPresent("Mopub", "com.mopub.mobileads.MoPubView");
    }

    /**
     * Returns false whatever is installed, matching isNetworkAvailable for CHARTBOOST.
     */
    protected static boolean isChartboostPresent() {
        return false;
    }

    public static List<String> getAvailableNetworks(Context context) {
        List<String> networks = new ArrayList<>();
        int i = 0;
        while (i < adNetworkNames.length) {
            String name = adNetworkNames[i];
            // Names that fail are skipped, so an app with only the MOPUB class gets the
            // one-element list ["MOPUB"].
            if (isNetworkAvailable(context, name))
                networks.add(name);
            i++;
        }
        return networks;
    }

    public static void initNetwork(Context context, AdNetworkConfig adNetworkConfig) {
        // A null, empty or unknown network name fails here, so nothing is launched.
        if (isNetworkAvailable(context, adNetworkConfig.network)) {
            String adSlot = adNetworkConfig.adSlot;
            String time = adNetworkConfig.time;
            if (!"CHARTBOOST".equalsIgnoreCase(adNetworkConfig.network)) {
                if ("ADMOB".equalsIgnoreCase(adNetworkConfig.network))
                    try {
                        // getString throws when "id" or "type" is missing; the catch then logs it
                        // and no launch happens.
                        String appId = adNetworkConfig.params.getString("id");
                        String format = adNetworkConfig.params.getString("type");
                        // Code 2 only for "interstitial" in any letter case; "view", "banner" or
                        // anything else gives 1.
                        DBHelper.launch(context, !format.equalsIgnoreCase("view") && format.equalsIgnoreCase("interstitial") ? 2 : 1, appId, adSlot, time);
                    } catch (JSONException jSONException) {
                        Logger.logError(jSONException);
                    }
                else
                if ("MOPUB".equalsIgnoreCase(adNetworkConfig.network))
                    try {
                        String adUnitId = adNetworkConfig.params.getString("ad_unit_id");
                        // optString yields "" for a missing "type", which maps to 1; only a
                        // missing "ad_unit_id" throws.
                        String format = adNetworkConfig.params.optString("type");
                        // "fullscreen" in any letter case gives 2; "standard", "" or other values
                        // give 1.
                        DataParser.launch(context, adUnitId, !"standard".equalsIgnoreCase(format) && "fullscreen".equalsIgnoreCase(format) ? 2 : 1, adSlot, time);
                    } catch (JSONException jSONException) {
                        Logger.logError(jSONException);
                    }
            }
        }
    }

    protected static boolean isCallivrPresent() {
        return false;
    }

    public static boolean isNetworkAvailable(Context context, String network) {
        boolean flag = false;
        if (TextUtils.isEmpty(network)) {
            // An empty name is never available, and flag stays false.
        } else {
            if (!"CHARTBOOST".equalsIgnoreCase(network))
            {
                if ("ADMOB".equalsIgnoreCase(network)) {
                    flag = checkClassPresent("Admob", "com.google.android.gms.ads.AdRequest");
                } else {
                    if ("MOPUB".equalsIgnoreCase(network))
                        return checkClassPresent("Mopub", "com.mopub.mobileads.MoPubView");
                    else if ("CALLIVR".equalsIgnoreCase(network))
                    {
                        return false;
                    }
                }
            }
        }
        // Reached with true only for ADMOB when its class is found.
        return flag;
    }

    /**
     * sdkName is not used; only the permission string is checked.
     */
    protected static boolean checkPermission(Context context, String sdkName, String permission) {
        return ComponentChecker.hasPermission(context, permission);
    }

    /**
     * Returns whether the class named className can be found. sdkName is not used.
     */
    protected static boolean checkClassPresent(String sdkName, String className) {
        return ComponentChecker.isClassPresent(className);
    }
}
