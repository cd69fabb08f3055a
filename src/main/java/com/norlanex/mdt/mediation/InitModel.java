package com.norlanex.mdt.mediation;

import android.app.Activity;

import java.util.Map;

/**
 * Starts one mediated network. The settings give the network's app key under "AppKey".
 */
public abstract class InitModel {

    protected String mAppKey;

    public void init(Activity activity, Map<String, Object> mediationSettings, InitListener initListener) {
        Object appKey = mediationSettings.get("AppKey");
        mAppKey = appKey == null ? null : appKey.toString();
    }

    /**
     * The network's mediation id.
     */
    public abstract String mediation();
}
