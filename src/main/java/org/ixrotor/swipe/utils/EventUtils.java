package org.ixrotor.swipe.utils;

import android.content.Context;

import org.ixrotor.swipe.adconfig.AdGroupTable;

/**
 * The module's ad events, written to the log under the tag "AdEvent".
 */
public class EventUtils {
    private static final String TAG = "AdEvent";

    public static void logEvent(Context context, String event) {
        Logger.debug(TAG, event);
    }

    /**
     * Adds the level's group and level numbers; level is null for providers built from an ad unit
     * id alone.
     */
    public static void logEventWithIds(Context context, AdGroupTable.AdLevel level, String event) {
        if (level == null) {
            Logger.debug(TAG, event);
        } else {
            Logger.debug(TAG, event + " group" + level.getGroup() + " level" + level.getLevel());
        }
    }

    public static void logEventWithValue(Context context, String event, String value) {
        Logger.debug(TAG, event + ": " + value);
    }

    public static void logEventWithLabel(Context context, String event, String label) {
        Logger.debug(TAG, event + " [" + label + "]");
    }
}
