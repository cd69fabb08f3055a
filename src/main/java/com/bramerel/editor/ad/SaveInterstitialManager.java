package com.bramerel.editor.ad;

/**
 * Single shared interstitial, shown after an image is saved.
 */
public class SaveInterstitialManager extends MainInterstitialManager {

    private static SaveInterstitialManager instance;
    private SaveInterstitialManager(){}

    /**
     * Created on the first call. One instance exists per process.
     */
    public static SaveInterstitialManager getInstance(){
        if (instance == null){
            instance = new SaveInterstitialManager();
        }
        return instance;
    }

    @Override
    String getAdUnitId(){
        return AdsConfig.resultAdUnitId;
    }
}
