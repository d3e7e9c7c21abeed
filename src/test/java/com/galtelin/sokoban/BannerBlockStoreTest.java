/*
 * Exercises the banner block store against the default shared preferences. Banners are merged from
 * server configs, shows and clicks are recorded, and the blocked id list is recomputed, with fresh
 * store instances standing in for app restarts. It also covers how stored state survives a JSON
 * round trip and how bad or partial stored data is read.
 */
package com.galtelin.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerBlockStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a config whose single reset time, in seconds, is used for both the shown block and
     * the clicked block.
     */
    private static AdNetworkConfig banner(int id, int maxShows, boolean blockOnClick, long resetSeconds) {
        AdNetworkConfig config = new AdNetworkConfig();
        config.bannerId = id;
        config.showBannerMaxTimes = maxShows;
        config.blockBannerIfClicked = blockOnClick;
        config.resetTimeForShowedBannerSeconds = resetSeconds;
        config.resetTimeForClickedBannerSeconds = resetSeconds;
        return config;
    }

    @Test
    public void aBannerShownToItsLimitIsBlockedAcrossRestartsUntilItsResetTime() throws Exception {
        BannerBlockStore store = new BannerBlockStore();
        store.mergeFromServer(context, Arrays.asList(banner(5, 2, false, 1), banner(0, 1, true, 1)));
        store.markShown(context, 5);
        assertEquals(Collections.emptyList(), store.refreshAndGetBlockedIds(context));
        store.markShown(context, 5);
        // A new store has only the persisted state, so the second show, which reaches the limit of
        // 2, must already be saved for id 5 to be listed.
        assertEquals(Collections.singletonList(5), new BannerBlockStore().refreshAndGetBlockedIds(context));
        // With a reset time of 1 second, sleeping 1.1 seconds lets the block expire by the time
        // the next store refreshes.
        Thread.sleep(1100);
        assertEquals(Collections.emptyList(), new BannerBlockStore().refreshAndGetBlockedIds(context));
    }

    @Test
    public void clicksBlockOnlyWhenAskedAndAZeroResetNeverLifts() {
        BannerBlockStore store = new BannerBlockStore();
        store.mergeFromServer(context, Arrays.asList(banner(1, 0, false, 0), banner(2, 0, true, 0)));
        store.markClicked(context, 1);
        store.markClicked(context, 2);
        store.markShown(context, 1);
        // Banner 1 ignores its click, and with a limit of 0 one show leaves it unblocked; only
        // banner 2, which blocks on click, is listed.
        assertEquals(Collections.singletonList(2), store.refreshAndGetBlockedIds(context));
        BannerState state = store.parseBannersJson(store.toJsonString(store.parseBannersJson(
                PreferenceManager.getDefaultSharedPreferences(context).getString("bl.l", null)))).get(1);
        // Even at the largest possible time the click block is expected to hold, because a reset
        // time of 0 never lifts it.
        BannerBlockStore.expireBanner(state, Long.MAX_VALUE);
        assertTrue(state.isBlackByClicked);
    }

    @Test
    public void aMalformedStoredListIsIgnoredAndAMissingFieldKeepsTheEntry() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("bl.l", "not json").commit();
        BannerBlockStore store = new BannerBlockStore();
        store.load(context);
        assertEquals(Collections.emptyList(), store.getBlockedIds());
        List<BannerState> partial = BannerBlockStore.parseBanners(new org.json.JSONArray("[{\"id\":3,\"showBannerMaxTimes\":4}]"));
        assertEquals(1, partial.size());
        assertEquals(4, partial.get(0).showBannerMaxTimes);
        assertFalse(partial.get(0).blockBannerIfClicked);
    }
}
