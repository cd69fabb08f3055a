package org.ixrotor.swipe.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.ixrotor.swipe.AppConfig;

import java.util.Random;

/**
 * Partial rollout of a network: each user draws a bucket 0-99 once, and is covered while the bucket
 * is below the network's percentage, stored in the preferences file "swipe_config" under the
 * network plus "_percent" (100, everyone, when absent).
 */
public class PartAdUtils {

    public static boolean isUserCovered(Context context, String network) {
        SharedPreferences prefs = context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE);
        int bucket = prefs.getInt("user_bucket", -1);
        if (bucket < 0) {
            bucket = new Random().nextInt(100);
            prefs.edit().putInt("user_bucket", bucket).apply();
        }
        return bucket < prefs.getInt(network + "_percent", 100);
    }
}
