package ir.s95.randomchat.api;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import c.a.b.m;
import c.a.b.o;
import c.a.b.p;
import c.a.b.u;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonObjectRequestTest {

    private HttpServer server;
    private final AtomicReference<Object> delivered = new AtomicReference<>();
    private boolean formBuilt, onMainThread;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            String path = exchange.getRequestURI().getPath();
            byte[] reply = (path.endsWith("bad") ? "{\"error\":"
                    : "{\"error\":false,\"name\":\"سارا\",\"path\":\"" + path + "\",\"form\":\"" + form + "\"}").getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.setProperty("randomchat.backend", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void replyToTheFormComesBackToTheListenerOnTheMainThread() throws Exception {
        add("app.checkUsername", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                deliver(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                deliver(error);
            }
        });
        assertFalse(formBuilt);
        JSONObject reply = (JSONObject) await();
        assertTrue(onMainThread);
        assertEquals("/randomchat/api/v2/method/app.checkUsername", reply.getString("path"));
        assertEquals("username=sara", reply.getString("form"));
        assertEquals("سارا", reply.getString("name"));
    }

    @Test
    public void malformedJsonReachesTheErrorListener() throws Exception {
        add("bad", response -> deliver(response), error -> deliver(error));
        assertTrue(await() instanceof m);
    }

    @Test
    public void refusedConnectionReachesTheErrorListener() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("randomchat.backend", "http://127.0.0.1:" + closed.getLocalPort());
        }
        add("app.checkUsername", response -> deliver(response), error -> deliver(error));
        assertTrue(await() instanceof u);
    }

    private void add(String method, p.b_2<JSONObject> listener, p.a_2 errorListener) {
        new o().add(new JsonObjectRequest(1, "https://api.example/randomchat/api/v2/method/" + method, null,
                listener, errorListener) {
            @Override
            protected Map<String, String> C() {
                formBuilt = true;
                Map<String, String> params = new HashMap<>();
                params.put("username", "sara");
                params.put("accessToken", null);
                return params;
            }
        });
    }

    private void deliver(Object result) {
        onMainThread = Thread.currentThread() == getMainLooper().getThread();
        delivered.set(result);
    }

    private Object await() throws InterruptedException {
        for (int i = 0; i < 500 && delivered.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return delivered.get();
    }
}
