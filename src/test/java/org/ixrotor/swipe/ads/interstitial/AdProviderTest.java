/*
 * Checks two static helpers of AdProvider. One reads a network's priority from the
 * "priority_config" JSON in shared preferences. The other decides whether the app counts as
 * foreground, which the test ties to the keyguard's restricted input mode.
 */
package org.ixrotor.swipe.ads.interstitial;

import android.app.KeyguardManager;
import android.content.Context;

import org.ixrotor.swipe.AppConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdProviderTest {

    @Test
    public void prioritiesAreReadAsDigitsOrMinusOne() {
        Context context = RuntimeEnvironment.getApplication();
        // With no "priority_config" stored yet, the result is -1.
        assertEquals(-1, AdProvider.readConfigPriority("admob", context));

        context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("priority_config", "{\"admob\":\"12\",\"frecorp\":\"-3\",\"adtimingis\":\" 2\"}")
                .commit();
        assertEquals(12, AdProvider.readConfigPriority("admob", context));
        // Only plain digits count: "-3" with its sign and " 2" with its leading space both give
        // -1, as does a key that is absent.
        assertEquals(-1, AdProvider.readConfigPriority("frecorp", context));
        assertEquals(-1, AdProvider.readConfigPriority("adtimingis", context));
        assertEquals(-1, AdProvider.readConfigPriority("other", context));
    }

    @Test
    public void theAppIsInTheForegroundOnlyWhileUnlocked() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(AdProvider.isForeground(context, "test"));

        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Robolectric's shadow makes the keyguard report restricted input, as when the device is
        // locked.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        assertFalse(AdProvider.isForeground(context, "test"));
    }
}
