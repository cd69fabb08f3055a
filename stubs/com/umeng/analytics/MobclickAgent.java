/*
 * Stand-in for Umeng's analytics agent (com.umeng.analytics.MobclickAgent), which is not served
 * whole here. It sends nothing: the session start and end of each screen are only logged under the
 * tag "MobclickAgent".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getName());
    }
}
