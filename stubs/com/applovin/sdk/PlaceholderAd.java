/*
 * Part of the AppLovin stand-in (see AppLovinSdk), not of the real SDK: the local ad that a load
 * answers with.
 */
package com.applovin.sdk;

public class PlaceholderAd implements AppLovinAd {

    private final String zoneId;
    private final boolean video;

    public PlaceholderAd(String zoneId, boolean video) {
        this.zoneId = zoneId;
        this.video = video;
    }

    @Override
    public String getZoneId() {
        return zoneId;
    }

    @Override
    public boolean isVideoAd() {
        return video;
    }
}
