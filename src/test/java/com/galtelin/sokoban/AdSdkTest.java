/*
 * Robolectric tests of the ad SDK against a local loopback HTTP server. They cover initialisation
 * and the scheduled sync, the hourly sync gate, event reporting by the transition activity, show
 * uploads and ad data loading. Each test starts with AdSdk.init pointed at the server and stops
 * the server afterwards. Asynchronous work is awaited by polling the main looper or by waiting on
 * the server's request count.
 */
package com.galtelin.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LoopbackServer server = new LoopbackServer();

    /**
     * Declares Exception because the server field's initializer can throw a checked exception.
     */
    public AdSdkTest() throws Exception {
    }

    @Before
    public void init() {
        // Points the SDK at the server's base URL with app id app-1, which the expected request
        // bodies contain.
        AdSdk.init(context, new String[] {server.url("")}, "app-1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 300 times, sleeping 10 ms and running main-looper tasks, until done returns
     * true. It returns silently on timeout, so the asserts that follow report any failure.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void initMakesTheSdkReadyAndSchedulesTheSync() throws Exception {
        assertTrue(AdSdk.isReady());
        assertTrue(StartupHelper.isAvailable());
        assertEquals("mdpi", PreferenceManager.getDefaultSharedPreferences(context).getString("dprf", null));
        assertEquals(Arrays.asList("ADMOB", "MOPUB"), AdSdk.getEnabledServices()); // both SDKs stand in here
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The sync alarm must repeat every fifteen minutes.
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.interval);

        server.serve("/v2/b/apps", "{\"banners\":[]}");
        // Fires the scheduled pending intent directly instead of waiting for the alarm.
        alarm.operation.send();
        idleUntil(() -> ServerSyncTask.loadSettings(context) != null);
        assertEquals(1, server.requests.size());
        // items=null because no network items were saved before this first sync.
        assertTrue(server.requests.get(0).startsWith("POST /v2/b/apps app_id=app-1&items=null"));
        assertEquals("{\"banners\":[]}", ServerSyncTask.loadSettingsJson(context));

        // A non-JSON reply must leave the previously saved settings in place.
        server.serve("/v2/b/apps", "not json");
        new ServerSyncTask().syncIfDue(context);
        // Waits until the server has seen two requests in total, then sleeps briefly so the reply
        // is handled before the settings are read.
        server.await(2);
        Thread.sleep(100);
        assertEquals("{\"banners\":[]}", ServerSyncTask.loadSettings(context).toString());
    }

    @Test
    public void theSyncIsDueOnlyAfterAFullHour() {
        ServerSyncTask task = new ServerSyncTask();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertTrue(task.isSyncDue(context));
        // A last check 3,595,000 ms ago is not yet due, while 3,600,001 ms ago is due, so the
        // threshold lies between them.
        prefs.edit().putLong("lct", System.currentTimeMillis() - 3600000L + 5000).commit();
        assertFalse(task.isSyncDue(context));
        prefs.edit().putLong("lct", System.currentTimeMillis() - 3600001L).commit();
        assertTrue(task.isSyncDue(context));
        AdNetworkInfo a = new AdNetworkInfo();
        a.name = "ADMOB";
        // The same entry saved twice compares as unchanged with one copy, so duplicates do not
        // count; an empty list counts as changed.
        ServerSyncTask.saveItems(context, Arrays.asList(a, a));
        assertFalse(task.isItemsChanged(context, Collections.singletonList(a)));
        assertTrue(task.isItemsChanged(context, Collections.<AdNetworkInfo>emptyList()));
    }

    @Test
    public void aTransitionReportsStartAndExitOnceAndFinishesAfterBack() throws Exception {
        Intent intent = new Intent(context, TransitionActivity.class).putExtra("pbi", "b1").putExtra("puc", "p1");
        ActivityController<TransitionActivity> controller = Robolectric.buildActivity(TransitionActivity.class, intent).setup();
        // Back must not finish at once; finishing must follow only after 500 ms of looper time.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop();
        // Stopping must send exactly two events: a start carrying pbis b1 and an exit with the
        // reason back pressed.
        List<String> events = server.await(2);
        Thread.sleep(100);
        assertEquals(2, events.size());
        assertTrue(events.toString(), events.contains("POST /v2/b/event " + event("b1", null, true)));
        assertTrue(events.toString(), events.contains("POST /v2/b/event " + event(null, "back pressed", false)));

        server.requests.clear();
        // Leaving without pressing back must report the reason unknown stop.
        ActivityController<TransitionActivity> left = Robolectric.buildActivity(TransitionActivity.class, intent).setup();
        left.pause().stop();
        assertTrue(server.await(2).contains("POST /v2/b/event " + event(null, "unknown stop", false)));
        server.requests.clear();
        ActivityController<TransitionActivity> cancelled = Robolectric.buildActivity(TransitionActivity.class, intent).setup();
        // After clearPendingExtra, stopping must send two requests, one of them the cancel
        // carrying puc=p1.
        cancelled.get().clearPendingExtra();
        cancelled.pause().stop();
        List<String> cancel = server.await(2);
        Thread.sleep(100);
        assertEquals(2, cancel.size());
        assertTrue(cancel.contains("POST /v2/b/cancel puc=p1"));
    }

    /**
     * Rebuilds an expected body: a start event holds only the pbis list, and an exit event holds
     * eventPbi b1 and the reason. Both also get the fields that ApiClient.fillRecord adds for
     * app-1.
     */
    private String event(String pbis, String reason, boolean start) throws Exception {
        EventRecord record = new EventRecord();
        ApiClient.fillRecord(record, "app-1", context);
        if (start) record.pbis = Collections.singletonList(pbis);
        else {
            record.eventPbi = "b1";
            record.reason = reason;
        }
        return record.toJson().toString();
    }

    @Test
    public void aTransitionFinishesAtOnceWhenTheSdkIsNotReady() {
        // Re-initialising with no server URLs must leave the SDK not ready, so the created
        // activity finishes and is stored as the unavailable activity.
        AdSdk.init(context, new String[0], "app-1");
        TransitionActivity activity = Robolectric.buildActivity(TransitionActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity, DeviceState.unavailableActivity);
    }

    @Test
    public void anUploadPostsTheShowWithItsQueryAndForm() throws Exception {
        ShowRequest show = new ShowRequest();
        show.agid = "g 1";
        show.vid = "v1";
        Map<String, String> info = new HashMap<String, String>();
        info.put("w", "320");
        show.info = info;
        show.dynamicInfo = new HashMap<String, String>();
        show.client = ApiClient.buildRequest("app-1", context, null);
        show.bgids = Arrays.asList("a", "b");
        new UploadTask(new ApiClient(AdSdk.getServiceManager()), show).execute();
        String request = server.await(1).get(0);
        // In the query the space in g 1 becomes %20, while the form sends the maps and lists as
        // URL-encoded JSON strings.
        assertEquals("POST /v2/b/show?agid=g%201&vid=v1 info=%7B%22w%22%3A%22320%22%7D&dynamic_info=%7B%7D&client="
                + java.net.URLEncoder.encode(show.client.toJson().toString(), "UTF-8")
                + "&bgids=%5B%22a%22%2C%22b%22%5D", request);
    }

    @Test
    public void adsAreHandedToTheDispatcherWhichLoadsTheirData() throws Exception {
        ChooseLevelSet activity = Robolectric.buildActivity(ChooseLevelSet.class).setup().visible().get();
        AdSdk.showBanner(activity, AdLoadRequest.Square, 0);
        // showBanner must set a positive content size at once, while the data request goes out
        // only after the main looper runs.
        assertTrue(AdSdk.getDispatcher().contentWidth > 0 && AdSdk.getDispatcher().contentHeight > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GET /v2/b/data?key=Square ", server.await(1).get(0));

        server.serve("/v2/b/data", "payload");
        ApiClient client = new ApiClient(AdSdk.getServiceManager());
        // Loads data for the key Full screen into the client's cache; the cleanup runnable must
        // then empty the cache.
        new LevelLoadTask(client, "Full screen").execute();
        idleUntil(() -> client.cache.containsKey("Full screen"));
        assertEquals("payload", client.cache.get("Full screen"));
        new CacheCleanupRunnable(client).run();
        assertTrue(client.cache.isEmpty());
        // No network items are stored in this test, so loadItems must give null.
        assertNull(ServerSyncTask.loadItems(context));
    }
}
