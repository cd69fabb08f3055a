package com.norlanex.mdt.mediation;

import android.app.Activity;

import com.norlanex.mdt.utils.AdLog;

import java.util.Map;

/**
 * One ad of a mediated network. loadAd takes the network's placement (its zone for AppLovin)
 * under "InstanceKey". The network's adapter reports what happens through the onIns methods,
 * which are logged here for the mediation layer.
 */
public abstract class CustomAdEvent {

    protected String mInstancesKey;
    protected boolean isDestroyed;

    public abstract int getMediation();

    public abstract boolean isReady();

    public abstract boolean show(Activity activity);

    public void loadAd(Activity activity, Map<String, String> config) {
        mInstancesKey = config.get("InstanceKey");
    }

    public abstract void destroy(Activity activity);

    protected void onInsReady(Object ad) {
        log("ready");
    }

    protected void onInsError(String error) {
        log("error: " + error);
    }

    protected void onInsShow(Object ad) {
        log("show");
    }

    protected void onInsClose(boolean completed) {
        log("close");
    }

    protected void onInsClicked() {
        log("clicked");
    }

    protected final void log(String event) {
        AdLog.getSingleton().LogD("Adt-Mediation", getMediation() + " " + mInstancesKey + " " + event);
    }
}
