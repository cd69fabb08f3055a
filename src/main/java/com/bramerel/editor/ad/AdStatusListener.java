package com.bramerel.editor.ad;

/**
 * An ad whose load is reported to StatusCallbacks.
 */
public interface AdStatusListener {

    interface StatusCallbacks {

        void onAdLoaded(AdStatusListener ad);

        default void onAdFailed(AdStatusListener ad) {}

        default void onAdClosed(AdStatusListener ad) {}
    }
}
