/*
 * Stand-in for the mediation SDK's init callback (not in the tree); part of a plain stand-in
 * without network (see AdtAds).
 */
package com.norlanex.mdt;

public interface Callback {

    void onSuccess();

    void onError(String error);
}
