package com.bramerel.libcommon.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Device classes that pick output and decode sizes.
 */
public final class DeviceUtils {

    private DeviceUtils() {}

    /**
     * True when the system says memory is low; such devices save at 720 px instead of 1080 px.
     */
    public static boolean isLowEndDevice(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }

    /**
     * True when the screen's shorter side has fewer than 720 pixels.
     */
    public static boolean isSmallScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels) < 720;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
