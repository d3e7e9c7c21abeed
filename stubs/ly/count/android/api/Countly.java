/*
 * Stand-in for the Countly analytics SDK of this package (Maven Central serves only later SDKs, in
 * another package). Nothing is sent: it keeps the settings it is given and the events recorded.
 */
package ly.count.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Countly {
    private static final Countly instance = new Countly();
    public String serverUrl;
    public String appKey;
    public String deviceId;
    public boolean updateSessionRequestsDisabled;
    public int sessions;
    public final List<String> events = new ArrayList<String>();

    public static Countly sharedInstance() {
        return instance;
    }

    public void init(Context context, String serverUrl, String appKey, String deviceId) {
        this.serverUrl = serverUrl;
        this.appKey = appKey;
        this.deviceId = deviceId;
    }

    public void setDisableUpdateSessionRequests(boolean disable) {
        updateSessionRequestsDisabled = disable;
    }

    public void onStart() {
        sessions++;
    }

    public void onStop() {
    }

    public void recordEvent(String key) {
        events.add(key);
    }
}
