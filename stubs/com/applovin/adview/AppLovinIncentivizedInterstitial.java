/*
 * Stand-in for the AppLovin SDK (AppLovinIncentivizedInterstitial), which Maven Central does not
 * serve; part of a plain stand-in without network (see com.applovin.sdk.AppLovinSdk). A preload
 * gets a placeholder video ad on the main thread; a show uses it up and reports display, playback
 * watched to the end and hide on the main thread.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.PlaceholderAd;

public class AppLovinIncentivizedInterstitial {

    private final String zoneId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId);
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void preload(final AppLovinAdLoadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ad = new PlaceholderAd(zoneId, true);
                listener.adReceived(ad);
            }
        });
    }

    /**
     * Does nothing when no ad is loaded.
     */
    public void show(Context context, AppLovinAdRewardListener rewardListener,
            final AppLovinAdVideoPlaybackListener playbackListener,
            final AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayListener.adDisplayed(shown);
                playbackListener.videoPlaybackBegan(shown);
                playbackListener.videoPlaybackEnded(shown, 100, true);
                displayListener.adHidden(shown);
            }
        });
    }

    /**
     * Drops the loaded ad and whatever a show has not yet reported.
     */
    public void dismiss() {
        ad = null;
        handler.removeCallbacksAndMessages(null);
    }
}
