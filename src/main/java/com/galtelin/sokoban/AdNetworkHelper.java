package com.galtelin.sokoban;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public final class AdNetworkHelper {

    /**
     * The loop in getAvailableNetworks reads exactly four entries from this array, so adding or
     * removing a name means changing that bound too. The result keeps this order.
     */
    private static String[] adNetworkNames = new String[]{"CHARTBOOST", "ADMOB", "MOPUB", "CALLIVR"};

    protected static boolean isAdmobPresent() {
        return checkClassPresent("Admob", "com.google.android.gms.ads.AdRequest");
    }

    /**
     * Returns whether str2 resolves as a service component in this app's package. str is only a
     * label for the message.
     */
    protected static boolean checkServiceAvailable(Context context, String str, String str2) {
        boolean available = ComponentChecker.isServiceAvailable(context, new ComponentName(context, str2));
        if (!available)
            new StringBuilder("Sdk: ").append(str).append(". Service not found");
        return available;
    }

    protected static boolean isMopubPresent() {
        return checkClassPresent("Mopub", "com.mopub.mobileads.MoPubView");
    }

    protected static boolean isChartboostPresent() {
        return false;
    }

    /**
     * Returns the names from adNetworkNames that isNetworkAvailable accepts, in array order. The
     * list is empty, not null, when none pass.
     */
    public static List<String> getAvailableNetworks(Context context) {
        List<String> arraylist = new ArrayList<>();
        String[] astring = adNetworkNames;
        int i = 0;
        while (i < 4) {
            String s = astring[i];
            if (isNetworkAvailable(context, s))
                arraylist.add(s);
            i++;
        }
        return arraylist;
    }

    /**
     * Only ADMOB and MOPUB lead to a launch. CHARTBOOST, unknown names and unavailable networks do
     * nothing.
     */
    public static void initNetwork(Context context, AdNetworkConfig adNetworkConfig) {
        if (isNetworkAvailable(context, adNetworkConfig.network)) {
            String adSlot = adNetworkConfig.adSlot;
            String time = adNetworkConfig.time;
            if (!"CHARTBOOST".equalsIgnoreCase(adNetworkConfig.network)) {
                if ("ADMOB".equalsIgnoreCase(adNetworkConfig.network))
                    try {
                        // A missing "id" or "type" throws JSONException, which is logged, and
                        // nothing is launched.
                        String appId = adNetworkConfig.params.getString("id");
                        String format = adNetworkConfig.params.getString("type");
                        // Only a type of "interstitial" gives 2. "view" and any other value give
                        // 1.
                        DBHelper.launch(context, !format.equalsIgnoreCase("view") && format.equalsIgnoreCase("interstitial") ? 2 : 1, appId, adSlot, time);
                    } catch (JSONException jSONException) {
                        Logger.logError(jSONException);
                    }
                else
                if ("MOPUB".equalsIgnoreCase(adNetworkConfig.network))
                    try {
                        // "ad_unit_id" is required, but "type" is read with optString, so a
                        // missing type does not abort.
                        String m_id = adNetworkConfig.params.getString("ad_unit_id");
                        String optString = adNetworkConfig.params.optString("type");
                        // Only "fullscreen" gives 2. "standard", a missing type or any other value
                        // gives 1.
                        DataParser.launch(context, m_id, ("standard".equalsIgnoreCase(optString) ^ true) && "fullscreen".equalsIgnoreCase(optString) ? 2 : 1, adSlot, time);
                    } catch (JSONException jSONException) {
                        Logger.logError(jSONException);
                    }
            }
        }
    }

    protected static boolean isCallivrPresent() {
        return false;
    }

    /**
     * Names are matched ignoring case. Null, empty, CHARTBOOST, CALLIVR and unknown names give
     * false. ADMOB and MOPUB depend on whether their SDK class can be loaded.
     */
    public static boolean isNetworkAvailable(Context context, String str) {
        boolean flag = false;
        if (TextUtils.isEmpty(str)) {
            Object[] args = new Object[1];
            args[0] = str;
        } else {
            if (!"CHARTBOOST".equalsIgnoreCase(str))
            {
                if ("ADMOB".equalsIgnoreCase(str)) {
                    flag = checkClassPresent("Admob", "com.google.android.gms.ads.AdRequest");
                } else {
                    if ("MOPUB".equalsIgnoreCase(str))
                        return checkClassPresent("Mopub", "com.mopub.mobileads.MoPubView");
                    else if ("CALLIVR".equalsIgnoreCase(str))
                    {
                        return false;
                    }
                }
            }
        }
        return flag;
    }

    protected static boolean checkPermission(Context context, String str, String str2) {
        boolean granted = ComponentChecker.hasPermission(context, str2);
        if (!granted)
            new StringBuilder("Sdk: ").append(str).append(". Permission not granted");
        return granted;
    }

    /**
     * Returns whether the class named str2 can be found. str is only a label for the message.
     */
    protected static boolean checkClassPresent(String str, String str2) {
        boolean present = ComponentChecker.isClassPresent(str2);
        if (!present) {
            new StringBuilder("Sdk: ").append(str).append(". Class not found");
        }
        return present;
    }
}
