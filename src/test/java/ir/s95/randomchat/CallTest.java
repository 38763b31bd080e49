package ir.s95.randomchat;

import static android.os.Looper.getMainLooper;
import static ir.s95.randomchat.TwoAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ir.s95.randomchat.app.App;
import ir.s95.randomchat.call.activity.CallActivity;
import ir.s95.randomchat.model.UserSession;
import ir.s95.randomchat.videocall.VideoCallFragment;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The random video chat from its screen, with a second account searching and talking through the
 * backend stand-in by plain backend calls.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    private TwoAccounts accounts;
    private JSONObject partner;
    private CallActivity call;
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void open() throws Exception {
        accounts = new TwoAccounts();
        partner = accounts.partner;
        call = Robolectric.buildActivity(CallActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void stop() {
        // The call screen installs its crash handler for the whole process.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        accounts.backend.stop();
    }

    private JSONObject partnerCall(String method, String... fields) throws Exception {
        return accounts.call(method, partner, fields);
    }

    private void tap(int id) {
        call.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }

    /** The partner searches for anyone, then I start and we are matched. */
    private void match() throws Exception {
        partnerCall("call.search", "sex", "3", "appVCode", "1");
        tap(R.id.btn_start);
        waitFor(() -> VideoCallFragment.chatStatus.equals(VideoCallFragment.matchedStatus) && text(R.id.friend_fullname).equals("Partner"));
        shadowOf(getMainLooper()).idle();
    }

    private final StringBuilder partnerInbox = new StringBuilder();

    /** Whether the partner's polls have brought the message on the channel. */
    private boolean partnerGot(String channel, String message) {
        try {
            JSONArray messages = partnerCall("call.poll").getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) partnerInbox.append(messages.getJSONObject(i)).append('\n');
            return partnerInbox.toString().contains(new JSONObject().put("channel", channel).put("message", message).toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void searchMatchesAnotherSearchingAccountAndChats() throws Exception {
        match();
        assertEquals(partner.getLong("accountId"), CallActivity.partnerData.getLong("user_id"));
        assertEquals(View.VISIBLE, call.findViewById(R.id.linearChatBox).getVisibility());

        ((EditText) call.findViewById(R.id.chatBoxEdtMsg)).setText("hello");
        tap(R.id.sendMessage);
        waitFor(() -> partnerGot(CallActivity.chatChannel, "hello"));
        partnerCall("call.send", "channel", CallActivity.chatChannel, "message", "hi there");
        ListView list = call.findViewById(R.id.chatBoxlistView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        UserSession mine = (UserSession) list.getAdapter().getItem(0), theirs = (UserSession) list.getAdapter().getItem(1);
        assertEquals(App.getInstance().getId(), mine.getUserId());
        assertEquals("hi there", theirs.getMessage());
        assertEquals(partner.getLong("accountId"), theirs.getUserId());
    }
}
