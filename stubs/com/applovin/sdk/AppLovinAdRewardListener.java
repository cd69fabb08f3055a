/*
 * Stand-in for the AppLovin SDK (AppLovinAdRewardListener), which Maven Central does not serve; part of a plain
 * stand-in without network (see AppLovinSdk).
 */
package com.applovin.sdk;

public interface AppLovinAdRewardListener {
}
