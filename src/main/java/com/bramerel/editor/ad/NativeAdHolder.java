/*
 * Cache entry pairing a UnifiedNativeAd with when it was loaded and whether a view has already
 * taken it; NativeAdView reuses an entry only while it is under 30 minutes old and unconsumed.
 */
package com.bramerel.editor.ad;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Date;

public class NativeAdHolder {
    private UnifiedNativeAd nativeAd;
    /**
     * Null until set; NativeAdView calls getTime() on it for any cached holder with an ad, so such
     * a holder needs a load time.
     */
    Date loadTime = null;
    boolean consumed = false;

    public UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public Date getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(Date loadTime) {
        this.loadTime = loadTime;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }
}
