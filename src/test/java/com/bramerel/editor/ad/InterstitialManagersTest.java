package com.bramerel.editor.ad;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three interstitials, through the ads stand-in, which logs each load and show.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialManagersTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[] {InterstitialAdManager.class, MainInterstitialManager.class,
                SaveInterstitialManager.class}) {
            // Each class keeps its singleton in a static field named instance; clearing it drops
            // any ad an earlier test loaded.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static void idle() {
        // Loads finish on main-looper tasks, so nothing counts as loaded until idle runs them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int logged(String message) {
        int n = 0;
        // Exact matching keeps "loaded X" and "shown X" for one unit apart.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
            if (item.msg.equals(message)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void backAdLoadsOnlyWhenThePercentageRollsTrue() {
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        String unit = AdUnitIds.interstitialAdUnitId;
        // With back_inter at "0" neither a load nor a show is logged; at "100" the load goes
        // ahead.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("back_inter", "0"));
        manager.loadInterstitial(context);
        idle();
        manager.showInterstitial();
        assertEquals(0, logged("loaded " + unit));
        assertEquals(0, logged("shown " + unit));

        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("back_inter", "100"));
        manager.loadInterstitial(context);
        // Back before the ad has loaded shows nothing.
        manager.showInterstitial();
        assertEquals(0, logged("shown " + unit));
        idle();
        manager.showInterstitial();
        // Once idle has delivered the load, the same call logs exactly one show.
        assertEquals(1, logged("shown " + unit));
    }

    @Test
    public void enterAdKeepsALoadedAdAndReloadsAfterClose() {
        final MainInterstitialManager manager = MainInterstitialManager.getInstance();
        checkCycle(AdsConfig.enterAdUnitId, () -> manager.loadAd(context), manager::showAd);
    }

    @Test
    public void saveAdKeepsALoadedAdAndReloadsAfterClose() {
        final SaveInterstitialManager manager = SaveInterstitialManager.getInstance();
        checkCycle(AdsConfig.resultAdUnitId, () -> manager.loadAd(context), manager::showAd);
    }

    /**
     * Counts step from one load and one show to two of each only after a fresh load, proving that
     * an ad is reused while unshown and spent once shown.
     */
    private void checkCycle(String unit, Runnable load, Runnable show) {
        // Showing with nothing loaded logs nothing, as the later count of exactly one show
        // confirms.
        show.run();
        load.run();
        idle();
        // A second load while the first ad waits unshown keeps that ad.
        load.run();
        idle();
        assertEquals(1, logged("loaded " + unit));

        show.run();
        idle();
        assertEquals(1, logged("shown " + unit));
        // A shown ad is spent until the next load.
        show.run();
        assertEquals(1, logged("shown " + unit));

        load.run();
        idle();
        // No idle follows this show, so a loaded ad must log its show at once.
        show.run();
        assertEquals(2, logged("loaded " + unit));
        assertEquals(2, logged("shown " + unit));
    }
}
