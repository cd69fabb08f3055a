/*
 * Stand-in for Google Mobile Ads' VideoOptions (play-services-ads, not served here): the stand-in ads
 * have no video, so the options change nothing.
 */
package com.google.android.gms.ads;

public class VideoOptions {

    private VideoOptions() {
    }

    public static class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
