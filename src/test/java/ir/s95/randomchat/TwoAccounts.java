/*
 * Test fixture that starts a backend, signs two accounts up on it over HTTP and signs the first
 * one in on the app, so a test can act as either account. The fixture's own calls go out as
 * form-encoded POSTs through call, while the app's requests run on Net's executor. settle and
 * waitFor drive Robolectric's main looper until those requests and their replies are done. A test
 * builds the fixture, launches or buys as it needs, and ends with stop(backend), which settles
 * before shutting the backend down.
 */
package ir.s95.randomchat;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import backend.Backend;

import backend.Net;

import ir.s95.randomchat.app.App;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The backend stand-in with two accounts made there, me signed in on the app and a partner. */
class TwoAccounts {
    /**
     * Started per fixture, so each test has its own backend; it stays up until stop(backend) is
     * called.
     */
    final Backend backend = Backend.start();
    final JSONObject me, partner;

    TwoAccounts() throws Exception {
        // Both sign-ups come before authorize, which stores my sign-up reply as the app's account,
        // so the app's requests go out as me while the partner exists only on the backend.
        me = signUp(backend, "myself", "Me");
        partner = signUp(backend, "partner", "Partner");
        App.getInstance().authorize(me);
    }

    /** Starts the app as the launcher does: the main screen, once it has read the account back. */
    static ActivityController<MainActivity> launch() throws Exception {
        Activity launcher = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The launcher's next started intent opens the main screen, as on a real start; settle
        // then lets the requests made during creation finish.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        settle();
        return main;
    }

    /** Credits bought for me (the test's own call, as billing would), and the balance screen, which reads them back. */
    BalanceActivity buy(int credits) throws Exception {
        // The expected balance is read before the credits are added, so waitFor looks for old plus
        // new, e.g. 10 + 5 = 15; the screen is built after addCredits, so what it fetches already
        // includes them.
        int balance = backend.account(me.getLong("accountId")).getBalance() + credits;
        backend.addCredits(me.getLong("accountId"), credits);
        BalanceActivity screen = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        waitFor(() -> App.getInstance().getBalance() == balance);
        return screen;
    }

    /** A new account on the backend, with any further sign-up fields. */
    static JSONObject signUp(Backend backend, String username, String fullname, String... more) throws Exception {
        String[] fields = {"username", username, "fullname", fullname, "password", "12345678", "clientId", "YOUR_CLIENT_ID", "hash", "h"};
        // Extra name/value pairs go after the fixed ones, e.g. more = {"gender", "1"} gives twelve
        // entries.
        String[] all = Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        return call(backend, "account.signUp", null, all);
    }

    JSONObject call(String method, JSONObject as, String... fields) throws Exception {
        return call(backend, method, as, fields);
    }

    /** Posts a method to the backend as the account (null: none) and returns the reply. */
    static JSONObject call(Backend backend, String method, JSONObject as, String... fields) throws Exception {
        // Starting with x= lets every later field add its own &; the credentials go in as they
        // are, field values are URL-encoded and field names are not. Fields must come in pairs, or
        // fields[i + 1] throws for the last one.
        StringBuilder form = new StringBuilder("x=");
        if (as != null) form.append("&accountId=").append(as.getLong("accountId")).append("&accessToken=").append(as.getString("accessToken"));
        for (int i = 0; i < fields.length; i += 2) form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + "/randomchat/api/v2/method/" + method).openConnection();
        // Asking for output makes this a POST with the form as its body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(UTF_8));
        }
        // The whole reply body is parsed as one JSON object, so a reply that is not JSON throws
        // here.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), UTF_8));
    }

    /** A text message from one account to the other; the reply's error_code, 0 when sent. */
    int send(JSONObject from, JSONObject to, String text, long createAt) throws Exception {
        return call("msg.new", from, "profileId", to.getString("accountId"), "messageText", text, "createAt", Long.toString(createAt),
                "fromUserName", from.getString("username"), "FromFullName", from.getString("fullname"), "FromLowPhoto", "").optInt("error_code");
    }

    /** Stops the backend once the app's requests are done, so that none of them reaches the next test. */
    static void stop(Backend backend) throws Exception {
        settle();
        backend.stop();
    }

    /** Waits until the network stand-ins have no request under way and the main looper has handled their replies. */
    static void settle() throws Exception {
        Field field = Net.class.getDeclaredField("BACKGROUND");
        field.setAccessible(true);
        ThreadPoolExecutor network = (ThreadPoolExecutor) field.get(null);
        // Two passes, each after a 50 ms pause, so a request started by a reply handled in the
        // first pass is still waited for; Duration.ZERO runs only what is due without moving the
        // clock.
        for (int turn = 0; turn < 2; turn++) {
            Thread.sleep(50);
            waitFor(() -> network.getActiveCount() == 0 && shadowOf(getMainLooper()).isIdle(), Duration.ZERO);
        }
    }

    /** Runs the main looper (and the time) until done, the replies of the network threads coming in. */
    static void waitFor(BooleanSupplier done) throws Exception {
        waitFor(done, Duration.ofMillis(50));
    }

    /** Runs the main looper, the clock going on by step each turn, until done; gives up after a minute of real time. */
    static void waitFor(BooleanSupplier done, Duration step) throws Exception {
        // The limit is sixty seconds of real time; the 20 ms sleep gives network threads time to
        // answer between looper turns.
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.nanoTime() > end) fail("timed out");
            shadowOf(getMainLooper()).idleFor(step);
        }
    }
}
