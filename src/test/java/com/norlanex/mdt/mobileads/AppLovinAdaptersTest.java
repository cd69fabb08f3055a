/*
 * Checks the interstitial and video adapters against the callbacks they report, collected in order
 * in events. Init runs once per test in setUp, loads and shows take effect only after the main
 * looper idles, and a show uses up the load until loadAd is called again.
 */
package com.norlanex.mdt.mobileads;

import android.app.Activity;
import android.os.Looper;

import com.norlanex.mdt.mediation.InitListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLovinAdaptersTest {
    /**
     * Server parameters for loadAd, with the zone under InstanceKey.
     */
    private static final Map<String, String> ZONE = Collections.singletonMap("InstanceKey", "zone-7");

    private Activity activity;
    // What the adapters report to the mediation layer, in order.
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener has already run when init returns, as the assertion shows; events is then
        // emptied so each test sees only its own callbacks.
        new AppLovinInit().init(activity, Collections.<String, Object>singletonMap("AppKey", "key"),
                new InitListener() {
                    @Override
                    public void onSuccess(String mediation) {
                        events.add("init " + mediation);
                    }
                });
        assertEquals("[init 7]", events.toString());
        events.clear();
    }

    /**
     * Runs everything queued on the main looper, where ready, show and close arrive in these
     * tests.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interstitialShowsOncePerLoad() {
        AppLovinInterstitial ad = new AppLovinInterstitial() {
            @Override
            protected void onInsReady(Object loaded) {
                events.add("ready");
            }

            @Override
            protected void onInsShow(Object shown) {
                events.add("show");
            }

            @Override
            protected void onInsClose(boolean completed) {
                events.add("close");
            }
        };
        // show before any load returns false and adds no event.
        assertFalse(ad.show(activity));
        ad.loadAd(activity, ZONE);
        assertFalse(ad.isReady());
        idle();
        assertTrue(ad.isReady());
        assertEquals("[ready]", events.toString());

        // A successful show uses up the load: isReady is false at once and a second show fails,
        // while show and close arrive only after the looper idles.
        assertTrue(ad.show(activity));
        assertFalse(ad.isReady());
        assertFalse(ad.show(activity));
        idle();
        assertEquals("[ready, show, close]", events.toString());
        assertFalse(ad.isReady());

        // A new load makes the same ad ready again.
        ad.loadAd(activity, ZONE);
        idle();
        assertTrue(ad.isReady());
    }

    @Test
    public void videoReportsTheRewardAfterPlaybackCompletes() {
        AppLovinVideo video = new AppLovinVideo() {
            @Override
            protected void onInsReady(Object loaded) {
                events.add("ready");
            }

            @Override
            protected void onInsShow(Object shown) {
                events.add("show");
            }

            @Override
            protected void callbackInsRewarded() {
                events.add("reward");
            }

            @Override
            protected void onInsClose(boolean completed) {
                events.add("close " + completed);
            }
        };
        video.loadAd(activity, ZONE);
        idle();
        assertTrue(video.isReady());
        assertTrue(video.show(activity));
        assertFalse(video.show(activity));
        idle();
        // The reward comes between show and close, and close reports true for a completed
        // playback.
        assertEquals("[ready, show, reward, close true]", events.toString());
        assertFalse(video.isReady());

        // The hide that the SDK reports when destroy dismisses a showing video is not passed on.
        video.destroy(activity);
        // After destroy, a hide reported with null adds no close event.
        video.adHidden(null);
        assertEquals("[ready, show, reward, close true]", events.toString());
    }
}
