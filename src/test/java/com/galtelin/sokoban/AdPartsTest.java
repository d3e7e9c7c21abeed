/*
 * Robolectric tests of assorted ad-support pieces: network selection and setup, analytics
 * sessions, movie backgrounds, embedded nine-patch images, registries and preference-stored lists,
 * CircleImageView drawing and device state handover. Several assertions read static state set by
 * the code under test, such as DBHelper.lastType, DataParser.lastType and Countly's shared
 * instance. Expected values are therefore often relative or refer to the most recent call.
 */
package com.galtelin.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ly.count.android.api.Countly;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdPartsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a network config from a name and a JSON params string; malformed JSON throws
     * JSONException out of the test.
     */
    private static AdNetworkConfig network(String name, String params) throws Exception {
        AdNetworkConfig config = new AdNetworkConfig();
        config.network = name;
        config.params = new JSONObject(params);
        return config;
    }

    @Test
    public void networksLaunchOnlyWhenPresentAndFullyConfigured() throws Exception {
        // Exactly these two networks, in this order, are expected to be available.
        assertEquals(Arrays.asList("ADMOB", "MOPUB"), AdNetworkHelper.getAvailableNetworks(context));
        // Null, empty and unknown names, and known names outside the available list, must all
        // report unavailable.
        for (String name : new String[] {null, "", "UNKNOWN", "CHARTBOOST", "CALLIVR"}) {
            assertFalse(name, AdNetworkHelper.isNetworkAvailable(context, name));
        }
        // The lower-case name is accepted; type interstitial must set lastType 2 and view must set
        // 1.
        AdNetworkHelper.initNetwork(context, network("admob", "{\"id\":\"a1\",\"type\":\"interstitial\"}"));
        assertEquals(2, DBHelper.lastType);
        AdNetworkHelper.initNetwork(context, network("ADMOB", "{\"id\":\"a2\",\"type\":\"view\"}"));
        assertEquals(1, DBHelper.lastType);
        // A config without a type is not applied, so the app id stays a2 from the previous call.
        AdNetworkHelper.initNetwork(context, network("ADMOB", "{\"id\":\"a3\"}"));
        assertEquals("a2", DBHelper.lastAppId);
        // Without a type MoPub must use 1; fullscreen must give 2 along with the new ad unit id.
        AdNetworkHelper.initNetwork(context, network("MOPUB", "{\"ad_unit_id\":\"m1\"}"));
        assertEquals(1, DataParser.lastType);
        AdNetworkHelper.initNetwork(context, network("MOPUB", "{\"ad_unit_id\":\"m2\",\"type\":\"fullscreen\"}"));
        assertEquals(2, DataParser.lastType);
        assertEquals("m2", DataParser.lastAdUnitId);
    }

    @Test
    public void analyticsStartsWithTheStoredKeyAndRecordsEachEventInItsOwnSession() {
        Countly countly = Countly.sharedInstance();
        // Sessions are counted relative to this start, because the shared instance keeps its state
        // across tests.
        int sessions = countly.sessions;
        // Without a stored key the event is still recorded, but no app key is set.
        AnalyticsTracker.recordEvent(context, "without key");
        assertNull(countly.appKey);
        assertEquals("without key", countly.events.get(countly.events.size() - 1));
        // The key is read from the default preferences under the package name followed by
        // .prefs.ctv.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getPackageName() + ".prefs.ctv", "key-1").commit();
        AnalyticsTracker.recordEvent(context, "with key");
        // The app key must stay key-1 after initCountly is called with key-2.
        AnalyticsTracker.initCountly(context, "key-2");
        assertEquals("key-1", countly.appKey);
        assertEquals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), countly.deviceId);
        assertTrue(countly.updateSessionRequestsDisabled);
        // The three calls together must add exactly two sessions.
        assertEquals(sessions + 2, countly.sessions);
        assertEquals("with key", countly.events.get(countly.events.size() - 1));
    }

    @Test
    public void aMovieBackgroundGoesBelowTheHostsViewsAndReportsAFailedLoad() throws Exception {
        LoopbackServer server = new LoopbackServer();
        // The body is only a six-character header, so the movie load is expected to fail.
        server.serve("/ad.gif", "GIF89a");
        final RelativeLayout container = new RelativeLayout(context);
        View existing = new View(context);
        container.addView(existing);
        final MovieCache cache = new MovieCache();
        final List<String> told = new ArrayList<String>();
        Renderer.Host host = new Renderer.Host() {
            public Context getContext() { return context; }
            public View.OnTouchListener getTouchListener() { return null; }
            public ViewGroup getContainer() { return container; }
            public MovieCache getMovieLoader() { return cache; }
            public void setContentSize(int width, int height) { told.add("size"); }
            public void onLoaded() { told.add("loaded"); }
            public void onLoadFailed() { told.add("failed"); }
        };
        MovieBackground background = new MovieBackground(host);
        AdContent content = new AdContent();
        content.source = server.url("/ad.gif");
        background.show(content, 0);
        // show must put its view at index 0, below the views already in the container.
        assertSame(background.getView(), container.getChildAt(0));
        assertSame(existing, container.getChildAt(1));
        // Polls up to 300 times, sleeping 10 ms and running main-looper tasks each time, until the
        // host has been told something.
        for (int i = 0; i < 300 && told.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        // Only failed is reported, with no size or loaded call, and the failed source must not be
        // cached.
        assertEquals(Collections.singletonList("failed"), told);
        assertFalse(cache.isCached(content.source));
    }

    @Test
    public void embeddedImagesGiveNinePatchesForKnownNamesOnly() {
        // Stores xhdpi under dprf before loading, since the loaders read that preference.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dprf", "xhdpi").commit();
        for (String name : new String[] {"grad", "fullscreen_border_yellow", "popup_header", "popup_footer", "button", "inside_popup"}) {
            assertNotNull(name, NinePatchLoader.loadNinePatch(context, name));
        }
        // An unknown name gives null rather than throwing.
        assertNull(NinePatchLoader.loadNinePatch(context, "other"));
        assertEquals(8, NinePatchLoader.loadBitmap(context, "ic_fullscreen_close_yellow").getWidth());
        assertNull(NinePatchLoader.loadBitmap(context, "other"));

        // Takes the hdpi byte chunk and changes single bytes: the first two variants must make
        // parseChunk throw, and after also changing the first byte it must return null instead.
        byte[] chunk = new DensityImageTable().getBytes("hdpi");
        chunk[1] = 3;
        assertRejected(chunk);
        chunk[1] = 0;
        assertRejected(chunk);
        chunk[0] = 0;
        assertNull(NinePatchChunk.parseChunk(chunk));
    }

    /**
     * Passes only if parseChunk throws a RuntimeException; a normal return fails the test.
     */
    private static void assertRejected(byte[] chunk) {
        try {
            NinePatchChunk.parseChunk(chunk);
        } catch (RuntimeException expected) {
            return;
        }
        throw new AssertionError("chunk accepted");
    }

    @Test
    public void registriesAndPreferenceListsKeepWhatTheyAreGiven() {
        // Components are keyed by integer and owner class; removing the last key must leave the
        // registry empty.
        ComponentRegistry registry = new ComponentRegistry();
        class Widgets implements BaseWidgetService {
        }
        registry.putComponent(1, Widgets.class, new Component());
        registry.putComponent(2, Widgets.class, new Component());
        registry.removeComponent(1, Widgets.class);
        assertEquals(Collections.singleton(2), registry.getKeys(Widgets.class));
        registry.removeComponent(2, Widgets.class);
        assertEquals(0, registry.size());
        assertFalse(registry.hasComponent(2, Widgets.class));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Duplicates survive in the stored list, while the set read of the same key must collapse
        // them to two entries.
        PreferenceJson.writeStringList(editor, "list", Arrays.asList("a", "b", "a"));
        // Truncated JSON must read back as an empty list rather than the default.
        editor.putString("bad", "[\"x\", ").commit();
        assertEquals(Arrays.asList("a", "b", "a"), PreferenceJson.readStringList(prefs, "list", null));
        assertEquals(2, PreferenceJson.readStringSet(prefs, "list", null).size());
        assertEquals(Collections.emptyList(), PreferenceJson.readStringList(prefs, "bad", null));
        // A missing key must return the given default object itself, checked by identity.
        assertSame(Collections.EMPTY_LIST, PreferenceJson.readStringList(prefs, "missing", Collections.<String>emptyList()));

        // Multiplicity is ignored: a, a, b must match b, a.
        assertTrue(ListUtils.containsSameElements(Arrays.asList("a", "a", "b"), Arrays.asList("b", "a")));
        int[] types = ServiceTypes.getAllTypes();
        // Writing into the returned array must not change what a later call returns.
        types[0] = 99;
        assertEquals(ServiceTypes.typeOne, ServiceTypes.getAllTypes()[0]);
    }

    @Test
    public void aCircleImageShowsItsBitmapInsideACircle() {
        CircleImageView image = new CircleImageView(context);
        // A 40x40 red bitmap shown in a 100x100 view: the centre must be red, and the corner pixel
        // (5,5), outside the circle, must stay transparent (0).
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        image.setImageBitmap(red);
        image.layout(0, 0, 100, 100);
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(50, 50));
        assertEquals(0, drawn.getPixel(5, 5));

        image.setImageDrawable(null); // cleared after being drawn
        image.setImageDrawable(new ColorDrawable(Color.BLUE)); // no intrinsic size
        image.draw(new Canvas(drawn));
        // Even a drawable with no intrinsic size must be drawn so that the centre is filled.
        assertEquals(Color.BLUE, drawn.getPixel(50, 50));
    }

    @Test
    public void anInflatedCircleImageKeepsItsIdAndSource() {
        // Builds attributes as inflation would, with an id and a src, which the view must keep.
        CircleImageView image = new CircleImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.id, "@+id/icon")
                .addAttribute(android.R.attr.src, "@drawable/selection").build());
        assertEquals(R.id.icon, image.getId());
        assertNotNull(image.getDrawable());
    }

    @Test
    public void activitiesAndTheApplicationAreHandedToTheDeviceState() {
        // The application context must be held first, then be replaced by a newly set-up activity.
        assertSame(context, DeviceState.context);
        ChooseLevel chooser = Robolectric.buildActivity(ChooseLevel.class, ChooseLevelTest.starterIntent()).setup().get();
        assertSame(chooser, DeviceState.context);

        KeychainDisplayedService display = new KeychainDisplayedService();
        AdNetworkConfig config = new AdNetworkConfig();
        config.bannerId = 4;
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // The loaded bitmap must reach the display under the config's bannerId, 4 here.
        new BitmapServiceAdapter(display, config).onBitmapLoaded(bitmap);
        assertSame(bitmap, display.shown.get(4));
    }
}
