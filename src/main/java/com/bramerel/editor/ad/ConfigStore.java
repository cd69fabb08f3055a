package com.bramerel.editor.ad;

import android.content.Context;

/**
 * Keeps config values as strings, one preferences file per group.
 */
public class ConfigStore {

    public static void saveConfig(Context context, String group, String key, String value){
        context.getSharedPreferences(group, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
