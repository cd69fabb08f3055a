/*
 * Static ad unit ids read by InterstitialAdManager and ShareActivity.
 */
package com.bramerel.editor.ad;

public class AdUnitIds {
    public static boolean useTestAds;

    public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String nativeAdUnitId = "YOUR_NATIVE_AD_UNIT_ID";
    public static String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
    public static String shareNativeAdUnitId = "YOUR_SHARE_NATIVE_AD_UNIT_ID";

    static {
        // This block runs once, when the class is first initialised, and reads useTestAds then;
        // setting useTestAds afterwards leaves the four ids unchanged.
        if (useTestAds){
            interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";
            nativeAdUnitId = "ca-app-pub-3940256099942544/1033173712";
            bannerAdUnitId = "ca-app-pub-3940256099942544/1033173712";
            shareNativeAdUnitId = "ca-app-pub-3940256099942544/2247696110";
        }
    }
}
