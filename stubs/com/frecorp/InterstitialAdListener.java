/*
 * Stand-in for the Frecorp SDK's InterstitialAdListener, which Maven Central does not serve; part
 * of a plain stand-in without network (see InterstitialAd).
 */
package com.frecorp;

public interface InterstitialAdListener {

    void onAdClick();

    void onAdClosed();

    void onAdLoaded();

    void onAdLoadFail(int errorCode);
}
