package com.norlanex.mdt.utils;

import android.util.Log;

public final class LogUtil {

    private static final String TAG = "Adt";

    public static void error(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
