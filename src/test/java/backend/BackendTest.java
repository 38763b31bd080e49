package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The server rules the app's tests can't see: record formats, refusals, pairing, paging, charges. */
public class BackendTest {
    private final Backend backend = new Backend();

    private JSONObject call(String method, Object... pairs) throws Exception {
        Backend.Call call = new Backend.Call();
        for (int i = 0; i < pairs.length; i += 2) call.params.put(pairs[i].toString(), pairs[i + 1].toString());
        return backend.dispatch(method, call);
    }

    private JSONObject as(Account account, String method, Object... pairs) throws Exception {
        List<Object> all = new ArrayList<>(List.of("accountId", account.id, "accessToken", account.accessToken));
        all.addAll(List.of(pairs));
        return call(method, all.toArray());
    }

    private Account signUp(String username, int sex) throws Exception {
        JSONObject reply = call("account.signUp", "username", username, "fullname", username, "password", "12345678",
                "sex", sex, "age", 20, "clientId", "YOUR_CLIENT_ID", "hash", "h");
        return backend.account(reply.getLong("accountId"));
    }

    private JSONObject send(Account from, Account to, long createAt, String text) throws Exception {
        return as(from, "msg.new", "profileId", to.id, "messageText", text, "createAt", createAt,
                "fromUserName", from.username, "FromFullName", from.fullname, "FromLowPhoto", "a.jpg");
    }

    private static List<String> types(List<JSONObject> pushes) throws Exception {
        List<String> types = new ArrayList<>();
        for (JSONObject push : pushes) types.add(push.getString("type"));
        return types;
    }

    @Test
    public void chatKeepsTheRecordFormatThroughRepeatEditDeleteAndRemove() throws Exception {
        Account alice = signUp("alice", 1), bob = signUp("bobby", 0);
        backend.verifyPhone(alice.id, "09120000001");
        send(alice, bob, 100, "sthello");
        JSONObject again = send(alice, bob, 100, "sthello");
        assertEquals("sent", again.getJSONObject("message").getString("fcm_result"));
        assertEquals(Chats.FREE_MESSAGES - 1, alice.freeMessages);
        send(alice, bob, 100, "ethello again");
        JSONArray messages = as(bob, "chat.get").getJSONArray("messages");
        assertEquals(1, messages.length());
        String record = messages.getJSONObject(0).toString();
        assertTrue(record, record.startsWith("{\"c\":\"100\",\"u\":\"alice\",\"n\":\"alice\",\"p\":\"a.jpg\",\"s\":"));
        assertTrue(record, record.endsWith(",\"m\":\"sthello again\",\"t\":\"" + bob.id + "\",\"f\":\"" + alice.id + "\"}"));
        assertEquals(List.of("9", "9"), types(backend.pushes(bob.id)));

        send(alice, bob, 100, "dth");
        JSONObject tombstone = as(bob, "chat.get").getJSONArray("messages").getJSONObject(0);
        assertEquals("dth", tombstone.getString("m"));
        assertEquals("", tombstone.getString("u"));
        as(bob, "chat.remove", "profileId", alice.id);
        assertEquals(0, as(bob, "chat.get").getJSONArray("messages").length());
        assertEquals(1, as(alice, "chat.get").getJSONArray("messages").length());
    }

