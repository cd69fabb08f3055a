/*
 * Decides when to show the rate dialog and opens the store listing. showRateOnShare and
 * showRateOnHome parse the rate_control JSON from Firebase Remote Config, and only the one
 * matching rate_positon (1 for share, 2 for home) counts the entry, rolls against rate_rate and
 * calls tryShowRate. That shows RateDialog when the user has neither rated nor sent feedback,
 * fewer than two prompts were shown, and shouldShowRate accepts the entry count, all kept in the
 * super_collage_rate preferences.
 */
package com.bramerel.editor.rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Random;

import org.json.JSONObject;

public class RateManager {

    /**
     * Static and not persisted; overwritten from rate_again_times whenever either show method
     * parses the config, and used by shouldShowRate as the gap between prompts.
     */
    public static int againTimes = 1;

    public static void openStore(Context context) {

        try {
            // Without an app for the market: URI, startActivity throws ActivityNotFoundException,
            // answered with a toast.
            Intent playStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            context.startActivity(playStore);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No Play Store installed on device", Toast.LENGTH_SHORT).show();
        }

    }


    public static void incrementEnterCount(Context context) {
        int count = PrefsUtil.getInt(context, "super_collage_rate", "super_collage_key_enter_count");
        if (count == -1) {
            count = 0;
        }
        count += 1;
        PrefsUtil.saveInt(context, "super_collage_rate", "super_collage_key_enter_count", count);

    }

    private static void tryShowRate(Activity activity, int showType) {
        int count = PrefsUtil.getInt(activity, "super_collage_rate", "super_collage_key_enter_count");
        boolean feedback = PrefsUtil.getBoolean(activity, "super_collage_rate", "super_collage_key_feedback");
        boolean rate = PrefsUtil.getBoolean(activity, "super_collage_rate", "super_collage_key_rate");
        int showCount = PrefsUtil.getInt(activity, "super_collage_rate", "super_collage_key_rate_page_show_count");
        if (showCount == -1) {
            showCount = 0;
        }

        // RateDialog sets the rate or feedback flag when its button is used, after which nothing
        // is shown here.
        if (!feedback && !rate
                && shouldShowRate(count, showType, RateManager.againTimes) && showCount < 2) {
            showRateDialog(activity);
            // Counted even when showRateDialog returns early for a finishing or destroyed
            // activity.
            showCount++;
            PrefsUtil.saveInt(activity, "super_collage_rate", "super_collage_key_rate_page_show_count", showCount);
        }

    }

    public static void showRateOnShare(Activity activity) {
        String rate = FirebaseRemoteConfig.getInstance().getString("rate_control");
        Log.d("RateManager", "rateShare: " + rate);
        try {
            JSONObject jsonObject = new JSONObject(rate);

            int rate_rate = jsonObject.getInt("rate_rate");
            int rate_positon = jsonObject.getInt("rate_positon");
            RateManager.againTimes = jsonObject.getInt("rate_again_times");

            if (rate_positon == 1) {
                // The entry is counted before the roll, so failed rolls still advance the count.
                RateManager.incrementEnterCount(activity);
                Random random = new Random();
                // i is uniform in 1..100, so the pass chance is rate_rate percent: 30 passes for i
                // 1..30, 0 never passes, 100 or more always does.
                int i = random.nextInt(100) + 1;
                if (i > rate_rate) {
                    return;
                }
                tryShowRate(activity, 1);

            }
        } catch (Exception e) {
            // Malformed JSON or a missing or non-integer key lands here and nothing is shown.
            e.printStackTrace();
        }

    }

    public static void showRateOnHome(Activity activity) {
        String rateControl = FirebaseRemoteConfig.getInstance().getString("rate_control");
        Log.d("RateManager", "rateHome: " + rateControl);
        try {
            JSONObject rate = new JSONObject(rateControl);

            int rate_rate = rate.getInt("rate_rate");
            int rate_positon = rate.getInt("rate_positon");
            RateManager.againTimes = rate.getInt("rate_again_times");

            if (rate_positon == 2) {
                RateManager.incrementEnterCount(activity);
                Random random = new Random();
                int i = random.nextInt(100) + 1;
                if (i > rate_rate) {
                    return;
                }
                tryShowRate(activity, 2);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Accepts the count equal to showTimes, then every (againTimes + 1) entries after it:
     * showTimes 2 with againTimes 1 passes counts 2, 4, 6. againTimes -1 makes the modulo throw,
     * caught by the caller.
     */
    private static boolean shouldShowRate(int count, int showTimes, int againTimes) {

        if (count == showTimes) {
            return true;
        }

        if (count > showTimes) {
            if ((count - showTimes) % (againTimes + 1)
                    != 0) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private static void showRateDialog(Activity activity) {

        if (activity.isFinishing()) {
            return;
        }

        // isDestroyed exists from API 17, so older devices get only the isFinishing check.
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return;
        }

        RateDialog rateDialog = new RateDialog(activity);
        rateDialog.show();


    }

}
