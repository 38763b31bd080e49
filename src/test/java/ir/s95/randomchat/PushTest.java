/*
 * Checks how MyFcmListenerService handles the pushes the backend records for an account. It
 * replays those pushes into the service under Robolectric, then inspects notifications, lists,
 * open chats and stored preferences. Each test acts through backend calls as one account, then
 * calls deliver for the receiving account. deliver keeps a per-account count of payloads already
 * handed over, so each call replays only the new ones. It then idles the main looper so their
 * effects land before the asserts. Notifications are read by id from the shadow notification
 * manager, as title and text joined by a colon.
 */
package ir.s95.randomchat;

import static android.os.Looper.getMainLooper;
import static ir.s95.randomchat.TwoAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import ir.s95.randomchat.app.App;
import ir.s95.randomchat.model.ChatMessage;
import ir.s95.randomchat.service.MyFcmListenerService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Pushes as the platform delivers them to MyFcmListenerService: the payloads the backend stand-in
 * recorded for an account after another account acted there.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private TwoAccounts accounts;
    private JSONObject me, partner;
    private String myId, partnerId;
    /**
     * Keyed by the accountId string; the value is how many of that account's recorded pushes were
     * already replayed, and a missing key means none.
     */
    private final Map<String, Integer> delivered = new HashMap<>();

    @Before
    public void signUp() throws Exception {
        accounts = new TwoAccounts();
        me = accounts.me;
        partner = accounts.partner;
        myId = me.getString("accountId");
        partnerId = partner.getString("accountId");
        // Verifies the partner's phone so the backend accepts the partner's messages; an
        // unverified sender gets 506, as the OTP test shows.
        accounts.backend.verifyPhone(partner.getLong("accountId"), "9120000002");
    }

    @After
    public void stop() throws Exception {
        TwoAccounts.stop(accounts.backend);
        // Restores the static flag, so a later test does not start with the value an activity left
        // here.
        MainActivity.inBackground = true;
    }

    private JSONObject call(String method, JSONObject as, String... fields) throws Exception {
        return accounts.call(method, as, fields);
    }

    private JSONObject account(String username) throws Exception {
        return TwoAccounts.signUp(accounts.backend, username, username);
    }

    /** Hands the service, as the platform would, each payload recorded for the account since the last call. */
    private void deliver(JSONObject to) throws Exception {
        List<JSONObject> pushes = accounts.backend.pushes(to.getLong("accountId"));
        // Starts after the stored count: the first call replays everything, and a call after two
        // more actions replays just those two.
        for (int i = delivered.getOrDefault(to.getString("accountId"), 0); i < pushes.size(); i++) handOver(pushes.get(i));
        delivered.put(to.getString("accountId"), pushes.size());
        shadowOf(getMainLooper()).idle();
    }

    /** Hands the payload to the service as the platform would. */
    static void handOver(JSONObject payload) throws Exception {
        Map<String, String> data = new HashMap<>();
        // Every value goes through getString, so numbers in the payload reach the service as text,
        // the only type RemoteMessage data holds.
        for (Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, payload.getString(key));
        }
        // Builds a new service instance for each payload and runs its creation before
        // onMessageReceived.
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(new RemoteMessage(data));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager shade() {
        return shadowOf(notifications());
    }

    /** The title and text of the notification shown under this id, null if none. */
    private static String shown(int id) {
        Notification notification = shade().getNotification(id);
        if (notification == null) return null;
        // For example "Partner: how are you" for a chat message from the partner.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String lastMessage(RecyclerView list) {
        // Reads only the first row, since these tests have one conversation.
        return ((TextView) list.getChildAt(0).findViewById(R.id.lastMessage)).getText().toString();
    }

    @Test
    public void aChatMessageIsListedAndNotifiedWhileTheListIsNotInFront() throws Exception {
        // pageId 5 is the page the launcher opens for a signed-in user, as RegisterActivityTest
        // checks.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("pageId", 5)).setup();
        accounts.send(partner, me, "sthello", 100);
        deliver(me);
        RecyclerView list = main.get().findViewById(R.id.recycler_view);
        assertEquals("hello", lastMessage(list));
        // While the list is in front, the message is listed but nothing is notified under id 9.
        assertNull(shown(9));

        // Pausing takes the list out of the front, so the next message must also notify.
        main.pause();
        accounts.send(partner, me, "sthow are you", 101);
        deliver(me);
        assertEquals("Partner: how are you", shown(9));
        // Still one row: the conversation is updated in place, and its last message is replaced
        // rather than a row added.
        assertEquals(1, list.getChildCount());
        assertEquals("how are you", lastMessage(list));
    }

    @Test
    public void anOpenChatTakesTheMessageTypingAndSeen() throws Exception {
        // The extras name the partner as sender and me as receiver, so pushes from the partner
        // belong to this chat.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("profileId", partner.getLong("accountId")).putExtra("withProfile", "Partner")
                .putExtra("with_user_username", "partner").putExtra("with_user_fullname", "Partner")
                .putExtra("with_user_photo_url", "").putExtra("fromUserId", partner.getLong("accountId"))
                .putExtra("toUserId", me.getLong("accountId"));
        Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Waits until the chat has loaded before pushing, so the message reaches a ready screen.
        waitFor(() -> chat.findViewById(R.id.contentScreen).getVisibility() == View.VISIBLE);
        accounts.send(partner, me, "sthi there", 100);
        deliver(me);
        ListView list = chat.findViewById(R.id.listView);
        // After the push the adapter holds two items, and the pushed message is at index 1.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("hi there", ((ChatMessage) list.getAdapter().getItem(1)).getMessage());
        // With the chat open, no notification is shown for its message.
        assertNull(shown(9));
        // the text goes to this app's receivers alone
        assertEquals(chat.getPackageName(), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> "byh.chat".equals(sent.getAction())).findFirst().get().getPackage());

        // The notifyId value picks the effect: 27 shows the typing label, 28 hides the status
        // line, and 15 stores the last-seen time.
        call("chat.notify", partner, "toUserId", myId, "notifyId", "27", "lastSeen", "150");
        deliver(me);
        assertEquals(string(R.string.label_typing), ChatActivity.statusText.getText().toString());
        call("chat.notify", partner, "toUserId", myId, "notifyId", "28", "lastSeen", "160");
        deliver(me);
        assertEquals(View.GONE, ChatActivity.statusText.getVisibility());
        call("chat.notify", partner, "toUserId", myId, "notifyId", "15", "lastSeen", "170");
        deliver(me);
        // 170 is the value carried by the notifyId 15 push, stored under the key prefix plus
        // lastSeen_ and the partner's id.
        assertEquals(170, App.getPrefs().getLong(App.getInstance().getKeyPrefix() + "lastSeen_" + partnerId, 0));
    }

    @Test
    public void socialPushesNotifyWhenTheSettingAllows() throws Exception {
        call("profile.like", partner, "profileId", myId);
        call("friends.sendRequest", partner, "profileId", myId, "add", "1");
        // The partner needs credits before the backend accepts the gift.
        accounts.backend.addCredits(partner.getLong("accountId"), 100);
        call("gifts.send", partner, "giftTo", myId, "giftId", "1");
        // My like back, after the partner liked me, yields the match notification under id 25.
        call("profile.like", me, "profileId", partnerId);
        deliver(me);
        String title = string(R.string.label_gcm_message);
        // Likes carry their own title, while the other three use the shared title; %n becomes the
        // count, here 1.
        assertEquals(string(R.string.new_likes) + ": " + string(R.string.label_likes_profile).replace("%n", "1"), shown(3));
        assertEquals(title + ": " + string(R.string.label_gcm_friend_request).replace("%n", "1"), shown(7));
        assertEquals(title + ": " + string(R.string.label_gcm_gift), shown(14));
        assertEquals(title + ": " + string(R.string.label_gcm_new_match_found), shown(25));
        // Exactly these four are shown, with none extra.
        assertEquals(4, shade().size());
    }

    @Test
    public void aDisabledSettingOrAnotherAccountsPayloadShowsNothing() throws Exception {
        // Re-authorizes my account with gift pushes turned off.
        App.getInstance().authorize(me.put("allowGiftsGCM", 0));
        accounts.backend.addCredits(partner.getLong("accountId"), 100);
        call("gifts.send", partner, "giftTo", myId, "giftId", "1");
        deliver(me);
        call("profile.like", me, "profileId", partnerId);
        // Replays a payload recorded for the partner on this app, which is signed in as me.
        deliver(partner);
        assertEquals(0, shade().size());
        // Even with nothing shown, the app's notification count ends at 1.
        assertEquals(1, App.getInstance().getNotificationsCount());
    }

    @Test
    public void likesShowAtMostOnceAnHourWithTheirCount() throws Exception {
        call("profile.like", partner, "profileId", myId);
        deliver(me);
        // The first like was shown and is cleared here; its time starts the window that holds back
        // later likes.
        notifications().cancelAll();
        call("profile.like", account("third"), "profileId", myId);
        call("profile.like", account("fourth"), "profileId", myId);
        deliver(me);
        // Two more likes within that window show nothing.
        assertNull(shown(3));
        String stamp = App.getInstance().getKeyPrefix() + "3previus_gcm_like";
        // Backdates the stored like time by 3601, so the next like falls outside the window the
        // test name gives.
        App.getPrefs().edit().putLong(stamp, App.getPrefs().getLong(stamp, 0) - 3601).apply();
        call("profile.like", account("fifth"), "profileId", myId);
        deliver(me);
        // The count covers likes since the last one shown: third, fourth and fifth make 3.
        assertEquals(string(R.string.new_likes) + ": " + string(R.string.label_likes_profile).replace("%n", "3"), shown(3));
    }
}
