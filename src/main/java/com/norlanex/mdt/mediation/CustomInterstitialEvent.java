package com.norlanex.mdt.mediation;

/**
 * An interstitial ad of a mediated network.
 */
public abstract class CustomInterstitialEvent extends CustomAdEvent {
}
