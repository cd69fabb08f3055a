/*
 * Stand-in for the AppLovin SDK (AppLovinAdClickListener), which Maven Central does not serve; part of a plain
 * stand-in without network (see AppLovinSdk).
 */
package com.applovin.sdk;

public interface AppLovinAdClickListener {

    void adClicked(AppLovinAd ad);
}
