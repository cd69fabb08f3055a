/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk and com.applovin.adview), which Maven Central
 * does not serve: only the members the mediation adapters call, and no network. A load answers on
 * the main thread with a local placeholder ad for the zone; a show reports display and hide on the
 * main thread (and, for a rewarded video, its playback watched to the end) through the listeners.
 * Nothing is drawn and nobody clicks.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {

    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    private final AppLovinAdService adService = new AppLovinAdService() {
        @Override
        public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.adReceived(new PlaceholderAd(zoneId, false));
                }
            });
        }
    };

    /**
     * The stand-in keeps no state, so one SDK serves every key; the key may be null.
     */
    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return INSTANCE;
    }

    public void initializeSdk() {
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
