/*
 * Stand-in for the AppLovin SDK (AppLovinSdkSettings), which Maven Central does not serve; part of a plain
 * stand-in without network (see AppLovinSdk).
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {

    public AppLovinSdkSettings() {
    }

    public AppLovinSdkSettings(Context context) {
    }
}
