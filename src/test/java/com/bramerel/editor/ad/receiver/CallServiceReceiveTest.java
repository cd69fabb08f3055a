/*
 * Checks the broadcast receiver: its own action runs remote config init about a second later, and
 * any other action does nothing. Whether init ran is read from back_inter, which stays empty after
 * reset until init sets the defaults.
 */
package com.bramerel.editor.ad.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bramerel.editor.ad.RemoteConfigManagerTest;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallServiceReceiveTest {

    @Before
    public void setUp() throws Exception {
        RemoteConfigManagerTest.reset();
    }

    private static String backInter() {
        return FirebaseRemoteConfig.getInstance().getString("back_inter");
    }

    @Test
    public void runsInitASecondAfterItsOwnActionOnly() {
        Context context = RuntimeEnvironment.getApplication();
        // Delivered through the manifest registration, as the app's own broadcast.
        context.sendBroadcast(new Intent("com.firebasecallservicereceive").setPackage(context.getPackageName()));
        // 900 ms is short of the one-second delay, so nothing has run yet; 200 ms more brings
        // virtual time to 1,100 ms, past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals("", backInter());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotEquals("", backInter());
    }

    @Test
    public void ignoresOtherActions() {
        Context context = RuntimeEnvironment.getApplication();
        // Called directly, not broadcast, so the manifest filter plays no part and only the
        // receiver's own action check is tested; an intent with no action is covered as well.
        new CallServiceReceive().onReceive(context, new Intent("com.firebasecallservicereceive.other"));
        new CallServiceReceive().onReceive(context, new Intent());
        // Two seconds is well past the delay, so any scheduled init would have run by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", backInter());
    }
}
