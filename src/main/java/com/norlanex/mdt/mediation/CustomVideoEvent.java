package com.norlanex.mdt.mediation;

/**
 * A rewarded video of a mediated network, which also reports the reward.
 */
public abstract class CustomVideoEvent extends CustomAdEvent {

    protected void callbackInsRewarded() {
        log("rewarded");
    }
}
