package com.norlanex.mdt.binding;

/**
 * A request on its way through the SDK's network layer, which hands in the executor that sends it.
 * Without an executor nothing is sent.
 */
abstract class RequestTask {

    protected final NetRequest request;
    protected Executor executor;

    RequestTask(NetRequest request) {
        this.request = request;
    }

    interface Executor {
        NetResponse execute(NetRequest request) throws Exception;
    }
}
