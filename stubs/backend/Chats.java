// Stands in for the server's chat methods (part of the backend stand-in): messages in the record
// format of the contract §4, the conversation sync, seen/typing notices, stickers and the black list.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps sent messages in one in-memory list, each with a sequence number that is raised on every
 * send, edit and delete, and serves them per caller. msg.new reads the first character of the text
 * as the action. 's' adds a message; a repeat with the same createAt, sender and receiver returns
 * the existing one unchanged. 'e' and 'd' rewrite an existing message. After a send, edit or
 * delete, a type 9 notice is pushed to the receiver. chat.get returns the caller's records sorted
 * by createAt, skipping any whose sequence is not above the mark chat.remove stored for that
 * partner. Blocks are kept per blocker and refuse sending in both directions. The free-message
 * count drops on each new message, and non-premium accounts can't send once it reaches zero. The
 * constructor also renders the eight sticker images.
 */
class Chats {
    static final int FREE_MESSAGES = 50;
    static final int STICKERS = 8;

    /** A stored record with the order it came in (the record itself keeps the contract's key order). */
    private static class Message {
        long seq, c, from, to;
        JSONObject record;
    }

    private final Backend backend;
    private final List<Message> messages = new ArrayList<>();
    /** owner → partner → last message seq the owner removed with chat.remove. */
    private final Map<Long, Map<Long, Long>> removed = new HashMap<>();
    /** blocker → blocked → time. */
    final Map<Long, Map<Long, Long>> blocks = new HashMap<>();
    private long seq = 0;

    Chats(Backend backend) {
        this.backend = backend;
        for (int i = 1; i <= STICKERS; i++) backend.image("sticker" + i + ".png", 0x3366CC + i * 0x1F0F00);
        backend.on("msg.new", this::send);
        backend.on("msg.uploadImg", c -> {
            byte[] data = c.files.get("uploaded_file");
            if (data == null || data.length == 0) return Backend.error(1);
            return Backend.ok().put("imgUrl", "https://photos.example/randomchat/photo/" + backend.saveFile(data, ".jpg"));
        });
        backend.on("chat.get", this::sync);
        backend.on("chat.notify", c -> {
            int type = c.num("notifyId");
            if (type != 15 && type != 27 && type != 28 || !backend.accounts.containsKey(c.lng("toUserId"))) return Backend.error(1);
            backend.push(c.lng("toUserId"), Integer.toString(type), Long.toString(c.lng("lastSeen")), c.me.id);
            return Backend.ok();
        });
        backend.on("chat.remove", c -> {
            removed.computeIfAbsent(c.me.id, k -> new HashMap<>()).put(c.lng("profileId"), seq);
            return Backend.ok();
        });
        backend.on("stickers.get", c -> {
            JSONArray items = new JSONArray();
            for (int i = 1; i <= STICKERS; i++) {
                items.put(new JSONObject().put("id", i).put("imgUrl", "https://cdn.example/randomchat/photo/sticker" + i + ".png"));
            }
            return Backend.ok().put("itemId", 0).put("items", items);
        });
        backend.on("blacklist.add", c -> {
            if (!backend.accounts.containsKey(c.lng("profileId")) || c.lng("profileId") == c.me.id) return Backend.error(1);
            blocks.computeIfAbsent(c.me.id, k -> new LinkedHashMap<>()).put(c.lng("profileId"), Backend.now());
            return Backend.ok();
        });
        backend.on("blacklist.remove", c -> {
            blocks.getOrDefault(c.me.id, new HashMap<>()).remove(c.lng("profileId"));
            return Backend.ok();
        });
        backend.on("blacklist.get", this::blackList);
    }

    boolean blocked(long blocker, long blocked) {
        return blocks.getOrDefault(blocker, new HashMap<>()).containsKey(blocked);
    }

    private Message find(long c, long from, long to) {
        for (Message message : messages) {
            if (message.c == c && message.from == from && message.to == to) return message;
        }
        return null;
    }

    private static JSONObject record(long c, String u, String n, String p, long s, String m, long t, long f) throws JSONException {
        return new JSONObject().put("c", Long.toString(c)).put("u", u).put("n", n).put("p", p).put("s", s)
                .put("m", m).put("t", Long.toString(t)).put("f", Long.toString(f));
    }

