/*
 * Loads and shows an AppLovin rewarded video for the zone in mInstancesKey, and is its own load,
 * playback, display and click listener. One incentivized interstitial object is created on the
 * first load and preloaded again on later loads. Playback start reports the show, and a fully
 * watched end reports the reward. adHidden then reports the close with that watched flag. After
 * destroy, every callback returns early.
 */
package com.norlanex.mdt.mobileads;

import android.app.Activity;

import com.norlanex.mdt.mediation.CustomVideoEvent;
import com.norlanex.mdt.utils.AdLog;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Map;

public class AppLovinVideo extends CustomVideoEvent implements AppLovinAdClickListener,
    AppLovinAdDisplayListener, AppLovinAdLoadListener, AppLovinAdVideoPlaybackListener {
    private AppLovinIncentivizedInterstitial interstitialAd;
    private boolean isShowed;
    private boolean isFullyWatched;

    @Override
    public int getMediation() {
        return 7;
    }

    @Override
    public boolean isReady() {
        // Readiness asks the AppLovin object itself whether an ad is loaded, instead of keeping a
        // reference to the received ad.
        return interstitialAd != null && interstitialAd.isAdReadyToDisplay() && !isShowed;
    }

    @Override
    public boolean show(Activity activity) {
        if (isReady()) {
            // The null argument means no reward listener is passed, so the reward depends only on
            // the fullyWatched flag in videoPlaybackEnded.
            interstitialAd.show(activity, null, this, this, this);
            isShowed = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void loadAd(Activity activity, Map<String, String> config) {
        super.loadAd(activity,config);
        isShowed = false;
        isFullyWatched = false;
        if (interstitialAd != null) {
            // If the kept object still holds an unshown ad, ready is reported at once with the
            // object itself, and no new preload is made.
            if (interstitialAd.isAdReadyToDisplay()) {
                onInsReady(interstitialAd);
            } else {
                interstitialAd.preload(this);
            }
        } else {
            AppLovinSdk sdk = AppLovinSdk.getInstance(AppLovinInit.getAppKey(), new AppLovinSdkSettings(), activity);
            if (sdk == null) {
                onInsError("init applovin error");
                return;
            }
            interstitialAd = AppLovinIncentivizedInterstitial.create(mInstancesKey, sdk);
            interstitialAd.preload(this);
        }

    }

    @Override
    public void destroy(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.dismiss();
            interstitialAd = null;
        }
        isDestroyed = true;
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        if (isDestroyed) {
            return;
        }
        if (appLovinAd != null && appLovinAd.isVideoAd()) {
            AdLog.getSingleton().LogD("Adt-AppLovin", "AppLovin Video ad Loaded");
            onInsReady(appLovinAd);
        } else {
            onInsError("load ad failed");
        }
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // Logged before the destroyed check, so failures are logged even after destroy.
        AdLog.getSingleton().LogD("Adt-AppLovin", "AppLovin-failed to load with error code " + errorCode);
        if (isDestroyed) {
            return;
        }
        onInsError("load ad failed: " + errorCode);
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
        if (isDestroyed) {
            return;
        }
        onInsShow(appLovinAd);
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
        if (isDestroyed) {
            return;
        }
        // Saved so adHidden can pass it to onInsClose; isShowed is cleared here, when playback
        // ends, not when the ad closes.
        isFullyWatched = fullyWatched;
        if (isFullyWatched) {
            callbackInsRewarded();
        }
        isShowed = false;
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        if (isDestroyed) {
            return;
        }
        onInsClose(isFullyWatched);
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        if (isDestroyed) {
            return;
        }
        onInsClicked();
    }

    /**
     * Left empty because the show is already reported from videoPlaybackBegan.
     */
    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
    }
}
