/*
 * Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads, not served here). It asks no
 * server: a load answers on the main thread, with a failure for an empty ad unit id and otherwise a
 * local placeholder ad; show() opens that ad and closes it again through the listener. Loads and
 * shows are logged under the tag "InterstitialAd".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final String unit = adUnitId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(unit)) {
                    Log.w(TAG, "no ad unit id");
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                Log.d(TAG, "loaded " + unit);
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An ad shows once; it closes on the main thread right after it opens. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.d(TAG, "shown " + adUnitId);
        listener.onAdOpened();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        });
    }
}
