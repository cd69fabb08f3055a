package org.ixrotor.swipe.ads;

/**
 * Event names logged by the interstitial providers: a network prefix joined with a step suffix,
 * and the steps counted over all networks.
 */
public class AdKeys {
    public static final String adEventsAdmobInt = "intad_part_admob";
    public static final String adEventsAdtimingis = "intad_part_adtiming_is";
    public static final String adEventsFrecorpInt = "intad_part_frecorp";

    public static final String requestSuffix = "_request";
    public static final String loadedSuffix = "_loaded";
    public static final String failedSuffix = "_failed";
    public static final String openedSuffix = "_opened";
    public static final String toshowSuffix = "_toshow";

    public static final String adRequest = "ad_request";
    public static final String adLoaded = "ad_loaded";
    public static final String adFailed = "ad_failed";
    public static final String adShow = "ad_show";
    public static final String adToshow = "ad_toshow";

    public static final String admobIntSuffix = "_admob_int";
    public static final String adtimingIntIsSuffix = "_adtiming_is";

    public static final String adAdmobIsforeground = "admob_isforeground";
    public static final String adAdmobIsnotforeground = "admob_isnotforeground";
    public static final String adAdmobIsnotfgreason = "admob_isnotfg_reason";
    public static final String adAdtimingIsforeground = "adtiming_isforeground";
    public static final String adAdtimingIsnotforeground = "adtiming_isnotforeground";
    public static final String adAdtimingIsnotfgreason = "adtiming_isnotfg_reason";
}
