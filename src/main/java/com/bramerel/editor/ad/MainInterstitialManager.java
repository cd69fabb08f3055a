package com.bramerel.editor.ad;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Single shared interstitial, shown when a picker opens an editor. SaveInterstitialManager is the
 * same with its own ad unit.
 */
public class MainInterstitialManager {

    private static MainInterstitialManager instance;
    private boolean adClosed = true;
    private InterstitialAd interstitialAd;
    MainInterstitialManager(){}

    String getAdUnitId(){
        return AdsConfig.enterAdUnitId;
    }

    /**
     * Created on the first call. One instance exists per process.
     */
    public static MainInterstitialManager getInstance(){
        if (instance == null){
            instance = new MainInterstitialManager();
        }
        return instance;
    }

    public void loadAd(Context context){
        // A loaded ad that has not been closed yet is kept.
        if (!adClosed && interstitialAd != null && interstitialAd.isLoaded()){
            return;
        }

        adClosed = false;
        // The application context keeps the ad from holding the activity.
        interstitialAd = new InterstitialAd(context.getApplicationContext());
        interstitialAd.setAdUnitId(getAdUnitId());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A closed ad lets the next call load a fresh one.
                adClosed = true;
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showAd(){
        // Does nothing until an ad has loaded.
        if (interstitialAd != null && interstitialAd.isLoaded()){
            interstitialAd.show();
        }
    }
}
