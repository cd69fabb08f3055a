/*
 * Loads and shows an AppLovin interstitial for the zone named by mInstancesKey, and is its own
 * load, display and click listener. loadAd clears the previous ad and requests the next one, and
 * adReceived stores it. show renders it through a dialog that is reused across loads, and adHidden
 * clears it again, so another loadAd is needed before the next show. After destroy, every callback
 * returns early.
 */
package com.norlanex.mdt.mobileads;

import android.app.Activity;
import android.text.TextUtils;

import com.norlanex.mdt.mediation.CustomInterstitialEvent;
import com.norlanex.mdt.utils.AdLog;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Map;

public class AppLovinInterstitial extends CustomInterstitialEvent implements AppLovinAdClickListener,AppLovinAdDisplayListener,AppLovinAdLoadListener {
    private AppLovinInterstitialAdDialog interstitialAd;
    private AppLovinAd currentAd;
    private boolean isShowed;
    @Override
    public int getMediation() {
        return 7;
    }

    @Override
    public boolean isReady() {
        // Ready needs a received ad, a created dialog and no show in progress; isShowed is cleared
        // only in adHidden, so a second show before the ad closes returns false.
        return currentAd != null && interstitialAd != null && !isShowed;
    }

    @Override
    public boolean show(Activity activity) {
        if (isReady()) {
            interstitialAd.showAndRender(currentAd);
            isShowed = true;
            return true;
        } else {
            AdLog.getSingleton().LogD("Adt-AppLovin", "AppLovin can't show before it is ready");
            return false;
        }
    }

    @Override
    public void loadAd(Activity activity, Map<String, String> config) {
        super.loadAd(activity,config);
        currentAd = null;
        isShowed = false;
        // Uses the key stored by AppLovinInit.init, which is null until that init has run.
        AppLovinSdk sdk = AppLovinSdk.getInstance(AppLovinInit.getAppKey(), new AppLovinSdkSettings(activity),  activity);
        if (sdk == null) {
            onInsError("init apploving error");
            return;
        }
        final AppLovinAdService adService = sdk.getAdService();
        adService.loadNextAdForZoneId(mInstancesKey, this);
        // The dialog and its listeners are set up on the first load only and kept for later loads;
        // only destroy drops it.
        if (interstitialAd == null) {
            interstitialAd = AppLovinInterstitialAd.create(sdk, activity);
            interstitialAd.setAdClickListener(this);
            interstitialAd.setAdDisplayListener(this);
        }
    }

    @Override
    public void destroy(Activity activity) {
        interstitialAd = null;
        currentAd = null;
        isDestroyed = true;
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        if (isDestroyed) {
            return;
        }

        // An ad whose zone differs from this instance's key counts as a load failure, not as a
        // ready ad.
        if (appLovinAd != null && TextUtils.equals(mInstancesKey, appLovinAd.getZoneId())) {
            AdLog.getSingleton().LogD("Adt-AppLovin", "AppLovin interstitial ad Loaded");
            currentAd = appLovinAd;
            onInsReady(appLovinAd);
        } else {
            onInsError("load ad failed");
        }
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        if (isDestroyed) {
            return;
        }
        onInsError("load ad failed");
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        if (isDestroyed) {
            return;
        }
        onInsShow(appLovinAd);
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        if (isDestroyed) {
            return;
        }
        // Close is always reported as true for interstitials; clearing currentAd makes isReady
        // false until the next load completes.
        onInsClose(true);
        isShowed = false;
        currentAd = null;
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        if (isDestroyed) {
            return;
        }
        onInsClicked();
    }

}
