/*
 * Stand-in for the AppLovin SDK (AppLovinAdDisplayListener), which Maven Central does not serve; part of a plain
 * stand-in without network (see AppLovinSdk).
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
