/*
 * Stand-in for the AppLovin SDK (AppLovinAd), which Maven Central does not serve; part of a plain
 * stand-in without network (see AppLovinSdk).
 */
package com.applovin.sdk;

public interface AppLovinAd {

    String getZoneId();

    boolean isVideoAd();
}
