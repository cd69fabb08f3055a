/*
 * Decides yes or no at random, using a whole-number percentage read from Firebase Remote Config
 * under the given key; any value that is not all digits gives false.
 */
package com.bramerel.editor.util;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Random;

public class PercentageChecker {

    public static boolean checkPercentage(String key) {
        int max = 100;
        String value = FirebaseRemoteConfig.getInstance().getString(key);
        return rollPercentage(max, value);
    }

    // value 为百分比数字，按该概率返回 true
    private static boolean rollPercentage(int max, String value) {
        if (value == null) {
            return false;
        }

        if (value.matches("^\\d+$")) {
            Random random = new Random();
            // Draws a number from 1 to 100 and passes if it is at most the value. With "30", rolls
            // 1–30 pass, so true comes about 30% of the time; "0" never passes and "100" always
            // does.
            return (random.nextInt(max) + 1) <= Integer.parseInt(value);
        }
        return false;
    }

}
