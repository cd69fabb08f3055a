package com.norlanex.mdt.binding;

/**
 * An HTTP request of the SDK. Only its method is set here; the network layer that fills in and
 * sends the rest is not part of this tree.
 */
public class NetRequest {

    public enum Method {
        GET, POST
    }

    public static class Builder {

        private Method method;

        public Builder method(Method method) {
            this.method = method;
            return this;
        }
    }
}
