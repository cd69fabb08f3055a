/*
 * Stand-in for the mediation SDK's entry point AdtAds (not in the tree, and not served by Maven
 * Central): it asks no server. init answers on the main thread, with an error for an empty app
 * key and otherwise success, once it has given the SDK's core its context (AdtCore.initialize).
 */
package com.norlanex.mdt;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norlanex.mdt.adt.AdtCore;

public final class AdtAds {

    public static void init(Activity activity, final String appKey, final Callback callback) {
        if (!TextUtils.isEmpty(appKey)) {
            AdtCore.initialize(activity);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appKey)) {
                    callback.onError("empty app key");
                } else {
                    callback.onSuccess();
                }
            }
        });
    }
}
