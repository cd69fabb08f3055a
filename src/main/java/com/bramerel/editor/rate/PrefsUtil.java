/*
 * Static helpers that read and write int and boolean values in a named private SharedPreferences
 * file, with defaults of -1 and false for absent keys.
 */
package com.bramerel.editor.rate;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    public static void saveInt(Context c, String sharePrefrenceName, String key, int value) {
        SharedPreferences.Editor editor = c.getSharedPreferences(sharePrefrenceName, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // commit writes synchronously, so a read right after sees the value; its boolean result is
        // ignored.
        editor.commit();
    }


    public static void saveBoolean(Context c, String sharePrefrenceName, String key, boolean value) {
        SharedPreferences.Editor editor = c.getSharedPreferences(sharePrefrenceName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static int getInt(Context c, String sharePrefrenceName, String key) {
        SharedPreferences sp = c.getSharedPreferences(sharePrefrenceName, Context.MODE_PRIVATE);
        // -1 marks an unset key; RateManager turns it into 0 before counting.
        return sp.getInt(key, -1);
    }

    public static boolean getBoolean(Context c, String sharePrefrenceName, String key) {
        SharedPreferences sp = c.getSharedPreferences(sharePrefrenceName, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }


}
