/*
 * Checks PercentageChecker.checkPercentage against remote-config defaults: a key whose string
 * value is "0" must never pass and "100" must always pass over 200 random rolls, while a word, a
 * negative number or an absent key must not pass.
 */
package com.bramerel.editor.util;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PercentageCheckerTest {

    @Test
    public void rollsTheRemotePercentage() {
        Map<String, Object> values = new HashMap<>();
        values.put("never", "0");
        values.put("always", "100");
        values.put("word", "half");
        values.put("negative", "-5");
        // setDefaults makes these values what the checker reads, with no fetch needed.
        FirebaseRemoteConfig.getInstance().setDefaults(values);
        // Each roll is random, so each bound is tried many times.
        for (int i = 0; i < 200; i++) {
            assertFalse(PercentageChecker.checkPercentage("never"));
            assertTrue(PercentageChecker.checkPercentage("always"));
        }
        assertFalse(PercentageChecker.checkPercentage("word"));
        assertFalse(PercentageChecker.checkPercentage("negative"));
        assertFalse(PercentageChecker.checkPercentage("missing"));
    }
}
