/*
 * Tracks per-banner show and click limits and keeps them as one JSON array string in the default
 * SharedPreferences. Each mutator loads the stored list on first use, changes the in-memory
 * entries, then writes the whole list back with a synchronous commit. mergeFromServer copies limit
 * settings from config entries and keeps their counters. markShown and markClicked set block flags
 * with a timestamp, and refresh clears a flag once its reset window has passed. getBlockedIds only
 * reports flagged ids from memory and never loads by itself, so it reflects stored state only
 * after another method has run load.
 */
package com.galtelin.sokoban;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persistent state for banner ad display/click limits, stored as a JSON
 * array in SharedPreferences under a single key.
 */
public final class BannerBlockStore {

    private static final String _p = "bl.";
    /**
     * The single preference key the serialized list is stored under; save and load must use the
     * same key.
     */
    private static final String _k = _p + "l";

    /**
     * Replaced as a whole by load when the stored JSON parses, otherwise starts empty; entries are
     * matched by bannerId and findById returns the first match.
     */
    private List<BannerState> banners = new ArrayList<BannerState>();
    /**
     * Ensures preferences are read once per instance; afterwards the in-memory list is
     * authoritative and later calls never reload it.
     */
    private boolean loaded = false;

    private static BannerBlockStore instance = null;

    /**
     * Creates the shared instance on first call and returns the same one afterwards; there is no
     * locking around the null check.
     */
    public static BannerBlockStore getInstance() {
        if (instance == null) {
            instance = new BannerBlockStore();
        }
        return instance;
    }

    /**
     * Attempt to record a banner show event. Sets isBlackByShowTimes when
     * 'showBannerMaxTimes' is reached.
     */
    public final void markShown(Context context, int bannerId) {
        if (!loaded) load(context);
        BannerState b = findById(bannerId);
        // Unknown ids, a max of zero or less and banners already blocked by shows are skipped, and
        // nothing is saved for them.
        if (b != null && b.showBannerMaxTimes > 0 && !b.isBlackByShowTimes) {
            b.showTimes++;
            // Example: with a max of 3, the third call moves showTimes from 2 to 3, sets the flag
            // and stamps the time, so the reset window in refresh counts from this third show, not
            // the first.
            if (b.showTimes >= b.showBannerMaxTimes) {
                b.isBlackByShowTimes = true;
                b.lastShowMillis = System.currentTimeMillis();
            }
            // Writes on every counted show, not only when the block flag flips.
            save(context);
        }
    }

    /**
     * Attempt to record a banner-clicked event.
     * Sets isBlackByClicked immediately (when blockBannerIfClicked is true).
     */
    public final void markClicked(Context context, int bannerId) {
        if (!loaded) load(context);
        BannerState b = findById(bannerId);
        // Repeat clicks on an already blocked banner change nothing, so the first click time is
        // kept and the cooldown is not extended.
        if (b != null && b.blockBannerIfClicked && !b.isBlackByClicked) {
            b.isBlackByClicked = true;
            b.lastClickMillis = System.currentTimeMillis();
            save(context);
        }
    }

    /**
     * Merge banner config into local state.
     * Preserves runtime counters for existing entries; adds new entries fresh.
     */
    public final void mergeFromServer(Context context, List<AdNetworkConfig> list) {
        if (!loaded) load(context);

        for (AdNetworkConfig item : list) {
            // Entries with id 0 are never stored.
            if (item.bannerId == 0) continue;

            // Existing entries keep showTimes, timestamps and block flags and only their limits
            // are overwritten, so lowering a max does not unblock a banner; entries missing from
            // the list are never removed.
            BannerState existing = findById(item.bannerId);
            if (existing == null) {
                existing = new BannerState();
                banners.add(existing);
            }
            existing.bannerId = item.bannerId;
            existing.showBannerMaxTimes = item.showBannerMaxTimes;
            existing.blockBannerIfClicked = item.blockBannerIfClicked;
            existing.resetTimeForClickedBannerSeconds = item.resetTimeForClickedBannerSeconds;
            existing.resetTimeForShowedBannerSeconds = item.resetTimeForShowedBannerSeconds;
        }
        // Saves even when the list is empty or every entry was skipped.
        save(context);
    }

    /**
     * Returns the list of banner IDs that are currently blocked.
     */
    public final List<Integer> getBlockedIds() {
        // Uses the in-memory list only; before any load it returns an empty list.
        List<Integer> blocked = new ArrayList<Integer>();
        for (BannerState b : banners) {
            if (b.isBlackByShowTimes || b.isBlackByClicked) {
                blocked.add(b.bannerId);
            }
        }
        return blocked;
    }

