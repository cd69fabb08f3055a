/*
 * Stand-in for the AppLovin SDK (AppLovinInterstitialAd), which Maven Central does not serve;
 * part of a plain stand-in without network (see com.applovin.sdk.AppLovinSdk). Its dialog draws
 * nothing: a show reports display, then hide, on the main thread.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener displayListener;

            @Override
            public void showAndRender(final AppLovinAd ad) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (displayListener != null) {
                            displayListener.adDisplayed(ad);
                            displayListener.adHidden(ad);
                        }
                    }
                });
            }

            @Override
            public void setAdClickListener(AppLovinAdClickListener listener) {
                // Nobody clicks the placeholder, so this listener is never called.
            }

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                displayListener = listener;
            }
        };
    }
}
