/*
 * Stand-in for the AppLovin SDK (AppLovinInterstitialAdDialog), which Maven Central does not
 * serve; part of a plain stand-in without network (see com.applovin.sdk.AppLovinSdk).
 */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public interface AppLovinInterstitialAdDialog {

    void showAndRender(AppLovinAd ad);

    void setAdClickListener(AppLovinAdClickListener listener);

    void setAdDisplayListener(AppLovinAdDisplayListener listener);
}
