// Stands in for OkHttp 2's Response and its ResponseBody (Response.Body); the body is read before
// the callback runs, so string() throws nothing.
package com.squareup.okhttp;

/**
 * Holds no status code, so error bodies look the same as successful ones.
 */
public class Response {

    private final Body body;

    Response(String body) {
        this.body = new Body(body);
    }

    public Body body() {
        return body;
    }

    public static class Body {

        private final String text;

        Body(String text) {
            this.text = text;
        }

        public String string() {
            return text;
        }
    }
}
