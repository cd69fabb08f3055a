/*
 * Stand-in for the mediation SDK's InterstitialAd (not in the tree, and not served by Maven
 * Central): it asks no server. A load answers on the main thread: it fails before AdtAds.init has
 * given the SDK its context or for an empty placement id, and is otherwise ready with a local
 * placeholder ad; showAd() opens that ad and closes it again on the main thread. Nothing is drawn
 * and nobody clicks.
 */
package com.norlanex.mdt.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norlanex.mdt.adt.AdtUtil;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final InterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public InterstitialAd(Activity activity, String placementId, InterstitialAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (AdtUtil.getContext() == null) {
                    listener.onAdFailed("sdk not initialized");
                } else if (TextUtils.isEmpty(placementId)) {
                    listener.onAdFailed("empty placement id");
                } else {
                    ready = true;
                    listener.onAdReady();
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** A ready ad shows once; otherwise nothing happens. */
    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onAdClosed();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }
}
