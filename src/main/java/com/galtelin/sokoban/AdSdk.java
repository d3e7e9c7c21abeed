package com.galtelin.sokoban;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.List;

/**
 * Provides entry points to the SDK. Call init before using the other methods of this class.
 */
public class AdSdk {
    private static boolean initialized;

    /**
     * Application ID
     */
    private static String appId = null;

    /**
     * Server sync task
     */
    private static ServerSyncTask statusListener = null;

    /**
     * AdServiceManager instance holding the configured servers
     */
    private static AdServiceManager serviceManager = null;

    /**
     * AdEventDispatcher instance used for dispatching ad events
     */
    private static AdEventDispatcher dispatcher = new AdEventDispatcher();

    private AdSdk() {
    }

    /**
     * Null until init has run.
     */
    public static AdServiceManager getServiceManager() {
        return serviceManager;
    }

    /**
     * Saves the pixel density information for the current display
     * 
     * @param context
     *            A Context object, preferably Activity
     */
    private static void saveDensityPreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        String dpfString;

        // Buckets the screen density into a name stored under "dprf". TV (213) maps to hdpi, 400
        // to xhdpi and XXXHIGH to xxhdpi. Unlisted densities fall back to mdpi.
        switch (metrics.densityDpi) {
        case DisplayMetrics.DENSITY_LOW:
        case DisplayMetrics.DENSITY_MEDIUM:
        default: {
            dpfString = "mdpi";
            break;
        }

        case DisplayMetrics.DENSITY_TV:
        case DisplayMetrics.DENSITY_HIGH: {
            dpfString = "hdpi";
            break;
        }

        case DisplayMetrics.DENSITY_XHIGH:
        case DisplayMetrics.DENSITY_400: {
            dpfString = "xhdpi";
            break;
        }

        case DisplayMetrics.DENSITY_XXHIGH:
        case DisplayMetrics.DENSITY_XXXHIGH: {
            dpfString = "xxhdpi";
            break;
        }
        }

        // commit writes synchronously, so the value is stored before this method returns.
        prefs.edit().putString("dprf", dpfString).commit();
    }

    /**
     * Returns a list of enabled services
     * 
     * @return A List of String objects containing names of enabled services
     */
    public static List<String> getEnabledServices() {
        // Returns null, not an empty list, before init.
        return serviceManager != null ? serviceManager.getEnabledServices() : null;
    }

    /**
     * Returns the application id
     * 
     * @return Application id
     */
    public static String getAppId() {
        return appId;
    }

    /**
     * Hands a load request to the dispatcher and reports the content view size to it once the
     * view has been laid out
     * 
     * @param activity
     *            The {@link Activity} to show the ad in
     * @param bannerRequest
     *            Banner's load request
     * @param startDelay
     *            Delay passed to the dispatcher
     */
    public static void showBanner(Activity activity, AdLoadRequest bannerRequest, int startDelay) {
        // The assert only documents the precondition. Assertions are normally disabled on Android,
        // so calls made before init are not stopped here.
        assert isReady();

        ServiceRegistry.getDataSource(activity);

        dispatcher.schedule(activity, bannerRequest, startDelay);

        final ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        final Handler handler = new Handler(activity.getMainLooper());

        // Retry every second until the content view has a size
        new Runnable() {
            @Override
            public final void run() {
                int w = viewGroup.getWidth(), h = viewGroup.getHeight();
                if (w > 0 && h > 0) {
                    dispatcher.setContentSize(activity, w, h);
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        }.run();
    }

    public static void ensureReady(Context context) {
        assert isReady();
        ServiceRegistry.getDataSource(context);
    }

    protected static void loadAd(Context context, AdLoadRequest request, int delay) {
        assert isReady();

        ServiceRegistry.getDataSource(context);

        dispatcher.schedule(context, request, delay);
    }

    /**
     * Creates the manager lazily, the same way init does. Servers are replaced on every call.
     */
    private static void setServers(Context context, String[] servers) {
        if (serviceManager == null) {
            serviceManager = new AdServiceManager(context);
        }
        serviceManager.setServers(servers);
    }

    /**
     * Initializes the SDK with the specified server URIs and application id
     * 
     * @param context
     *            A Context object, preferably Activity
     * @param servers
     *            An array of server URIs to use
     * @param id
     *            A valid application id
     */
    public static void init(Context context, String[] servers, String id) {
        assert id != null;

        StartupHelper.init(context);

        Logger.enableLogging();

        if (serviceManager == null) {
            serviceManager = new AdServiceManager(context);
        }
        serviceManager.setServers(servers);

        appId = id;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        String dpfString;

        // Must match the mapping in saveDensityPreference, since both write the same "dprf" key.
        switch (metrics.densityDpi) {
        case DisplayMetrics.DENSITY_LOW:
        case DisplayMetrics.DENSITY_MEDIUM:
        default: {
            dpfString = "mdpi";
            break;
        }

        case DisplayMetrics.DENSITY_TV:
        case DisplayMetrics.DENSITY_HIGH: {
            dpfString = "hdpi";
            break;
        }

        case DisplayMetrics.DENSITY_XHIGH:
        case DisplayMetrics.DENSITY_400: {
            dpfString = "xhdpi";
            break;
        }

        case DisplayMetrics.DENSITY_XXHIGH:
        case DisplayMetrics.DENSITY_XXXHIGH: {
            dpfString = "xxhdpi";
            break;
        }
        }

        prefs.edit().putString("dprf", dpfString).commit();
    }

    /**
     * Needs both a manager created by init and the manager reporting ready.
     */
    public static boolean isReady() {
        return serviceManager != null && serviceManager.isReady();
    }

    /**
     * Returns the AdEventDispatcher instance used by the SDK to dispatch events
     * 
     * @return The AdEventDispatcher instance
     */
    public static AdEventDispatcher getDispatcher() {
        // Created when the class loads, so this is never null, even before init.
        return dispatcher;
    }
}
