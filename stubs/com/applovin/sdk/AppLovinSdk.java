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

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {

    private static final Map<String, AppLovinSdk> INSTANCES = new HashMap<String, AppLovinSdk>();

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
     * One SDK for each key; the key may be null.
     */
    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = INSTANCES.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk();
            INSTANCES.put(sdkKey, sdk);
        }
        return sdk;
    }

    public void initializeSdk() {
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
