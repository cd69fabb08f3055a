/*
 * Lazily created singleton that holds one AdMob interstitial, loaded when the editor opens and
 * shown when it is left by back. Loading happens only when PercentageChecker approves
 * "back_inter", and a loaded ad that hasn't been closed is kept; the close callback sets adClosed,
 * so the next call builds a fresh ad.
 */
package com.bramerel.editor.ad;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.editor.util.PercentageChecker;

public class InterstitialAdManager {

    private static InterstitialAdManager instance;
    private boolean adClosed = true;
    private InterstitialAd interstitialAd;
    private InterstitialAdManager(){}

    public static InterstitialAdManager getInstance(){
        if (instance == null){
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public void loadInterstitial(Context context){
        if (!PercentageChecker.checkPercentage("back_inter")){
            return;
        }
        // While an ad is still loading, a new InterstitialAd replaces it; only a loaded, unclosed
        // ad is kept.
        if (!adClosed && interstitialAd != null && interstitialAd.isLoaded()){
            return;
        }

        adClosed = false;
        // The application context keeps the ad from holding on to the calling activity.
        interstitialAd = new InterstitialAd(context.getApplicationContext());
        interstitialAd.setAdUnitId( AdUnitIds.interstitialAdUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                adClosed = true;
            }
        });
        interstitialAd.loadAd( new AdRequest.Builder().build());
    }

    public void showInterstitial(){
        if (interstitialAd != null && interstitialAd.isLoaded()){
            interstitialAd.show();
        }
    }
}
