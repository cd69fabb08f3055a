package com.bramerel.libcommon.util;

import android.content.Context;

/**
 * dp to px and the screen size in px. dp2px, dip2px and dpToPx are the same conversion.
 */
public final class DensityUtil {

    private DensityUtil() {}

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
