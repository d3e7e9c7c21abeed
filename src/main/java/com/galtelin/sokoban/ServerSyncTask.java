package com.galtelin.sokoban;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

/**
 * Syncs the locally stored item list with a remote endpoint at most once an
 * hour (or when the list changed) and caches the returned settings.
 */
public class ServerSyncTask implements ResultCallback<org.json.JSONObject> {

    /**
     * Keys for the last posted list, the last settings response and the last check time.
     */
    private static String appsPrefKey = "sap";
    private static String settingsPrefKey = "ssi";
    private static String lastCheckPrefKey = "lct";

    Context context;
    List<AdNetworkInfo> items;
    ServerSyncTask parent;

    public ServerSyncTask() {
    }
    /**
     * Instances built this way serve as the response callback. They carry the context and the
     * exact list that was posted, so onResponse stores that list.
     */
    ServerSyncTask(ServerSyncTask parentTask, Context appContext, List<AdNetworkInfo> syncedItems) {
        parent = parentTask;
        context = appContext;
        items = syncedItems;
    }

    protected static void saveLastCheckTime(Context appContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefs.edit().putLong(lastCheckPrefKey, System.currentTimeMillis()).commit();
    }

    protected static void saveItems(Context appContext, List<AdNetworkInfo> items) {
        String json = ItemSerializer.toJsonString(items);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefs.edit().putString(appsPrefKey, json).commit();
    }

    protected static List<AdNetworkInfo> loadItems(Context appContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String json = prefs.getString(appsPrefKey, null);
        // Null when nothing has been stored yet.
        return json != null ? ItemSerializer.parseItems(json) : null;
    }

    protected static long getLastCheckTime(Context appContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        return prefs.getLong(lastCheckPrefKey, 0L);
    }

    protected static void saveSettings(Context appContext, org.json.JSONObject settings) {
        String json = settings.toString();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefs.edit().putString(settingsPrefKey, json).commit();
    }

    /**
     * Initializes the data source; sync is always reported as disabled.
     */
    public static boolean isSyncEnabled(Context appContext) {
        ServiceRegistry.getDataSource(appContext);
        return false;
    }

    /**
     * Initializes the data source; no local items are provided.
     */
    protected static List<AdNetworkInfo> fetchItems(Context appContext) {
        ServiceRegistry.getDataSource(appContext);
        return null;
    }

    /**
     * Load cached settings as raw JSON string.
     */
    public static String loadSettingsJson(Context appContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String json = prefs.getString(settingsPrefKey, null);
        // Returns an empty string rather than null when nothing is cached.
        return json != null ? json : "";
    }

    public static org.json.JSONObject loadSettings(Context appContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String json = prefs.getString(settingsPrefKey, null);
        if (json != null) {
            try {
                return new org.json.JSONObject(json);
            } catch (org.json.JSONException e) {
                // Unparseable cached settings are logged and treated as absent.
                Logger.logError(e);
            }
        }
        return null;
    }

    /**
     * Sync only if the item list changed or the last post is older than an hour.
     * Sequence: try network sync → update cache on success.
     */
    public final void syncIfDue(Context context) {
        // Diff current vs stored providers
        List<AdNetworkInfo> local = fetchItems(context);
        List<AdNetworkInfo> known = loadItems(context);
        // With no stored list the items count as changed, so the first call always posts.
        boolean changed = true;

        // Check if item list changed
        if (known != null) {
            // Both lists are compared with contains, so order and duplicate counts are ignored;
            // for example, [A, A, B] matches [B, A].
            boolean changedSinceLast = false;
            for (AdNetworkInfo item : known) {
                if (!local.contains(item)) {
                    changedSinceLast = true;
                    break;
                }
            }
            for (AdNetworkInfo item : local) {
                if (!known.contains(item)) {
                    changedSinceLast = true;
                    break;
                }
            }
            changed = changedSinceLast;
        }

        if (!changed) {
            long lastCheckMillis = getLastCheckTime(context);
            long now = System.currentTimeMillis();
            // 60 * (60 * 1000) = 3,600,000 ms, one hour. A stored time of 0 means never checked,
            // and then the call is never skipped.
            boolean shouldSkip = lastCheckMillis != 0 && (now - lastCheckMillis) <= 60 * (60 * 1000);
            if (shouldSkip) {
                // The stored time is left as it is, so the hour is counted from the latest post.
                return;
            }
        }

        // Prepare for network
        String appId = ((LocalKeys.Part) null).getKey(context);
        ApiClient client = new ApiClient(AdSdk.getServiceManager());

        // Post data and initiate sync operation
        client.post(appId, local, new ServerSyncTask(this, context, local));
        // Stored as soon as the post is issued, before any response arrives.
        saveLastCheckTime(context);
    }

    /**
     * Initiate provider sync. Posts local data, receives server config,
     * and stores a copy locally.
     */
    protected final void pushItems(Context ctx, List<AdNetworkInfo> locals) {
        // Response will be processed in onResponse
        String appId = ((LocalKeys.Part) null).getKey(ctx);
        ApiClient client = new ApiClient(AdSdk.getServiceManager());
        client.post(appId, locals, new ServerSyncTask(this, ctx, locals));
    }

    protected final boolean isItemsChanged(Context appContext, List<AdNetworkInfo> locals) {
        List<AdNetworkInfo> known = loadItems(appContext);
        boolean changed = true;

        if (known != null) {
            boolean changedSinceLast = false;
            for (AdNetworkInfo item : known) {
                if (!locals.contains(item)) {
                    changedSinceLast = true;
                    break;
                }
            }
            for (AdNetworkInfo item : locals) {
                if (!known.contains(item)) {
                    changedSinceLast = true;
                    break;
                }
            }
            changed = changedSinceLast;
        }
        return changed;
    }

    protected final boolean isSyncDue(Context appContext) {
        long lastCheckMillis = getLastCheckTime(appContext);
        long now = System.currentTimeMillis();
        // Due at 0 or after more than one hour; exactly one hour is not due, matching the skip
        // test in syncIfDue.
        return lastCheckMillis == 0 || (now - lastCheckMillis) > 60 * (60 * 1000);
    }

    @Override
    public void onResponse(org.json.JSONObject json) {
        // The list and settings are stored only on a non-null response. Otherwise the stored list
        // stays different, and the next call posts again.
        if (json != null) {
            saveItems(context, items);
            saveSettings(context, json);
        }
    }

}
