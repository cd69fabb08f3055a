package com.bramerel.editor.ad;

/**
 * An ad whose load is reported to StatusCallbacks.
 */
public interface ListenableAd {

    interface StatusCallbacks {

        void onAdLoaded(ListenableAd ad);

        default void onAdFailed(ListenableAd ad) {}

        default void onAdClosed(ListenableAd ad) {}
    }
}
