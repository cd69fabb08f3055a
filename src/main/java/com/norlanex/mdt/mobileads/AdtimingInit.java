package com.norlanex.mdt.mobileads;

import android.app.Activity;

import com.norlanex.mdt.adt.AdtCore;
import com.norlanex.mdt.mediation.InitListener;
import com.norlanex.mdt.mediation.InitModel;

import java.util.Map;

public class AdtimingInit extends InitModel {
    @Override
    public void init(Activity activity, Map<String,Object> mediationSettings, InitListener initListener) {
        super.init(activity,mediationSettings,initListener);
        // Success is reported as soon as AdtCore.initialize returns; this method has no failure path.
        AdtCore.initialize(activity);
        initListener.onSuccess(mediation());
    }
    @Override
    public String mediation() {
        return "0";
    }
}
