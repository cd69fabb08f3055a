/*
 * Drives the Admob, Frecorp and Adtiming interstitial providers under Robolectric. Each test
 * switches a network on through its "<network>_switch" preference and calls load. It then builds
 * the activity the provider started from the recorded intent and advances the paused main looper.
 * It checks the order of the events the shared listeners record. The helper activities keep a
 * static instance, which the tests see set while the activity lives and cleared once it is
 * destroyed. The last test shows that networks whose switch is unset neither load, start an
 * activity nor report.
 */
package org.ixrotor.swipe.ads.interstitial;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.ixrotor.swipe.AppConfig;
import org.ixrotor.swipe.utils.CountLimiter;
import org.ixrotor.swipe.utils.ToLoadAdtimingActivity;
import org.ixrotor.swipe.utils.ToShowAdmobActivity;
import org.ixrotor.swipe.utils.ToShowAdtimingActivity;
import org.ixrotor.swipe.utils.ToShowMopubActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialProvidersTest {
    private Application app;
    // What the providers report to their listeners, in order.
    private final List<String> events = new ArrayList<String>();

    /**
     * Each event is "<verb> <adType>", so assertions compare events.toString() with a list literal
     * such as "[loaded Admob, shown Admob]".
     */
    private final AdProvider.LoadListener loadListener = new AdProvider.LoadListener() {
        @Override
        public void onLoaded(String adType) {
            events.add("loaded " + adType);
        }

        @Override
        public void onFailed(String adType) {
            events.add("failed " + adType);
        }
    };

    private final AdProvider.ShowListener showListener = new AdProvider.ShowListener() {
        @Override
        public void onShown(String adType) {
            events.add("shown " + adType);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void config(String key, String value) {
        app.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task due by then; idle(0)
     * runs only tasks that are already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void admobLoadsWithItsActivityAndShowsUnderItsLimits() {
        config("admob_switch", "1");
        config("priority_config", "{\"admob\":\"2\"}");
        AdmobProvider provider = new AdmobProvider(app, "unit-m");
        provider.setListener(loadListener);
        provider.load();
        // Loading starts ToShowMopubActivity; getNextStartedActivity only returns the recorded
        // intent, and buildActivity(...).setup() actually creates and resumes it.
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<ToShowMopubActivity> holder =
                Robolectric.buildActivity(ToShowMopubActivity.class, started).setup();
        assertSame(holder.get(), ToShowMopubActivity.instance);
        // Admob's load is reported only once 300 ms of looper time have passed.
        idle(300);
        assertEquals("[loaded Admob]", events.toString());
        assertTrue(provider.isReady());

        // The show starts ToShowAdmobActivity, which is already finishing after setup; the shown
        // event arrives within 50 ms.
        provider.show(showListener);
        started = shadowOf(app).getNextStartedActivity();
        ToShowAdmobActivity shower =
                Robolectric.buildActivity(ToShowAdmobActivity.class, started).setup().get();
        assertTrue(shower.isFinishing());
        idle(50);
        assertEquals("[loaded Admob, shown Admob]", events.toString());
        holder.destroy();
        assertNull(ToShowMopubActivity.instance);

        // One load and one show are counted: a maximum of one for either makes Admob unavailable.
        String[] limits = {"config_info_admobint_load", "config_info_admobint_show"};
        // After this test's single load and show, a maximum of 2 still leaves Admob available
        // (count 1 of 2), while a maximum of 1 is already reached; the key's maximum is removed
        // afterwards, so only one limit is tightened at a time.
        for (String key : limits) {
            app.getSharedPreferences(CountLimiter.PREFS, Context.MODE_PRIVATE).edit()
                    .putInt(key + "_max", 2).commit();
            // Each check builds a new provider over the same preferences.
            assertTrue(new AdmobProvider(app, "unit-m").isAvailable());
            app.getSharedPreferences(CountLimiter.PREFS, Context.MODE_PRIVATE).edit()
                    .putInt(key + "_max", 1).commit();
            assertFalse(new AdmobProvider(app, "unit-m").isAvailable());
            app.getSharedPreferences(CountLimiter.PREFS, Context.MODE_PRIVATE).edit()
                    .remove(key + "_max").commit();
        }
    }

    @Test
    public void frecorpLoadsAndShows() {
        config("frecorp_switch", "1");
        config("priority_config", "{\"frecorp\":\"4\"}");
        FrecorpProvider provider = new FrecorpProvider(app, "placement-f");
        provider.setListener(loadListener);
        provider.load();
        // The load answers through a posted task, so the provider is not ready until the looper
        // runs it.
        assertFalse(provider.isReady());
        idle(0);
        assertTrue(provider.isLoaded());
        assertTrue(provider.isReady());

        provider.show(showListener);
        // Unlike Admob, Frecorp reports the show at once, without a started activity or idling.
        assertEquals("[loaded Frecorp, shown Frecorp]", events.toString());

        // An empty placement id makes the load fail; its event is the third because the first
        // provider's two come first.
        FrecorpProvider empty = new FrecorpProvider(app, "");
        empty.setListener(loadListener);
        empty.load();
        idle(0);
        assertTrue(empty.isFailed());
        assertEquals("failed Frecorp", events.get(2));
    }

    @Test
    public void adtimingLoadsThroughItsActivityAndShows() {
        config("adtiming_switch", "1");
        // Adtiming also needs an app key, and this test sets no priority for it.
        config("adtiming_app_key", "app-key");
        AdtimingProvider provider = new AdtimingProvider(app, "placement-a");
        provider.setListener(loadListener);
        provider.load();

        // A second later the launcher starts the load activity, which starts the SDK.
        idle(1000);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ToLoadAdtimingActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ToLoadAdtimingActivity> loader =
                Robolectric.buildActivity(ToLoadAdtimingActivity.class, started).setup();
        assertSame(loader.get(), ToLoadAdtimingActivity.instance);
        // While it is alive the launcher does not start another.
        AdtimingLauncher.launchLoadActivity(app);
        idle(1000);
        assertEquals("[loaded Adtimingis]", events.toString());
        // No further activity was started, so the launcher's call above was skipped while
        // ToLoadAdtimingActivity.instance was set.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(provider.isReady());

        // The show goes through ToShowAdtimingActivity, which finishes itself; the shown event
        // needs only idle(0).
        provider.show(showListener);
        started = shadowOf(app).getNextStartedActivity();
        ToShowAdtimingActivity shower =
                Robolectric.buildActivity(ToShowAdtimingActivity.class, started).setup().get();
        assertTrue(shower.isFinishing());
        idle(0);
        assertEquals("[loaded Adtimingis, shown Adtimingis]", events.toString());

        loader.destroy();
        assertNull(ToLoadAdtimingActivity.instance);
    }

    @Test
    public void switchedOffNetworksDoNotLoad() {
        // Frecorp gets a priority but no switch, so a priority alone does not make a network
        // available.
        config("priority_config", "{\"frecorp\":\"4\"}");
        AdProvider[] providers = {
                new AdmobProvider(app, "unit-m"),
                new FrecorpProvider(app, "placement-f"),
                new AdtimingProvider(app, "placement-a"),
        };
        for (AdProvider provider : providers) {
            assertFalse(provider.isAvailable());
            provider.setListener(loadListener);
            provider.load();
            assertFalse(provider.isReady());
        }
        // 3000 ms covers both Adtiming's one-second launch delay and Admob's 300 ms, so any load
        // that had started would have reported by then.
        idle(3000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(events.isEmpty());
    }
}
