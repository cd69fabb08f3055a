package com.norlanex.mdt.mediation;

/**
 * Hears that a mediated network has started, with that network's mediation id.
 */
public interface InitListener {

    void onSuccess(String mediation);
}
