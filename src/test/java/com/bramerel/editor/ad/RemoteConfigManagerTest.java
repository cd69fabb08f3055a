/*
 * Checks that the remote config manager's init puts its defaults into the shared remote config. It
 * also checks that init copies the ad and rate settings into two shared preference files. reset is
 * public so that other tests can call it from their own setUp and start from a fresh manager and
 * empty defaults.
 */
package com.bramerel.editor.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    /** Forgets the manager of an earlier test, which holds that test's application. */
    public static void reset() throws Exception {
        // The singleton lives in a static field named instance; nulling it makes the next
        // getInstance build a fresh manager.
        Field f = RemoteConfigManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Empty defaults drop keys that an earlier test set.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>emptyMap());
    }

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void initSetsTheDefaultsAndStoresTheAdSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RemoteConfigManager.getInstance(context).init();
        shadowOf(Looper.getMainLooper()).idle();

        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        assertTrue(config.getString("back_inter").matches("\\d+"));
        // The rate prompt's settings, in the form RateManager reads.
        JSONObject rate = new JSONObject(config.getString("rate_control"));
        // getInt throws when a key is missing or not numeric, so these lines check presence and
        // type without an assertion.
        rate.getInt("rate_rate");
        rate.getInt("rate_again_times");
        assertTrue(rate.getInt("rate_positon") == 1 || rate.getInt("rate_positon") == 2);

        SharedPreferences ads = context.getSharedPreferences("AdsControl", Context.MODE_PRIVATE);
        for (String key : new String[] {"back_percent", "back_priority", "back_maxcount", "rate_interval"}) {
            // Each preference must equal the config string; the key is the failure message.
            assertEquals(key, config.getString(key), ads.getString(key, null));
        }
        assertEquals(config.getString("rate_picsjoin_gallery"), context.getSharedPreferences("config_info",
                Context.MODE_PRIVATE).getString("rate_picsjoin_gallery", null));
    }
}
