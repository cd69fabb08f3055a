package org.ixrotor.swipe.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.ixrotor.swipe.ads.interstitial.AdtimingProvider;

/**
 * Invisible activity that has the provider waiting to show display its ad, then finishes.
 */
public class ToShowAdtimingActivity extends Activity {
    /** Set by AdtimingProvider.show before it starts this activity; taken once. */
    public static AdtimingProvider provider;

    public static void start(Context context) {
        Intent intent = new Intent(context, ToShowAdtimingActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdtimingProvider waiting = provider;
        provider = null;
        if (waiting != null) {
            waiting.displayAd();
        }
        finish();
    }
}
