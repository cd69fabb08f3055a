/*
 * Static ids and keys for several ad slots and networks, two fixed zone id groups, and setters for
 * remote-config values, each bound to one fixed key name. No setter parses or checks its string,
 * so a percent, priority, count or interval is stored exactly as the caller formats it and must be
 * parsed by whoever reads it back.
 */
package com.bramerel.editor.ad;

import android.content.Context;

/**
 * Placeholder ids and keys. The setters store remote config values as strings through
 * ConfigStore.saveConfig.
 */
public class AdsConfig {
    /**
     * Package-private so other classes in this package can use the same group name.
     */
    static String configGroup = "AdsControl";

    public static String backAdUnitId = "YOUR_BACK_AD_UNIT_ID";
    public static String enterAdUnitId = "YOUR_ENTER_AD_UNIT_ID";
    public static String exitAdUnitId = "YOUR_EXIT_AD_UNIT_ID";
    public static String splashAdUnitId = "YOUR_SPLASH_AD_UNIT_ID";
    public static String resultAdUnitId = "YOUR_RESULT_AD_UNIT_ID";

    public static String appKeyA = "YOUR_APP_KEY_A";
    public static String appKeyB = "YOUR_APP_KEY_B";

    public static String mbAdUnitIdA = "YOUR_MB_AD_UNIT_ID_A";
    public static String mbAdUnitIdB = "YOUR_MB_AD_UNIT_ID_B";
    public static String mbAdUnitIdC = "YOUR_MB_AD_UNIT_ID_C";

    public static String nativeAdUnitIdA = "YOUR_NATIVE_AD_UNIT_ID_A";
    public static String nativeAdUnitIdB = "YOUR_NATIVE_AD_UNIT_ID_B";
    public static String nativeAdUnitIdC = "YOUR_NATIVE_AD_UNIT_ID_C";

    public static String secretKey = "YOUR_SECRET_KEY";

    public static String placementIdA = "YOUR_PLACEMENT_ID_A";
    public static String placementIdB = "YOUR_PLACEMENT_ID_B";
    public static String placementIdC = "YOUR_PLACEMENT_ID_C";

    public static String siteId = "YOUR_SITE_ID";

    public static String zoneIdA = "YOUR_ZONE_ID_A";
    public static String zoneIdB = "YOUR_ZONE_ID_B";
    public static String zoneIdC = "YOUR_ZONE_ID_C";

    public static String zoneIdD = "YOUR_ZONE_ID_D";
    public static String zoneIdE = "YOUR_ZONE_ID_E";
    public static String zoneIdF = "YOUR_ZONE_ID_F";

    /**
     * The arrays copy the zone id values at class initialisation: reassigning zoneIdA later leaves
     * zoneIdGroupA[0] unchanged, and the final arrays still allow their elements to be replaced.
     */
    public static final String[] zoneIdGroupA = new String[] {zoneIdA, zoneIdB, zoneIdC};
    public static final String[] zoneIdGroupB = new String[] {zoneIdD, zoneIdE, zoneIdF};




    /**
     * Package-private key names for back and enter ad counts; no setter in this class writes them.
     */
    static String backAdCountKey = "back_adcount";
    static String enterAdCountKey = "enter_adcount";


    public static void setBackPercent(Context context, String percent){
        // These values are stored under the group configGroup ("AdsControl").
        ConfigStore.saveConfig(context,configGroup, "back_percent", percent);
    }

    public static void setBackPriority(Context context, String priority){
        ConfigStore.saveConfig(context,configGroup, "back_priority", priority);
    }

    /**
     * back_maxcount takes a count as a string, e.g. "3"; nothing here checks that it is numeric.
     */
    public static void setBackMaxCount(Context context, String maxCount){
        ConfigStore.saveConfig(context,configGroup, "back_maxcount", maxCount);
    }

    public static void setRateInterval(Context context, String interval){
        ConfigStore.saveConfig(context,configGroup, "rate_interval", interval);
    }

    public static void setRatePicsJoinGallery(Context context, String percent){
        // Unlike the other setters, this one is stored under "config_info", not configGroup.
        ConfigStore.saveConfig(context,"config_info", "rate_picsjoin_gallery", percent);
    }
}
