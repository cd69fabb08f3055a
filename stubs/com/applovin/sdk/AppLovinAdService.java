/*
 * Stand-in for the AppLovin SDK (AppLovinAdService), which Maven Central does not serve; part of a plain
 * stand-in without network (see AppLovinSdk).
 */
package com.applovin.sdk;

public interface AppLovinAdService {

    void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener);
}
