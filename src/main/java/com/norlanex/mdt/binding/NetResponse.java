package com.norlanex.mdt.binding;

import java.io.InputStream;

/**
 * An HTTP response: its headers and a body read as a stream.
 */
public class NetResponse {

    private final HttpHeaders headers;
    private final Body body;

    public NetResponse(HttpHeaders headers, Body body) {
        this.headers = headers;
        this.body = body;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public Body getBody() {
        return body;
    }

    public static class Body {

        private final InputStream stream;

        public Body(InputStream stream) {
            this.stream = stream;
        }

        public InputStream getStream() {
            return stream;
        }
    }
}
