package org.ixrotor.swipe.utils;

import android.app.Activity;
import android.os.Bundle;

import org.ixrotor.swipe.ads.interstitial.AdtimingLauncher;

/**
 * Invisible activity, started by AdtimingLauncher in a task of its own, that starts the Adtiming SDK
 * and stays alive behind the app as the activity its interstitials load with.
 */
public class ToLoadAdtimingActivity extends Activity {
    public static Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        AdtimingLauncher.init(this);
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
