/*
 * Stand-in for the mediation SDK's InterstitialAdListener (not in the tree); part of a plain
 * stand-in without network (see InterstitialAd).
 */
package com.norlanex.mdt.interstitial;

public interface InterstitialAdListener {

    void onAdReady();

    void onAdFailed(String error);

    void onAdClicked();

    void onAdClosed();
}
