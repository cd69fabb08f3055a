package org.ixrotor.swipe.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.ixrotor.swipe.ads.interstitial.AdmobProvider;

/**
 * Invisible activity that has the provider waiting to show display its ad, then finishes.
 */
public class ToShowAdmobActivity extends Activity {
    /** Set by AdmobProvider.show before it starts this activity; taken once. */
    public static AdmobProvider provider;

    public static void start(Context context) {
        Intent intent = new Intent(context, ToShowAdmobActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdmobProvider waiting = provider;
        provider = null;
        if (waiting != null) {
            waiting.displayAd();
        }
        finish();
    }
}
