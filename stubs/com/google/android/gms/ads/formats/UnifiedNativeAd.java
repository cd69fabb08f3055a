/*
 * Stand-in for Google Mobile Ads' UnifiedNativeAd (play-services-ads, not served here): the assets of
 * a native ad. The stand-in AdLoader hands out a local placeholder ad of this type.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract NativeAd.Image getIcon();

    public abstract String getBody();

    public abstract List<NativeAd.Image> getImages();

    public abstract VideoController getVideoController();

    public abstract String getCallToAction();

    public abstract void destroy();

    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
