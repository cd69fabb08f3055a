/*
 * Stand-in for Google Mobile Ads' VideoController (play-services-ads, not served here): the
 * controller of an ad that has no video.
 */
package com.google.android.gms.ads;

public class VideoController {

    public boolean hasVideoContent() {
        return false;
    }
}
