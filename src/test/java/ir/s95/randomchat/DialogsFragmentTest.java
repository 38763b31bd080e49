/*
 * Drives the messages page of MainActivity end to end. Each test has the partner account send to
 * my account through TwoAccounts, opens MainActivity on page 5 and pulls the list down so the page
 * fetches from the server. The tests then read the text views of the rows. A push is imitated by
 * calling DialogsFragment.saveIncomingMessages with a chat.get reply and broadcasting
 * "byh.refresh". The last test skips the screen and reads the conversation that
 * saveIncomingMessages writes into shared preferences under "dialogs_list".
 */
package ir.s95.randomchat;

import static android.os.Looper.getMainLooper;
import static ir.s95.randomchat.TwoAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.s95.randomchat.app.App;
import ir.s95.randomchat.model.Conversation;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The messages page of the main screen (pageId 5, as the launcher and a message push open it),
 * filled by pulling to refresh from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsFragmentTest {
    /**
     * Both signed-up accounts and the server they share, made fresh for each test; the list shown
     * is the one of accounts.me, the receiver of every message here.
     */
    private TwoAccounts accounts;
    private Activity main;

    @Before
    public void signIn() throws Exception {
        accounts = new TwoAccounts();
        // Every test relies on the partner having a verified phone; the extra senders in the
        // second test are verified the same way before they send.
        accounts.backend.verifyPhone(accounts.partner.getLong("accountId"), "+15550000001");
    }

    @After
    public void stop() throws Exception {
        // Shuts down the server TwoAccounts started, so the next test starts its own.
        TwoAccounts.stop(accounts.backend);
    }

    /**
     * The partner is always the sender and my account the receiver; createAt is the message time
     * on the same clock as App.getCurrentTime, which the tests offset from.
     */
    private void partnerSends(String text, long createAt) throws Exception {
        accounts.send(accounts.partner, accounts.me, text, createAt);
    }

    private void openMessagesPage() {
        // A new MainActivity with pageId 5, the value that selects the messages page; setup() runs
        // it through create, start and resume so its views exist.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("pageId", 5)).setup().get();
    }

    /** A pull down the list, as a finger does it. */
    private void pullToRefresh() {
        // Events go to the SwipeRefreshLayout itself: down at y 10, move to y 200, up at y 400, 10
        // ms apart, a 190-pixel drag meant to pass the layout's trigger distance and start a
        // refresh.
        View layout = main.findViewById(R.id.container_items);
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    private ViewGroup list() {
        // The RecyclerView holds one child per conversation; getChildCount counts only laid-out
        // rows, which is all of them for the few rows these tests make.
        return main.findViewById(R.id.recycler_view);
    }

    /**
     * Throws if the row or the view inside it is absent, so an assertion on a missing row fails
     * loudly.
     */
    private String text(int row, int id) {
        return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void conversationShowsWithPartnerLastMessageTimeAndUnreadMarkAndOpensTheChat() throws Exception {
        long createAt = App.getInstance().getCurrentTime() - 3600;
        partnerSends("sthello", createAt);
        partnerSends("sthow are you", createAt + 1);
        openMessagesPage();
        // Opening the page fetches nothing: the list stays empty until a pull.
        assertEquals(0, list().getChildCount());
        pullToRefresh();
        // The refresh doesn't finish within setup, so waitFor polls until exactly one row, the
        // partner's conversation, is shown.
        waitFor(() -> list().getChildCount() == 1);
        assertEquals("Partner", text(0, R.id.fullname));
        // The newer of the two messages is the one shown, without its leading two letters.
        assertEquals("how are you", text(0, R.id.lastMessage));
        assertTrue(text(0, R.id.timeAgo).matches("\\d\\d:\\d\\d"));
        // Both partner messages are unread, so the badge reads 2.
        assertEquals("2", text(0, R.id.newMessagesCount));
        // bottomNav is static on MainActivity, so this reads the navigation of the activity built
        // last; its messages item takes the unread title while the list has unread messages.
        assertEquals(main.getString(R.string.nav_messages_unread), MainActivity.bottomNav.getMenu().findItem(R.id.nav_messages).getTitle());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps within a second of the start are ignored
        // The click starts ChatActivity with the partner's account id as profileId and the
        // partner's username; the shadow records the intent instead of opening the screen.
        list().getChildAt(0).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(accounts.partner.getLong("accountId"), chat.getLongExtra("profileId", 0));
        assertEquals("partner", chat.getStringExtra("with_user_username"));
        // Opening the chat hides the row's unread badge at once.
        assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.newMessagesCount).getVisibility());

        // a message push saves the sync and tells the list to reload
        partnerSends("stare you there?", createAt + 2);
        // The saved state comes from the same chat.get reply my account would get, with null as
        // the second argument; the broadcast then makes the page reload from what was saved.
        DialogsFragment.saveIncomingMessages(accounts.call("chat.get", accounts.me).getJSONArray("messages"), null);
        main.sendBroadcast(new Intent("byh.refresh"));
        // Runs the queued broadcast and reload; afterwards only the new message counts as unread,
        // the first two having been read when the chat opened.
        shadowOf(getMainLooper()).idle();
        assertEquals("are you there?", text(0, R.id.lastMessage));
        assertEquals("1", text(0, R.id.newMessagesCount));
    }

    @Test
    public void unreadCountHoldsWithOtherConversationsListedAfterIt() throws Exception {
        // Ten minutes back; with the loop's ++createAt the order is fixed: partner "hi" at T,
        // third at T+1, fourth at T+2, partner "again" at T+3.
        long createAt = App.getInstance().getCurrentTime() - 600;
        partnerSends("sthi", createAt);
        for (String name : new String[]{"third", "fourth"}) {
            JSONObject other = TwoAccounts.signUp(accounts.backend, name, name);
            // Each extra account gets its own phone number from its name's length, ending in 5 for
            // "third" and 6 for "fourth", both unlike the partner's.
            accounts.backend.verifyPhone(other.getLong("accountId"), "+1555000000" + name.length());
            accounts.send(other, accounts.me, "sthey", ++createAt);
        }
        partnerSends("stagain", createAt + 1);
        openMessagesPage();
        pullToRefresh();
        waitFor(() -> list().getChildCount() == 3);
        assertEquals("Partner", text(0, R.id.fullname));
        // The partner's latest message is the newest, so its row is first, and both of its
        // messages still count as unread although other senders wrote between them.
        assertEquals("2", text(0, R.id.newMessagesCount));
    }

    @Test
    public void refreshWithTheServerOutOfReachEnds() throws Exception {
        openMessagesPage();
        // Stopped after the page opens but before the pull, so only the refresh request fails.
        accounts.backend.stop();
        pullToRefresh();
        // The test passes only if a failed request still ends the spinner; otherwise waitFor runs
        // out.
        waitFor(() -> !((SwipeRefreshLayout) main.findViewById(R.id.container_items)).isRefreshing());
        // With no rows, the page's message view shows the empty-list label.
        assertEquals(main.getString(R.string.label_empty_list), ((TextView) main.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void recentVideoChatPartnersShowNewestFirstAndOpenTheirProfile() throws Exception {
        JSONArray history = new JSONArray();
        for (String id : new String[]{"7", "8"}) {
            history.put(new JSONObject().put("user_id", id).put("login", "user" + id).put("fullname", "User " + id)
                    .put("gender", "0").put("cityN", "").put("age", "20").put("photo", "p" + id + ".jpg"));
        }
        // Written before the activity is built, under the app's key prefix plus "hhh1", as a JSON
        // array of entries whose fields are all strings.
        App.getPrefs().edit().putString(App.getInstance().getPrefKeyPrefix() + "hhh1", history.toString()).apply();
        openMessagesPage();
        ViewGroup strip = main.findViewById(R.id.recycler_view_random_histroy);
        // Both stored entries appear in the horizontal strip, and the entry stored last, id 8,
        // comes first.
        assertEquals(2, strip.getChildCount());
        assertEquals("User 8", ((TextView) strip.getChildAt(0).findViewById(R.id.fullname)).getText().toString());
        // The second tile is id 7; tapping its photo opens ProfileActivity with 7 as a long
        // profileId, though it was stored as the string "7".
        strip.getChildAt(1).findViewById(R.id.profilePhoto).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals("ir.s95.randomchat.ProfileActivity", profile.getComponent().getClassName());
        assertEquals(7, profile.getLongExtra("profileId", 0));
    }

    @Test
    public void deletedChatLeavesTheList() throws Exception {
        partnerSends("sthello", App.getInstance().getCurrentTime() - 60);
        openMessagesPage();
        pullToRefresh();
        waitFor(() -> list().getChildCount() == 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        list().getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The chat is built from the exact intent the row click produced, so it opens on the
        // partner.
        Activity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        shadowOf(chat).clickMenuItem(R.id.action_chat_delete);
        // Deleting goes through the server, so the chat finishes only after the reply.
        waitFor(chat::isFinishing);
        // Robolectric doesn't deliver the result by itself; handing it to the main screen is what
        // makes the page show the toast and drop the row without a refresh.
        shadowOf(main).receiveResult(open, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        assertEquals(main.getString(R.string.msg_chat_has_been_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list().getChildCount());
        // the server forgot it too: a refresh doesn't bring it back
        pullToRefresh();
        // The server no longer has the chat, so after the refresh the list stays empty and the
        // empty label shows.
        waitFor(() -> !((SwipeRefreshLayout) main.findViewById(R.id.container_items)).isRefreshing());
        assertEquals(0, list().getChildCount());
        assertEquals(main.getString(R.string.label_empty_list), ((TextView) main.findViewById(R.id.message)).getText().toString());
    }

    /** A record as chat.get and the push give it: c, t and f are strings, in this key order. */
    private static JSONObject record(long c, String m, long to, long from) throws Exception {
        return new JSONObject().put("c", Long.toString(c)).put("u", "partner").put("n", "Partner").put("p", "p.jpg")
                .put("s", 0).put("m", m).put("t", Long.toString(to)).put("f", Long.toString(from));
    }

    private static Conversation stored() throws Exception {
        // The saved list as a JSON array read from the app's shared preferences, "[]" when the key
        // is absent.
        JSONArray dialogs = new JSONArray(App.getSharedPref().getString(App.getInstance().getPrefPrefix() + "dialogs_list", "[]"));
        // Only the last entry is taken; with one partner per test it is the only entry, and null
        // means the list is empty.
        return dialogs.length() == 0 ? null : new Conversation(dialogs.getJSONObject(dialogs.length() - 1));
    }

    @Test
    public void storedConversationFollowsTheRecordsSaved() throws Exception {
        long myId = accounts.me.getLong("accountId"), partnerId = accounts.partner.getLong("accountId");
        // first is added twice to the batch below, so the same record, c 100, arrives twice.
        JSONObject first = record(100, "sthi", myId, partnerId);
        // an edit of a message not stored here changes nothing, and the records after it are saved
        DialogsFragment.saveIncomingMessages(new JSONArray().put(record(99, "etgone", myId, partnerId))
                .put(first).put(first).put(record(101, "sihttps://x.example/a.jpg,look", myId, partnerId)), null);
        // After the batch: record 99 changed nothing, 100 counted once and 101 is the latest, so
        // the conversation holds the text of 101.
        Conversation conversation = stored();
        assertEquals(partnerId, conversation.getRecipientId());
        // For the image record, the stored message is the part after the comma, "look".
        assertEquals("look", conversation.getMessage());
        assertEquals(2, conversation.getNewMessagesCount()); // the repeated record counts once
        // The stored photo is the record's "p" value with a base address placed in front of it.
        assertEquals("https://media.example/randomchat/photo/p.jpg", conversation.getPhoto());

        // Record 102 runs the other way, from me to the partner; the conversation still keys on
        // the partner, shows "ok" and clears the unread count.
        DialogsFragment.saveIncomingMessages(new JSONArray().put(record(102, "stok", partnerId, myId)), null);
        assertEquals(partnerId, stored().getRecipientId());
        assertEquals("ok", stored().getMessage());
        assertEquals(0, stored().getNewMessagesCount()); // my own answer leaves nothing unread

        // The deletion records come newest first and cover every stored id, 102, 100 and 101.
        DialogsFragment.saveIncomingMessages(new JSONArray().put(record(102, "dth", partnerId, myId))
                .put(record(100, "dth", myId, partnerId)).put(record(101, "dth", myId, partnerId)), null);
        assertNull(stored()); // with its last message deleted the conversation leaves the list
    }
}