    @Test
    public void sendingIsRefusedUnverifiedOrBlocked() throws Exception {
        Account alice = signUp("alice", 1), bob = signUp("bobby", 0);
        assertEquals(506, send(alice, bob, 100, "sthi").getInt("error_code"));
        assertTrue(as(bob, "account.otp", "token", "t", "phoneNumber", "09120000001").getBoolean("verified"));
        assertFalse(send(bob, alice, 101, "sthi").getBoolean("error"));
        assertFalse(send(alice, bob, 102, "streply").getBoolean("error"));
        assertEquals(507, as(alice, "account.otp", "token", "t", "phoneNumber", "09120000001").getInt("error_code"));

        as(bob, "blacklist.add", "profileId", alice.id);
        JSONObject blockedByPartner = send(alice, bob, 103, "sthi");
        assertEquals(304, blockedByPartner.getInt("error_code"));
        assertEquals(alice.id, blockedByPartner.getLong("blockedUserId"));
        assertEquals(alice.id, send(bob, alice, 104, "sthi").getLong("blockedUserId"));
        assertEquals(alice.id, as(bob, "blacklist.get", "itemId", 0).getJSONArray("items").getJSONObject(0).getLong("userId"));
        as(bob, "blacklist.remove", "profileId", alice.id);
        assertFalse(send(alice, bob, 105, "sthi").getBoolean("error"));
    }

    @Test
    public void friendRequestsAndMutualLikes() throws Exception {
        Account alice = signUp("alice", 1), bob = signUp("bobby", 0);
        assertEquals(2, as(alice, "friends.sendRequest", "profileId", bob.id, "add", 1).getInt("friendStatus"));
        assertEquals(1, as(bob, "profile.get", "profileId", alice.id).getInt("friendStatus"));
        assertEquals(3, as(bob, "friends.sendRequest", "profileId", alice.id, "add", 1).getInt("friendStatus"));
        assertEquals(bob.id, as(alice, "friends.get", "profileId", alice.id, "itemId", 0)
                .getJSONArray("items").getJSONObject(0).getLong("friendUserId"));
        assertEquals(0, as(alice, "friends.sendRequest", "profileId", bob.id, "add", 0).getInt("friendStatus"));

        assertFalse(as(alice, "profile.like", "profileId", bob.id).getBoolean("matched"));
        assertEquals(0, as(alice, "matches.get", "itemId", 0).getJSONArray("items").length());
        assertTrue(as(bob, "profile.like", "profileId", alice.id).getBoolean("matched"));
        assertEquals(1, as(alice, "account.authorize").getInt("newMatchesCount"));
        assertEquals(bob.id, as(alice, "matches.get", "itemId", 0).getJSONArray("items").getJSONObject(0).getLong("id"));
        assertEquals(List.of("12", "3", "25"), types(backend.pushes(alice.id)));
        assertEquals(List.of("7", "3", "25"), types(backend.pushes(bob.id)));
        assertEquals(0, as(alice, "account.authorize").getInt("newMatchesCount"));
    }

    @Test
    public void hotGameIsNearestFirstByGenderSkippingVisitedAndPaged() throws Exception {
        Account me = signUp("player", 0), far = signUp("farfar", 1), near = signUp("nearby", 1), man = signUp("manman", 0);
        signUp("nowhere", 1);
        as(far, "account.saveSettings", "lat", 35.9, "lng", 51.4);
        as(near, "account.saveSettings", "lat", 35.71, "lng", 51.4);
        as(man, "account.saveSettings", "lat", 35.7, "lng", 51.4);
        JSONObject first = as(me, "hotgame.get", "distance", 100, "lat", 35.7, "lng", 51.4, "lastAuthorize", 0,
                "lastDistance", 0.0, "visited_arr", "0," + me.id, "sex", 1);
        JSONArray items = first.getJSONArray("items");
        assertEquals(2, items.length());
        assertEquals(near.id, items.getJSONObject(0).getLong("id"));
        assertEquals(far.id, items.getJSONObject(1).getLong("id"));
        assertEquals(0, as(me, "hotgame.get", "distance", 100, "lat", 0.0, "lng", 0.0, "lastAuthorize", first.getLong("lastAuthorize"),
                "lastDistance", first.getDouble("lastDistance"), "visited_arr", "0," + me.id, "sex", 1).getJSONArray("items").length());
        JSONArray unvisited = as(me, "hotgame.get", "distance", 10, "lat", 0.0, "lng", 0.0, "lastAuthorize", 0,
                "lastDistance", 0.0, "visited_arr", me.id + "," + me.id + "," + near.id, "sex", 3).getJSONArray("items");
        assertEquals(1, unvisited.length());
        assertEquals(man.id, unvisited.getJSONObject(0).getLong("id"));
    }

