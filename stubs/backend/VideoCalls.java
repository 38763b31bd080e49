// Stands in for the server's random video-call matching and signalling (part of the backend
// stand-in; no media flows): accounts searching with a partner-gender filter are paired, each gets
// the other's data, channel messages are relayed between the two (polled, and pushed as type rvc),
// and "bye" ends both sides.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

class VideoCalls {
    static final int FREE_MINUTES = 3;
    static final String BYE = "bye";
    /** Put before the message of an "rvc" push; the app strips it. */
    static final String RVC_MARKER = "h@os@sad5wq#e45@";

    /** An account searching or in a call: the gender it wants (3 any), its partner, its inbox. */
    private static class Seat {
        int wants;
        long partner;
        boolean ended;
        JSONArray inbox = new JSONArray();
    }

    private final Backend backend;
    private final Map<Long, Seat> seats = new LinkedHashMap<>();
    /** The id of the last relayed message; each message has its own. */
    private long lastMessageId;

    VideoCalls(Backend backend) {
        this.backend = backend;
        backend.on("call.search", this::search);
        backend.on("call.poll", this::poll);
        backend.on("call.send", c -> {
            Seat seat = seats.get(c.me.id);
            if (seat == null || seat.partner == 0 || seat.ended) return Backend.error(1);
            if (c.str("message").equals(BYE)) {
                end(c.me.id, c.str("channel"));
            } else {
                // polled by the partner, and pushed to it too (type rvc: the marker, then the message)
                JSONObject message = message(c.str("channel"), c.str("message"));
                seats.get(seat.partner).inbox.put(message);
                backend.push(seat.partner, "rvc", RVC_MARKER + message, c.me.id);
            }
            return Backend.ok();
        });
        backend.on("call.end", c -> {
            end(c.me.id, "control");
            return Backend.ok();
        });
    }

    private JSONObject message(String channel, String text) throws JSONException {
        return new JSONObject().put("id", ++lastMessageId).put("channel", channel).put("message", text);
    }

    private static boolean accepts(int wants, Account account) {
        return wants != 0 && wants != 1 || account.gender == wants;
    }

    /**
     * Leaves the queue or the call; a partner gets "bye" on the channel and its call ends. A seat
     * already ended ends nothing else: its partner may be searching anew.
     */
    private void end(long id, String channel) throws JSONException {
        Seat seat = seats.remove(id);
        if (seat == null || seat.ended || seat.partner == 0 || !seats.containsKey(seat.partner)) return;
        Seat other = seats.get(seat.partner);
        other.inbox.put(message(channel, BYE));
        other.ended = true;
    }

    /** Starts a search (ending any call the account was in) and pairs it with a waiting account at once if one fits. */
    private JSONObject search(Backend.Call c) throws JSONException {
        end(c.me.id, "control");
        Seat seat = new Seat();
        seat.wants = c.params.containsKey("sex") ? c.num("sex") : 3;
        c.me.appVCode = c.num("appVCode");
        for (Map.Entry<Long, Seat> entry : seats.entrySet()) {
            Seat other = entry.getValue();
            Account account = backend.accounts.get(entry.getKey());
            if (other.partner == 0 && !other.ended && accepts(seat.wants, account) && accepts(other.wants, c.me)) {
                seat.partner = account.id;
                other.partner = c.me.id;
                break;
            }
        }
        seats.put(c.me.id, seat);
        return poll(c);
    }

    /**
     * The call's state: paired with the partner's data (its distance as the hot game gives it, 0
     * unless both have a location), the messages relayed since the last poll, and ended once the
     * partner said "bye" (the seat is then gone).
     */
    private JSONObject poll(Backend.Call c) throws JSONException {
        Seat seat = seats.get(c.me.id);
        if (seat == null) return Backend.ok().put("paired", false).put("ended", true).put("messages", new JSONArray());
        JSONObject reply = Backend.ok().put("paired", seat.partner != 0).put("ended", seat.ended).put("messages", seat.inbox);
        seat.inbox = new JSONArray();
        if (seat.ended) seats.remove(c.me.id);
        Account partner = backend.accounts.get(seat.partner);
        if (partner == null) return reply;
        return reply.put("partner", new JSONObject().put("appVCode", partner.appVCode).put("user_id", partner.id)
                .put("cityN", partner.city).put("fullname", partner.fullname).put("age", partner.age)
                .put("gender", partner.gender).put("photo", partner.photo).put("login", partner.username)
                .put("distance", Social.distance(c.me, partner)));
    }
}
