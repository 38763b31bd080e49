/*
 * Drives OtpVerificationActivity under Robolectric against the backend that TwoAccounts starts,
 * from phone number to SMS code to a verified account. Each test gets a fresh pair of accounts and
 * a freshly set-up screen, and the backend is stopped afterwards. The helpers put text in the one
 * input field and press the one action button. The field's hint shows which step is active: the
 * phone placeholder first, the code placeholder after. sendToPartner shows whether the backend
 * still refuses my messages: 506 before verification, 0 after.
 */
package ir.s95.randomchat;

import static android.os.Looper.getMainLooper;
import static ir.s95.randomchat.TwoAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ir.s95.randomchat.app.App;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Phone verification as the chat's 506 dialog opens it, with the Firebase stand-in (its code read
 * from the log, where the SMS would have gone) and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OtpVerificationActivityTest {
    /**
     * Recreated for every test, so no account, verified number or backend state carries over from
     * one test to the next.
     */
    private TwoAccounts accounts;
    private Activity screen;

    @Before
    public void open() throws Exception {
        accounts = new TwoAccounts();
        Intent intent = new Intent(App.getInstance(), OtpVerificationActivity.class);
        // setup() runs create, start and resume, so the views exist before any helper looks them
        // up.
        screen = Robolectric.buildActivity(OtpVerificationActivity.class, intent).setup().get();
    }

    @After
    public void stop() throws Exception {
        TwoAccounts.stop(accounts.backend);
    }

    private int sendToPartner() throws Exception {
        // Returns the backend's status for one message from me to the partner; the tests read 506
        // as refused and 0 as accepted.
        return accounts.send(accounts.me, accounts.partner, "sthi", 100);
    }

    private EditText input() {
        return screen.findViewById(R.id.inputRow);
    }

    /** Types into the field and taps the button, as a user does (the field has the focus). */
    private void enter(String text) {
        // Focus is set only here; tap leaves it unset, which the third test relies on to cover the
        // no-focus case.
        shadowOf(screen).setCurrentFocus(input());
        tap(text);
        // Runs the work the click queued on the main looper, so toasts, hints and errors are in
        // place before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** Puts the text in the field and taps the button, no view holding the focus. */
    private void tap(String text) {
        input().setText(text);
        screen.findViewById(R.id.actionBtn).performClick();
    }

    /** The code the Firebase stand-in issued last, from the log line that stands for the SMS. */
    private static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        // Only the newest line counts, so after a second request the latest code is the one
        // returned.
        String line = logs.get(logs.size() - 1).msg;
        // Assumes the code is the last six characters of the line.
        return line.substring(line.length() - 6);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String hint() {
        return input().getHint().toString();
    }

    private static boolean waiting() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True only while a dialog is still open; the network test uses it to show no progress
        // dialog is left hanging after a failure.
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void codeVerifiesThePhoneAndLiftsTheRefusalToSend() throws Exception {
        assertEquals(506, sendToPartner());
        enter("+15551234567");
        assertEquals(screen.getString(R.string.otp_verification_code_sent_msg), toast());
        assertEquals(screen.getString(R.string.otp_sms_code_placeholder), hint());
        enter(smsCode());
        TextView info = screen.findViewById(R.id.infoBox);
        // Polled with waitFor because the success text appears only after the backend answers,
        // which one idle does not guarantee.
        waitFor(() -> screen.getString(R.string.otp_verification_success_msg).equals(info.getText().toString()));
        assertEquals(View.GONE, input().getVisibility());
        assertEquals(1, App.getInstance().getOtpVerified());
        // The same send that returned 506 above now goes through.
        assertEquals(0, sendToPartner());
    }

    @Test
    public void shortMalformedOrTakenNumberAndWrongCodeAreRefused() throws Exception {
        // Gives the partner this number first, so my later correct code still ends on the taken
        // path.
        accounts.backend.verifyPhone(accounts.partner.getLong("accountId"), "+15551234567");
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
        // A code that is surely wrong: "000000", unless the real code happens to be that, then
        // "111111".
        enter(code.equals("000000") ? "111111" : "000000");
        assertEquals(screen.getString(R.string.otp_verification_code_error_msg), toast());
        assertEquals(screen.getString(R.string.otp_sms_code_placeholder), hint());
        // the right code then, but the number belongs to the partner
        enter(code);
        // The taken message comes after the backend call, hence waitFor; the screen then falls
        // back to asking for a phone number.
        waitFor(() -> screen.getString(R.string.otp_verification_phone_number_taken_error_msg).equals(toast()));
        assertEquals(screen.getString(R.string.otp_phone_number_placeholder), hint());
        assertEquals(0, App.getInstance().getOtpVerified());
        assertEquals(506, sendToPartner());
    }

    @Test
    public void noFocusAndNetworkFailuresLeaveTheScreenUsable() throws Exception {
        // Sends the number with no view focused, then idles by hand, since tap does not.
        tap("+15551234567");
        shadowOf(getMainLooper()).idle();
        assertEquals(screen.getString(R.string.otp_verification_code_sent_msg), toast());
        String code = smsCode();
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline step.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // offline: the sign-in with the code fails
        network.setActiveNetworkInfo(null);
        enter(code);
        assertFalse(waiting());
        // signed in, but the network is gone before the fresh token comes
        network.setActiveNetworkInfo(online);
        // No idle here: the click's queued work runs only after the next line removes the network
        // again.
        tap(code);
        network.setActiveNetworkInfo(null);
        shadowOf(getMainLooper()).idle();
        assertFalse(waiting());
        // Neither failure marks me verified.
        assertEquals(0, App.getInstance().getOtpVerified());
    }
}
