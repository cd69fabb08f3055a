/*
 * Checks the native ad view end to end. It loads an ad for its unit and reports to its listener
 * once the main looper runs. It binds the headline, body and call to action into the layout. It
 * hands a loaded ad to the next view of the same unit once. Calls records the callbacks in order
 * so a whole sequence can be compared as one string.
 */
package com.bramerel.editor.ad;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bramerel.collagedemo.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeAdViewTest {

    /** Records every callback, by name. */
    static class Calls implements ListenableAd.StatusCallbacks {
        /**
         * Kept in order, so toString gives "[loaded]" after one successful load.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onAdLoaded(ListenableAd ad) {
            calls.add("loaded");
        }

        @Override
        public void onAdFailed(ListenableAd ad) {
            calls.add("failed");
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void bindsALoadedAdThenReusesItFromTheCache() {
        Context context = RuntimeEnvironment.getApplication();
        // A unit no other test loads, so the cache starts empty for it.
        String unit = "share-native-" + System.nanoTime();
        NativeAdView first = new NativeAdView(context, unit, R.layout.view_admob_share_native);
        Calls firstCalls = new Calls();
        first.setNativeAdListener(firstCalls);
        first.loadAd();
        // Nothing is reported before idle: the load answers on a later main-looper task.
        assertTrue(firstCalls.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[loaded]", firstCalls.calls.toString());
        UnifiedNativeAd ad = first.getAd();
        assertNotNull(ad);
        assertEquals(ad.getHeadline(), text(first, R.id.card_name));
        assertEquals(ad.getBody(), text(first, R.id.card__des));
        assertEquals(ad.getCallToAction(), text(first, R.id.card_btn));
        // The ad's image takes the media view's place.
        assertEquals(View.VISIBLE, first.findViewById(R.id.card_image).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.ad_media).getVisibility());

        // A second view of the same unit gets the cached ad at once, with no new load.
        NativeAdView second = new NativeAdView(context, unit, R.layout.view_admob_share_native);
        Calls secondCalls = new Calls();
        second.setNativeAdListener(secondCalls);
        second.loadAd();
        // The cached ad arrives synchronously, with no idle before this check.
        assertEquals("[loaded]", secondCalls.calls.toString());
        assertSame(ad, second.getAd());
        assertEquals(ad.getHeadline(), text(second, R.id.card_name));

        // Only once: a third view loads an ad of its own.
        NativeAdView third = new NativeAdView(context, unit, R.layout.view_admob_share_native);
        third.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(third.getAd());
        // The cache served the first ad only once, so the third view holds a different ad.
        assertNotSame(ad, third.getAd());
    }

    @Test
    public void reportsAFailedLoad() {
        // This unit's load is expected to fail: the listener hears only "failed" and the name text
        // stays unbound.
        NativeAdView view = new NativeAdView(RuntimeEnvironment.getApplication(), "",
                R.layout.view_admob_share_native);
        Calls calls = new Calls();
        view.setNativeAdListener(calls);
        view.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed]", calls.calls.toString());
        assertEquals("", text(view, R.id.card_name));
    }
}
