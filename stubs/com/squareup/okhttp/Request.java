// Stands in for OkHttp 2's Request and its Builder.
package com.squareup.okhttp;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

    final String url;
    final Map<String, String> headers;
    final RequestBody body;

    private Request(Builder builder) {
        url = builder.url;
        headers = builder.headers;
        body = builder.body;
    }

    public static class Builder {

        private String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private RequestBody body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(String name, String value) {
            // A repeated name replaces the earlier value here; OkHttp keeps both.
            headers.put(name, value);
            return this;
        }

        public Builder post(RequestBody body) {
            this.body = body;
            return this;
        }

        /**
         * A missing url is not rejected here; OkHttp throws IllegalStateException.
         */
        public Request build() {
            return new Request(this);
        }
    }
}
