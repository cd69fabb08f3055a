/*
 * Stand-in for the Frecorp SDK's InterstitialAd, which Maven Central does not serve: only the
 * members FrecorpProvider calls, and no network. A load answers on the main thread, with a failure
 * for an empty placement id and otherwise a local placeholder ad; show() opens that ad and closes
 * it again on the main thread. Nothing is drawn and nobody clicks.
 */
package com.frecorp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {
    /** The code given to onAdLoadFail for a load with no placement id. */
    public static final int ERROR_NO_PLACEMENT = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null) {
                        listener.onAdLoadFail(ERROR_NO_PLACEMENT);
                    }
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /** A loaded ad shows once; otherwise nothing happens. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }
}
