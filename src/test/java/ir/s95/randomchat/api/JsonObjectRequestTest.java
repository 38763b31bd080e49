/*
 * Robolectric tests that send JsonObjectRequest through a RequestQueue and check what comes back:
 * a sign-up reply on the main thread, a ParseError for a body that is not JSON and a VolleyError
 * for a refused connection. Each test gets its own backend. The listeners hand their result to
 * deliver, which notes the thread, and await turns the main looper until something is delivered.
 */
package ir.s95.randomchat.api;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import backend.Backend;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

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

    private Backend backend;
    /**
     * Written by deliver on whatever thread the listener runs; await polls it until it is no
     * longer null.
     */
    private final AtomicReference<Object> delivered = new AtomicReference<>();
    private boolean formBuilt, onMainThread;

    @Before
    public void startBackend() {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void signUpFormReachesTheBackendAndItsReplyTheListenerOnTheMainThread() throws Exception {
        add("https://app.example/randomchat/api/v2/method/account.signUp", new Response.Listener<JSONObject>() {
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
        // getParams has not run when add returns; the form is built later, when the request is
        // sent.
        assertFalse(formBuilt);
        JSONObject reply = (JSONObject) await();
        assertTrue(onMainThread);
        assertFalse(reply.getBoolean("error"));
        assertEquals("sara_k", reply.getString("username"));
        // The Persian full name comes back as sent, so the form's UTF-8 values survive the round
        // trip.
        assertEquals("سارا", reply.getString("fullname"));
    }

    @Test
    public void malformedJsonReachesTheErrorListener() throws Exception {
        // The path names an image, whose body is not JSON, so parsing fails and the error listener
        // gets a ParseError.
        add("https://app.example/randomchat/photo/sticker1.png", response -> deliver(response), error -> deliver(error));
        assertTrue(await() instanceof ParseError);
    }

    @Test
    public void refusedConnectionReachesTheErrorListener() throws Exception {
        // Port 0 takes a free port and the socket closes when the try ends, so the property points
        // at a port where nothing listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("randomchat.backend", "http://127.0.0.1:" + closed.getLocalPort());
        }
        add("https://app.example/randomchat/api/v2/method/app.checkUsername", response -> deliver(response), error -> deliver(error));
        assertTrue(await() instanceof VolleyError);
    }

    private void add(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Method 1 is POST in Volley's Request.Method; the body is null, and getParams is
        // overridden to supply the sign-up form.
        new RequestQueue().add(new JsonObjectRequest(1, url, null, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                formBuilt = true;
                Map<String, String> params = new HashMap<>();
                params.put("clientId", "YOUR_CLIENT_ID");
                params.put("hash", "h");
                params.put("username", "sara_k");
                params.put("fullname", "سارا");
                params.put("password", "secret123");
                return params;
            }
        });
    }

    private void deliver(Object result) {
        // Compares the running thread with the main looper's thread, so a listener run elsewhere
        // leaves onMainThread false.
        onMainThread = Thread.currentThread() == getMainLooper().getThread();
        delivered.set(result);
    }

    private Object await() throws InterruptedException {
        // Sleeps and idles the main looper until a result arrives or sixty seconds pass; on
        // time-out it returns null and the caller's check fails.
        for (long end = System.nanoTime() + 60_000_000_000L; delivered.get() == null && System.nanoTime() < end; ) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return delivered.get();
    }
}
