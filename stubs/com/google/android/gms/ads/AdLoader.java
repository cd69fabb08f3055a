/*
 * Stand-in for Google Mobile Ads' AdLoader (play-services-ads, not served here), for unified native
 * ads. It asks no server: a load answers on the main thread, with a failure for an empty ad unit id
 * and otherwise a local placeholder ad (a headline, a body naming the ad unit, a call to action, and
 * a solid colour for the icon and the image).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Collections;
import java.util.List;

/**
 * Asks no server, unlike the real AdLoader, which requests ads over the network: loadAd ignores
 * the request and posts to the main thread, sending an empty ad unit id to onAdFailedToLoad and
 * otherwise handing a local placeholder native ad to the unified-native listener.
 */
public class AdLoader {
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        loadedListener = builder.loadedListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                } else if (loadedListener != null) {
                    loadedListener.onUnifiedNativeAdLoaded(new PlaceholderAd(adUnitId));
                }
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            loadedListener = listener;
            return this;
        }

        /**
         * The options are dropped here, while the real builder applies them to the ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    private static class PlaceholderAd extends UnifiedNativeAd {
        private final String adUnitId;

        PlaceholderAd(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public String getHeadline() {
            return "Placeholder ad";
        }

        @Override
        public NativeAd.Image getIcon() {
            return new ColorImage(Color.rgb(66, 133, 244));
        }

        @Override
        public String getBody() {
            return "Ad unit " + adUnitId;
        }

        @Override
        public List<NativeAd.Image> getImages() {
            return Collections.<NativeAd.Image>singletonList(new ColorImage(Color.rgb(251, 188, 5)));
        }

        @Override
        public VideoController getVideoController() {
            return new VideoController();
        }

        @Override
        public String getCallToAction() {
            return "Open";
        }

        @Override
        public void destroy() {
        }
    }

    private static class ColorImage extends NativeAd.Image {
        private final int color;

        ColorImage(int color) {
            this.color = color;
        }

        @Override
        public Drawable getDrawable() {
            return new ColorDrawable(color);
        }
    }
}
