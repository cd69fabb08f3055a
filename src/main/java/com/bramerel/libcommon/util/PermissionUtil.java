/*
 * Checks, requests and judges runtime permissions through the support library: hasPermissions is
 * asked before a request, requestPermissions starts one, and allGranted reads the result arrays
 * the activity receives afterwards.
 */
package com.bramerel.libcommon.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks and requests.
 */
public final class PermissionUtil {

    private PermissionUtil() {}

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array passes the loop and gives
        // true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * True only when there is at least one result and every result is a grant.
     */
    public static boolean allGranted(String[] permissions, int[] grantResults) {
        // An empty array, which the platform sends when the request was interrupted, counts as
        // refused.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
