package org.ixrotor.swipe.utils;

import android.os.Build;

public class AdUtil {

    /**
     * A network switch is on only when its value is "1"; "0", "" and "null" are off.
     */
    public static boolean isSwitchOn(String value) {
        return "1".equals(value);
    }

    /**
     * With getLabelSuffix, the label of the foreground events: the device model and the Android
     * version, which the foreground check depends on.
     */
    public static String getLabelPrefix() {
        return Build.MODEL + "_";
    }

    public static String getLabelSuffix() {
        return "api" + Build.VERSION.SDK_INT;
    }
}
