// Stands in for OkHttp 2's OkHttpClient and its Call. The call posts the request over
// HttpURLConnection on a background thread and calls back there, as OkHttp does.
package com.squareup.okhttp;

import backend.Net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class OkHttpClient {

    /**
     * Ignores the list; OkHttp throws IllegalArgumentException for one without HTTP_1_1.
     */
    public OkHttpClient setProtocols(List<Protocol> protocols) {
        return this;
    }

    public Call newCall(Request request) {
        return new Call(request);
    }

    public static class Call {

        private final Request request;

        Call(Request request) {
            this.request = request;
        }

        /**
         * A call can be enqueued again here; OkHttp throws IllegalStateException on a second
         * enqueue or execute.
         */
        public void enqueue(Callback callback) {
            Net.background(() -> {
                Response response;
                try {
                    response = new Response(send());
                } catch (IOException e) {
                    callback.onFailure(request, e);
                    return;
                }
                try {
                    callback.onResponse(response);
                } catch (IOException e) {
                    // OkHttp logs an exception thrown by onResponse and carries on
                }
            });
        }

        private String send() throws IOException {
            HttpURLConnection connection = Net.open(request.url);
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.addRequestProperty(header.getKey(), header.getValue());
                }
                connection.setRequestProperty("Content-Type", request.body.type);
                try (OutputStream out = connection.getOutputStream()) {
                    request.body.write(out);
                }
                InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (in == null) return "";
                try (in) {
                    return new String(in.readAllBytes(), UTF_8);
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
