/*
 * Initializes the AppLovin SDK with the configured app key, then reports success. It keeps that
 * key in a static field so the interstitial and video adapters in this package can get the same
 * SDK instance through getAppKey. If getInstance returns null, the listener is never called.
 */
package com.norlanex.mdt.mobileads;

import android.app.Activity;

import com.norlanex.mdt.mediation.InitListener;
import com.norlanex.mdt.mediation.InitModel;
import com.norlanex.mdt.utils.AdLog;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Map;

public class AppLovinInit extends InitModel {
    private static String sAppKey ;
    @Override
    public void init(Activity activity, Map<String,Object> mediationSettings, InitListener initListener) {
        super.init(activity, mediationSettings, initListener);
        // Stored before the SDK call, so getAppKey returns this key even when getInstance yields
        // null; before init runs, getAppKey returns null.
        sAppKey = mAppKey;
        AppLovinSdk sdk = AppLovinSdk.getInstance(mAppKey, new AppLovinSdkSettings(activity.getApplicationContext()), activity.getApplicationContext());
        if (sdk == null) {
            return;
        }
        sdk.initializeSdk();
        initListener.onSuccess(mediation());
        AdLog.getSingleton().LogD("Adt-AppLovin","Applovin init success");

    }

    @Override
    public String mediation() {
        return "7";
    }

    static String getAppKey() {
        return sAppKey;
    }
}
