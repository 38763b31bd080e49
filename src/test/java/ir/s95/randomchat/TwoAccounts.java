package ir.s95.randomchat;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import backend.Backend;

import ir.s95.randomchat.app.App;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** The backend stand-in with two accounts made there, me signed in on the app and a partner. */
class TwoAccounts {
    final Backend backend = Backend.start();
    final JSONObject me, partner;

    TwoAccounts() throws Exception {
        me = call("account.signUp", null, "username", "myself", "fullname", "Me", "password", "12345678",
                "clientId", "YOUR_CLIENT_ID", "hash", "h");
        partner = call("account.signUp", null, "username", "partner", "fullname", "Partner", "password", "12345678",
                "clientId", "YOUR_CLIENT_ID", "hash", "h");
        App.getInstance().authorize(me);
    }

    /** Posts a method to the backend as the account (null: none) and returns the reply. */
    JSONObject call(String method, JSONObject as, String... fields) throws Exception {
        StringBuilder form = new StringBuilder("x=");
        if (as != null) form.append("&accountId=").append(as.getLong("accountId")).append("&accessToken=").append(as.getString("accessToken"));
        for (int i = 0; i < fields.length; i += 2) form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + "/randomchat/api/v2/method/" + method).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), UTF_8));
    }

    /** A text message from one account to the other; the reply's error_code, 0 when sent. */
    int send(JSONObject from, JSONObject to, String text, long createAt) throws Exception {
        return call("msg.new", from, "profileId", to.getString("accountId"), "messageText", text, "createAt", Long.toString(createAt),
                "fromUserName", from.getString("username"), "FromFullName", from.getString("fullname"), "FromLowPhoto", "").optInt("error_code");
    }

    /** Runs the main looper (and the time) until done, the replies of the network threads coming in. */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        if (!done.getAsBoolean()) fail("timed out");
    }
}
