package ir.s95.randomchat;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import ir.s95.randomchat.app.App;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Phone verification as the chat's 506 dialog opens it, with the Firebase stand-in (its code read
 * from the log, where the SMS would have gone) and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OtpVerificationActivityTest {
    private Backend backend;
    private JSONObject me, partner;
    private Activity screen;

    @Before
    public void signIn() throws Exception {
        backend = Backend.start();
        me = call("account.signUp", null, "username", "myself", "fullname", "Me", "password", "12345678",
                "clientId", "YOUR_CLIENT_ID", "hash", "h");
        partner = call("account.signUp", null, "username", "partner", "fullname", "Partner", "password", "12345678",
                "clientId", "YOUR_CLIENT_ID", "hash", "h");
        App.getInstance().authorize(me);
        Intent intent = new Intent().setClassName(App.getInstance(), "ir.s95.randomchat.OtpVerificationActivity");
        screen = Robolectric.buildActivity(OtpVerificationActivity.class, intent).setup().get();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private JSONObject call(String method, JSONObject as, String... fields) throws Exception {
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

    private int sendToPartner() throws Exception {
        JSONObject reply = call("msg.new", me, "profileId", partner.getString("accountId"), "messageText", "sthi",
                "createAt", "100", "fromUserName", "myself", "FromFullName", "Me", "FromLowPhoto", "");
        return reply.optInt("error_code");
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        if (!done.getAsBoolean()) fail("timed out");
    }

    private EditText input() {
        return screen.findViewById(R.id.inputRow);
    }

    /** Types into the field and taps the button, as a user does (the field has the focus). */
    private void enter(String text) {
        shadowOf(screen).setCurrentFocus(input());
        input().setText(text);
        screen.findViewById(R.id.actionBtn).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The code the Firebase stand-in issued last, from the log line that stands for the SMS. */
    private static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String line = logs.get(logs.size() - 1).msg;
        return line.substring(line.length() - 6);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String hint() {
        return input().getHint().toString();
    }

    @Test
    public void codeVerifiesThePhoneAndLiftsTheRefusalToSend() throws Exception {
        assertEquals(506, sendToPartner());
        enter("+15551234567");
        assertEquals(screen.getString(R.string.otp_verification_code_sent_msg), toast());
        assertEquals(screen.getString(R.string.otp_sms_code_placeholder), hint());
        enter(smsCode());
        TextView info = screen.findViewById(R.id.infoBox);
        waitFor(() -> screen.getString(R.string.otp_verification_success_msg).equals(info.getText().toString()));
        assertEquals(View.GONE, input().getVisibility());
        assertEquals(1, App.getInstance().getOtpVerified());
        assertEquals(0, sendToPartner());
    }

    @Test
    public void shortMalformedOrTakenNumberAndWrongCodeAreRefused() throws Exception {
        backend.verifyPhone(partner.getLong("accountId"), "+15551234567");
        // ten characters or fewer: nothing happens
        enter("+155512345");
        assertNull(toast());
        assertEquals(screen.getString(R.string.otp_phone_number_placeholder), hint());
        // long enough but not a phone number
        enter("+1555-123-4567");
        assertEquals(screen.getString(R.string.otp_verification_phone_number_error_msg), toast());
        assertEquals(screen.getString(R.string.otp_verification_phone_number_error_msg_2), input().getError().toString());

        enter("+15551234567");
        String code = smsCode();
        enter(code.equals("000000") ? "111111" : "000000");
        assertEquals(screen.getString(R.string.otp_verification_code_error_msg), toast());
        assertEquals(screen.getString(R.string.otp_sms_code_placeholder), hint());
        // the right code then, but the number belongs to the partner
        enter(code);
        waitFor(() -> screen.getString(R.string.otp_verification_phone_number_taken_error_msg).equals(toast()));
        assertEquals(screen.getString(R.string.otp_phone_number_placeholder), hint());
        assertEquals(0, App.getInstance().getOtpVerified());
        assertEquals(506, sendToPartner());
    }
}
