package org.ixrotor.swipe;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The module's config, read from the app's preferences file "swipe_config": the group config
 * (key "group_config") and the priority config ("priority_config"), both JSON, the network
 * switches ("admob_switch", "adtiming_switch", "frecorp_switch", on when "1") and the Adtiming app
 * key ("adtiming_app_key"). Switches are off and configs empty until the app writes them.
 */
public class AppConfig {
    public static final String PREFS = "swipe_config";

    private static final AppConfig INSTANCE = new AppConfig();

    // The application context of the last call that gave one; getAdtimingAppKey reads through it.
    private Context appContext;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public String getGroupConfig(Context context) {
        return read(context, "group_config", "");
    }

    public String getPriorityConfig(Context context) {
        return read(context, "priority_config", "");
    }

    public String getAdmobSwitch(Context context) {
        return read(context, "admob_switch", "0");
    }

    public String getAdtimingSwitch(Context context) {
        return read(context, "adtiming_switch", "0");
    }

    public String getFrecorpSwitch(Context context) {
        return read(context, "frecorp_switch", "0");
    }

    /**
     * Null until a call with a context has been made; AdtimingProvider's constructor makes one
     * before its load starts the SDK.
     */
    public String getAdtimingAppKey() {
        Context context = appContext;
        return context == null ? null : read(context, "adtiming_app_key", "");
    }

    private String read(Context context, String key, String def) {
        appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getString(key, def);
    }
}
