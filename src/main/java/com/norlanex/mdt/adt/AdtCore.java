package com.norlanex.mdt.adt;

import android.app.Activity;

/**
 * Starts the SDK's core: keeps the application context that its helpers use.
 */
public final class AdtCore {

    public static void initialize(Activity activity) {
        AdtUtil.setContext(activity);
    }
}
