package org.ixrotor.swipe.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Invisible activity, in a task of its own, that stays alive behind the app as the activity
 * AdmobProvider loads its interstitials with.
 */
public class ToShowMopubActivity extends Activity {
    public static Activity instance;

    public static void start(Context context) {
        Intent intent = new Intent(context, ToShowMopubActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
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