    /**
     * Evaluate reset timers against the current wall clock and
     * unblock banners whose cooldown windows have elapsed.
     */
    public final void refresh(Context context) {
        if (!loaded) load(context);

        long now = System.currentTimeMillis();
        for (BannerState b : banners) {
            // Example: a 600-second reset is 600000 ms, so a banner blocked at time T is unblocked
            // by the first refresh at or after T + 600000; a reset of zero or less leaves the
            // block in place, and clearing it also restarts the show count.
            if (b.isBlackByShowTimes && b.resetTimeForShowedBannerSeconds > 0
                    && now - b.lastShowMillis >= b.resetTimeForShowedBannerSeconds * 1000L) {
                b.isBlackByShowTimes = false;
                b.showTimes = 0;
                b.lastShowMillis = 0L;
            }
            // Click blocks expire independently of show blocks, each measured from its own
            // timestamp.
            if (b.isBlackByClicked && b.resetTimeForClickedBannerSeconds > 0
                    && now - b.lastClickMillis >= b.resetTimeForClickedBannerSeconds * 1000L) {
                b.isBlackByClicked = false;
                b.lastClickMillis = 0L;
            }
        }
        // Writes even when no entry changed.
        save(context);
    }

    /**
     * Unblocks expired banners, persists the state and returns the IDs
     * that remain blocked.
     */
    public final List<Integer> refreshAndGetBlockedIds(Context context) {
        // Refreshing first keeps expired blocks out of the returned ids.
        refresh(context);
        return getBlockedIds();
    }

    /**
     * Serialize all banner states to a JSON array string.
     */
    public final String toJsonString(List<BannerState> items) {
        // Works on the list passed in; save hands it the current field.
        JSONArray json = new JSONArray();
        for (BannerState b : items) json.put(b.toJson());
        return json.toString();
    }

    /**
     * Deserialize from a JSON array string.
     */
    public final List<BannerState> parseBannersJson(String json) {
        // A malformed array gives null, which load treats as keeping the current list.
        try {
            return parseBanners(new JSONArray(json));
        } catch (JSONException e) {
            Logger.logError(e);
            return null;
        }
    }

    // --- Internal persistence ---

    public final void load(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString(_k, null);
        // A missing or empty value keeps the current list, and loaded is set either way, so a
        // failed read is not retried.
        if (!TextUtils.isEmpty(json)) {
            List<BannerState> loadedBanners = parseBannersJson(json);
            if (loadedBanners != null) {
                banners = loadedBanners;
            }
        }
        loaded = true;
    }

    public final void save(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = toJsonString(banners);
        prefs.edit().putString(_k, json).commit();
    }

    /**
     * Linear scan that returns null when no entry has the id.
     */
    private BannerState findById(int bannerId) {
        for (BannerState b : banners) {
            if (b.bannerId == bannerId) return b;
        }
        return null;
    }

    /**
     * Parse a JSON array into a list of state objects.
     */
    public static List<BannerState> parseBanners(JSONArray json) throws JSONException {
        List<BannerState> list = new ArrayList<BannerState>();
        for (int i = 0; i < json.length(); i++) {
            // A non-object element throws here and aborts the whole parse, unlike errors inside
            // one entry.
            JSONObject o = json.getJSONObject(i);
            BannerState b = new BannerState();
            // Keys are read in order; a missing or mistyped key stops reading at that key, leaving
            // the rest at their initial values, and the partial entry is still added, e.g. without
            // showTimes the id and limits are set but counters and flags are not.
            try {
                b.bannerId = o.getInt("id");
                b.showBannerMaxTimes = o.getInt("showBannerMaxTimes");
                b.blockBannerIfClicked = o.getBoolean("blockBannerIfClicked");
                b.resetTimeForClickedBannerSeconds = o.getLong("resetTimeForClickedBannerSeconds");
                b.resetTimeForShowedBannerSeconds = o.getLong("resetTimeForShowedBannerSeconds");
                b.showTimes = o.getInt("showTimes");
                b.lastShowMillis = o.getLong("lastShowMillis");
                b.lastClickMillis = o.getLong("lastClickMillis");
                b.isBlackByShowTimes = o.getBoolean("isBlackByShowTimes");
                b.isBlackByClicked = o.getBoolean("isBlackByClicked");
            } catch (JSONException e) {
                Logger.logError(e);
            }
            list.add(b);
        }
        return list;
    }

    /**
     * Reset counters for a single banner if its cooldown has elapsed.
     */
    protected static void expireBanner(BannerState b, long now) {
        // Applies the same expiry rules as refresh to one banner at a caller-given time, without
        // saving.
        if (b.isBlackByShowTimes && b.resetTimeForShowedBannerSeconds > 0
                && now - b.lastShowMillis >= b.resetTimeForShowedBannerSeconds * 1000L) {
            b.isBlackByShowTimes = false;
            b.showTimes = 0;
            b.lastShowMillis = 0L;
        }
        if (b.isBlackByClicked && b.resetTimeForClickedBannerSeconds > 0
                && now - b.lastClickMillis >= b.resetTimeForClickedBannerSeconds * 1000L) {
            b.isBlackByClicked = false;
            b.lastClickMillis = 0L;
        }
    }

    /** Serialize a list of states into a single JSON array. */
    public static JSONArray toJsonArray(List<BannerState> items) {
        // Returns the array itself rather than its string form.
        JSONArray json = new JSONArray();
        for (BannerState b : items) json.put(b.toJson());
        return json;
    }
}
