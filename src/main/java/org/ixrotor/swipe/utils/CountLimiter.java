package org.ixrotor.swipe.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts events per key in the preferences file "swipe_count" against a maximum stored there under
 * the key plus "_max". With no maximum there is no limit.
 */
public class CountLimiter {
    public static final String PREFS = "swipe_count";

    public static void recordCount(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    public static boolean isLimitReached(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        int max = prefs.getInt(key + "_max", -1);
        return max >= 0 && prefs.getInt(key, 0) >= max;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
