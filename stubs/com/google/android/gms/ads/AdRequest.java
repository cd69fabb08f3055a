/*
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads, not served here): a request carries
 * nothing, since the stand-in ads ask no server.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error given to onAdFailedToLoad for a request with no ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
