/*
 * Runs its request synchronously on the executor inherited from RequestTask. It returns the
 * executor's NetResponse, or null when no executor is set or when execution throws, in which case
 * the exception is only logged.
 */
package com.norlanex.mdt.binding;

final class SyncRequest extends RequestTask {

	SyncRequest(final NetRequest request) {
        super(request);
    }
	
	final NetResponse fetchResponse() {
        try {
            if (executor == null) {
                return null;
            }

            return executor.execute(request);

        } catch (Exception e) {
        	com.norlanex.mdt.utils.LogUtil.error("SyncReq", e);
        }

        return null;
    }

}