    @Test
    public void listsComeTwentyAPage() throws Exception {
        Account me = signUp("blocker", 0);
        for (int i = 0; i < 21; i++) as(me, "blacklist.add", "profileId", signUp("user" + i + "x", 1).id);
        JSONObject first = as(me, "blacklist.get", "itemId", 0);
        assertEquals(20, first.getJSONArray("items").length());
        JSONObject second = as(me, "blacklist.get", "itemId", first.getInt("itemId"));
        assertEquals(1, second.getJSONArray("items").length());
        assertEquals("user0x", second.getJSONArray("items").getJSONObject(0).getString("username"));
    }

    @Test
    public void creditsAreChargedAtServerPricesAndRecorded() throws Exception {
        Account me = signUp("buyer", 0), friend = signUp("friend", 1);
        assertTrue(as(me, "account.upgrade", "upgradeType", 2, "credits", 0, "d", 0).getBoolean("error"));
        backend.addCredits(me.id, 200);
        assertFalse(as(me, "account.upgrade", "upgradeType", 2, "credits", 1, "d", 0).getBoolean("error"));
        assertEquals(1, me.verified);
        assertFalse(as(me, "spotlight.add").getBoolean("error"));
        assertEquals(me.id, as(friend, "spotlight.get", "itemId", 0).getJSONArray("items").getJSONObject(0).getLong("id"));
        assertFalse(as(me, "gifts.send", "giftTo", friend.id, "giftId", 1).getBoolean("error"));
        assertTrue(as(me, "gifts.send", "giftTo", friend.id, "giftId", 8).getBoolean("error"));
        assertEquals(200 - 150 - 30 - 10, me.balance);
        JSONArray history = as(me, "payments.get", "itemId", 0).getJSONArray("items");
        int[] types = {1, 9, 2, 0};
        for (int i = 0; i < types.length; i++) assertEquals(types[i], history.getJSONObject(i).getInt("type"));
        assertEquals(List.of("14"), types(backend.pushes(friend.id)));
    }

    @Test
    public void deactivatedAccountCannotSignIn() throws Exception {
        Account me = signUp("leaver", 0);
        assertTrue(as(me, "account.deactivate", "password", "wrong").getBoolean("error"));
        assertFalse(as(me, "account.deactivate", "password", "12345678").getBoolean("error"));
        assertTrue(call("account.signIn", "username", "leaver", "password", "12345678").getBoolean("error"));
        assertEquals(401, as(me, "account.authorize").getInt("error_code"));
    }

    @Test
    public void videoCallPairsByGenderRelaysAndByeEndsBoth() throws Exception {
        Account man = signUp("manman", 0), woman = signUp("woman", 1), other = signUp("other", 0);
        assertFalse(as(man, "call.search", "sex", 1).getBoolean("paired"));
        assertFalse(as(other, "call.search", "sex", 3).getBoolean("paired"));
        JSONObject paired = as(woman, "call.search", "sex", 0);
        assertEquals(man.id, paired.getJSONObject("partner").getLong("user_id"));
        assertEquals(woman.id, as(man, "call.poll").getJSONObject("partner").getLong("user_id"));
        as(woman, "call.send", "channel", "chat", "message", "hi");
        assertEquals("hi", as(man, "call.poll").getJSONArray("messages").getJSONObject(0).getString("message"));
        as(man, "call.send", "channel", "control", "message", "bye");
        JSONObject ended = as(woman, "call.poll");
        assertTrue(ended.getBoolean("ended"));
        assertEquals("bye", ended.getJSONArray("messages").getJSONObject(0).getString("message"));
        assertFalse(as(other, "call.poll").getBoolean("paired"));
    }
}
