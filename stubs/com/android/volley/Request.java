// Stands in for Volley's Request (com.android.volley.Request) and its method constants. Every
// request of the app is a POST of the form fields from getParams(), built on the main thread once
// per attempt and sent over HttpURLConnection on a background thread; the parsed reply goes to
// deliverResponse() or the error to the error listener, on the main thread. A timeout is sent again once while the retry policy
// lets it. Fields stay private and helpers package-private: the app's anonymous subclasses
// must not inherit names that would hide their own.
package com.android.volley;

import backend.Net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public abstract class Request<T> {

    /**
     * Only POST is defined, while Volley's Request.Method also has GET, PUT, DELETE and the
     * others.
     */
    public interface Method {
        int POST = 1;
    }

    private static final int MAX_RETRIES = 1;

    private final String url;
    private final Response.ErrorListener errorListener;
    // Volley's default: 2500 ms, one retry.
    private RetryPolicy policy = new RetryPolicy() {
        @Override
        public int getCurrentTimeout() {
            return 2500;
        }

        @Override
        public int getCurrentRetryCount() {
            return 1;
        }

        @Override
        public void retry(VolleyError error) {
        }
    };

    /**
     * The method is ignored and every request goes out as a POST, whereas Volley sends with the
     * method it is given.
     */
    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.url = url;
        this.errorListener = errorListener;
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T result);

    protected Map<String, String> getParams() {
        return null;
    }

    public Request<T> setRetryPolicy(RetryPolicy policy) {
        this.policy = policy;
        return this;
    }

    void attempt(int retries) {
        byte[] form = form(getParams());
        Net.background(() -> {
            Response<T> response;
            try {
                response = parseNetworkResponse(send(form));
            } catch (IOException e) {
                VolleyError error = new VolleyError(e);
                // Only a SocketTimeoutException is sent again, and never more than once, whatever
                // count the policy reports; Volley's network layer keeps retrying until the
                // policy's retry() throws.
                if (e instanceof SocketTimeoutException && retries < Math.min(policy.getCurrentRetryCount(), MAX_RETRIES)) {
                    try {
                        policy.retry(error);
                        Net.main(() -> attempt(retries + 1));
                        return;
                    } catch (VolleyError giveUp) {
                        error = giveUp;
                    }
                }
                response = Response.error(error);
            } catch (VolleyError error) {
                response = Response.error(error);
            } catch (RuntimeException e) {
                response = Response.error(new VolleyError(e));
            }
            Response<T> result = response;
            Net.main(() -> {
                if (result.error == null) deliverResponse(result.result);
                else errorListener.onErrorResponse(result.error);
            });
        });
    }

    private NetworkResponse send(byte[] form) throws IOException, VolleyError {
        HttpURLConnection connection = Net.open(url);
        try {
            connection.setConnectTimeout(policy.getCurrentTimeout());
            connection.setReadTimeout(policy.getCurrentTimeout());
            connection.setRequestMethod("POST");
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form);
                }
            }
            int status = connection.getResponseCode();
            // Any status outside 2xx becomes a plain VolleyError with no reply attached, where
            // Volley raises a subclass such as ClientError, ServerError or AuthFailureError that
            // carries the NetworkResponse.
            if (status < 200 || status > 299) throw new VolleyError("HTTP " + status);
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) headers.put(header.getKey(), header.getValue().get(0));
            }
            try (InputStream in = connection.getInputStream()) {
                return new NetworkResponse(in.readAllBytes(), headers);
            }
        } finally {
            connection.disconnect();
        }
    }

    // application/x-www-form-urlencoded; no body for no fields, and a null value is left out.
    private static byte[] form(Map<String, String> params) {
        if (params == null || params.isEmpty()) return null;
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) continue;
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(param.getKey(), UTF_8)).append('=')
                    .append(URLEncoder.encode(param.getValue(), UTF_8));
        }
        return form.toString().getBytes(UTF_8);
    }
}
