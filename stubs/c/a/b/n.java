// Stands in for Volley's Request (c.a.b.n). Every request of the app is a POST of the form
// fields from C() (by default getParams()), built on the main thread once per attempt and sent
// over HttpURLConnection on a background thread; the parsed reply goes to s() or the error to
// the error listener, on the main thread. A timeout is sent again once while the retry policy
// lets it. Fields stay private and helpers package-private: the app's anonymous subclasses
// must not inherit names that would hide their own.
package c.a.b;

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

public abstract class n<T> {

    private static final int MAX_RETRIES = 1;

    private final String url;
    private final p.a_2 errorListener;
    // Volley's default: 2500 ms, one retry.
    private r policy = new r() {
        @Override
        public int b() {
            return 2500;
        }

        @Override
        public int c() {
            return 1;
        }

        @Override
        public void a(u error) {
        }
    };

    public n(int method, String url, p.a_2 errorListener) {
        this.url = url;
        this.errorListener = errorListener;
    }

    protected abstract p<T> T(k response);

    protected abstract void s(T result);

    protected Map<String, String> C() {
        return getParams();
    }

    protected Map<String, String> getParams() {
        return null;
    }

    public n<T> Y(r policy) {
        this.policy = policy;
        return this;
    }

    void attempt(int retries) {
        byte[] form = form(C());
        Net.background(() -> {
            p<T> response;
            try {
                response = T(send(form));
            } catch (IOException e) {
                u error = new u(e);
                if (e instanceof SocketTimeoutException && retries < Math.min(policy.c(), MAX_RETRIES)) {
                    try {
                        policy.a(error);
                        Net.main(() -> attempt(retries + 1));
                        return;
                    } catch (u giveUp) {
                        error = giveUp;
                    }
                }
                response = p.a(error);
            } catch (u error) {
                response = p.a(error);
            } catch (RuntimeException e) {
                response = p.a(new u(e));
            }
            p<T> result = response;
            Net.main(() -> {
                if (result.error == null) s(result.result);
                else errorListener.b(result.error);
            });
        });
    }

    private k send(byte[] form) throws IOException, u {
        HttpURLConnection connection = Net.open(url);
        try {
            connection.setConnectTimeout(policy.b());
            connection.setReadTimeout(policy.b());
            connection.setRequestMethod("POST");
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form);
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) throw new u("HTTP " + status);
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) headers.put(header.getKey(), header.getValue().get(0));
            }
            try (InputStream in = connection.getInputStream()) {
                return new k(in.readAllBytes(), headers);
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
