package com.norlanex.mdt.utils;

import android.util.Log;

public final class AdLog {

    private static final AdLog INSTANCE = new AdLog();

    public static AdLog getSingleton() {
        return INSTANCE;
    }

    public void LogD(String tag, String message) {
        Log.d(tag, message);
    }
}
