/*
 * Stand-in for the AppLovin SDK (AppLovinAdLoadListener), which Maven Central does not serve; part of a plain
 * stand-in without network (see AppLovinSdk).
 */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
