/*
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads, not served here): the events of an
 * ad, each doing nothing unless overridden. The stand-in ads in this package call onAdLoaded,
 * onAdFailedToLoad, onAdOpened and onAdClosed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