    private JSONObject send(Backend.Call c) throws JSONException {
        Account to = backend.accounts.get(c.lng("profileId"));
        String text = c.str("messageText");
        long createAt = c.lng("createAt");
        if (to == null || to == c.me || text.length() < 2 || createAt <= 0) return Backend.error(1);
        if (blocked(c.me.id, to.id)) return Backend.error(304).put("blockedUserId", to.id);
        if (blocked(to.id, c.me.id)) return Backend.error(304).put("blockedUserId", c.me.id);
        char action = text.charAt(0);
        Message message = find(createAt, c.me.id, to.id);
        if (action == 's' && message != null) return sent(c.me, to, message); // a repeated POST
        if (action == 's') {
            // An unverified phone may answer a conversation but not start one.
            boolean started = false;
            for (Message m : messages) started |= m.from == to.id && m.to == c.me.id || m.from == c.me.id && m.to == to.id;
            if (c.me.otpVerified == 0 && !started) return Backend.error(506);
            if (!c.me.premium && c.me.freeMessages <= 0) return Backend.error(1);
            c.me.freeMessages--;
            message = new Message();
            message.c = createAt;
            message.from = c.me.id;
            message.to = to.id;
            message.record = record(createAt, c.str("fromUserName"), c.str("FromFullName"), c.str("FromLowPhoto"), Backend.now(), text, to.id, c.me.id);
            messages.add(message);
        } else if (action == 'e' && message != null) {
            // Stored as a new-message record, so a sync never carries an edit whose target is missing.
            message.record.put("m", "s" + text.substring(1));
        } else if (action == 'd' && message != null) {
            message.record = record(createAt, "", "", "", 0, "dth", to.id, c.me.id);
        } else if (action != 's') {
            return Backend.error(1);
        }
        message.seq = ++seq;
        JSONObject parsed = parse(text);
        String photo = c.str("FromLowPhoto");
        backend.push(to.id, "9", c.me.fullname, c.me.id, "msgId", message.seq, "msgFromUserId", c.me.id,
                "msgFromUserState", c.me.state, "msgFromUserVerify", c.me.verified, "msgCreateAt", createAt,
                "msgDate", Backend.date(Backend.now()), "msgTimeAgo", Backend.timeAgo(Backend.now()), "msgRemoveAt", 0,
                "msgFromUserUsername", c.str("fromUserName"), "msgFromUserFullname", c.str("FromFullName"),
                "msgFromUserPhotoUrl", photo.startsWith("https://") ? photo : "https://chat.example/randomchat/photo/" + photo,
                "msgMessage", text, "msgImgUrl", parsed.get("img"), "stickerImgUrl", parsed.get("sticker"), "stickerId", parsed.get("stickerId"));
        return sent(c.me, to, message);
    }

    private static JSONObject sent(Account me, Account to, Message message) throws JSONException {
        return Backend.ok().put("chatFromUserId", me.id).put("chatToUserId", to.id)
                .put("message", new JSONObject().put("id", message.seq).put("fcm_result", "sent"));
    }

    /** The image URL, sticker URL and sticker id of an encoded message text (contract §4). */
    private static JSONObject parse(String text) throws JSONException {
        String payload = text.substring(2).split("_spl_r")[0];
        String[] parts = payload.split(",", 2);
        JSONObject parsed = new JSONObject().put("img", "").put("sticker", "").put("stickerId", 0);
        if (text.charAt(1) == 'i') parsed.put("img", parts[0]);
        if (text.charAt(1) == 's') parsed.put("sticker", parts[0]).put("stickerId", parts.length > 1 ? parts[1] : "0");
        return parsed;
    }

    /** Every record of the caller's conversations that chat.remove hasn't hidden, ascending by c. */
    private JSONObject sync(Backend.Call c) throws JSONException {
        List<Message> mine = new ArrayList<>();
        Map<Long, Long> hidden = removed.getOrDefault(c.me.id, new HashMap<>());
        for (Message message : messages) {
            if (message.from != c.me.id && message.to != c.me.id) continue;
            long partner = message.from == c.me.id ? message.to : message.from;
            if (message.seq > hidden.getOrDefault(partner, 0L)) mine.add(message);
        }
        mine.sort((a, b) -> a.c != b.c ? Long.compare(a.c, b.c) : Long.compare(a.seq, b.seq));
        JSONArray items = new JSONArray();
        for (Message message : mine) items.put(message.record);
        return new JSONObject().put("messages", items).put("error", false);
    }

    private JSONObject blackList(Backend.Call c) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (Map.Entry<Long, Long> entry : blocks.getOrDefault(c.me.id, new HashMap<>()).entrySet()) {
            Account account = backend.accounts.get(entry.getKey());
            items.add(0, new JSONObject().put("id", account.id).put("userId", account.id)
                    .put("username", account.username).put("fullname", account.fullname)
                    .put("verified", account.verified).put("photoUrl", account.photoUrl())
                    .put("createAt", entry.getValue()).put("timeAgo", Backend.timeAgo(entry.getValue())));
        }
        return Backend.page(items, c.num("itemId"), "itemId");
    }
}
