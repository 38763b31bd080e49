// Stands in for OkHttp 2's OkHttpClient (c.e.a.v: J = setProtocols, D = newCall) and its Call
// (v.Call: d = enqueue). The call posts the request over HttpURLConnection on a background
// thread and calls back there, as OkHttp does.
package c.e.a;

import backend.Net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class v {

    public v J(List<w> protocols) {
        return this;
    }

    public Call D(x request) {
        return new Call(request);
    }

    public static class Call {

        private final x request;

        Call(x request) {
            this.request = request;
        }

        public void d(f_2 callback) {
            Net.background(() -> {
                z response;
                try {
                    response = new z(send());
                } catch (IOException e) {
                    callback.b(request, e);
                    return;
                }
                try {
                    callback.a(response);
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
