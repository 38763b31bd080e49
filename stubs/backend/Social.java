// Stands in for the server's social methods (part of the backend stand-in): profiles and my
// attributes, friends and requests, likes and matches, guests, reports, hot game, spotlight and
// the notifications list, with the badge counters of the account object.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Social {
    /** Profile attributes that account.saveSettings takes (each an int chosen in its dialog). */
    static final String[] ATTRIBUTES = {"relationshipStatus", "politicalViews", "worldView", "personalPriority",
            "importantInOthers", "smokingViews", "alcoholViews", "youLooking", "youLike", "sexOrientation"};
    /** Push types that also make an entry in the notifications list. */
    static final String NOTICES = ",3,6,7,12,14,20,25,";

    private final Backend backend;
    /** liker → liked → time; a like both ways is a match. */
    private final Map<Long, Map<Long, Long>> likes = new HashMap<>();
    /** requester → asked → time. */
    private final Map<Long, Map<Long, Long>> requests = new HashMap<>();
    /** both directions: account → friend → time. */
    private final Map<Long, Map<Long, Long>> friends = new HashMap<>();
    /** profile → guest → time of the last visit. */
    private final Map<Long, Map<Long, Long>> guests = new HashMap<>();
    private final Map<Long, List<JSONObject>> notices = new HashMap<>();
    /** account → counter name → the total the account had seen when it last opened that list. */
    private final Map<Long, Map<String, Integer>> seen = new HashMap<>();
    private final LinkedHashMap<Long, Long> spotlight = new LinkedHashMap<>();
    final List<JSONObject> reports = new ArrayList<>();

    Social(Backend backend) {
        this.backend = backend;
        backend.on("profile.get", this::profile);
        backend.on("account.saveSettings", this::saveSettings);
        backend.on("friends.get", this::friendList);
        backend.on("friends.sendRequest", this::friendRequest);
        backend.on("profile.like", this::like);
        backend.on("profile.getFans", c -> {
            Account profile = account(c);
            if (c.num("itemId") == 0 && profile == c.me) see(c.me, "likes");
            return Backend.page(cards(whoLiked(profile.id), c.me), c.num("itemId"), "itemId");
        });
        backend.on("matches.get", c -> {
            Account profile = account(c);
            if (c.num("itemId") == 0 && profile == c.me) see(c.me, "matches");
            return Backend.page(cards(matches(profile.id), c.me), c.num("itemId"), "itemId");
        });
        backend.on("guests.get", c -> {
            if (c.num("itemId") == 0) see(c.me, "guests");
            return Backend.page(cards(newestFirst(guests.get(c.me.id)), c.me), c.num("itemId"), "itemId");
        });
        backend.on("notifications.get", c -> {
            if (c.num("itemId") == 0) see(c.me, "notifications");
            List<JSONObject> items = new ArrayList<>(notices.getOrDefault(c.me.id, new ArrayList<>()));
            java.util.Collections.reverse(items);
            return Backend.page(items, c.num("itemId"), "itemId");
        });
        backend.on("profile.report", c -> {
            if (!backend.accounts.containsKey(c.lng("profileId"))) return Backend.error(1);
            reports.add(new JSONObject().put("from", c.me.id).put("profileId", c.lng("profileId"))
                    .put("reason", c.num("reason")).put("description", c.str("description")));
            return Backend.ok();
        });
        backend.on("hotgame.get", this::hotGame);
        backend.on("spotlight.get", c -> Backend.page(cards(newestFirst(spotlight), c.me), c.num("itemId"), "itemId"));
        backend.on("spotlight.add", c -> {
            if (!backend.credits.charge(c.me, Credits.PRICES.get("spotlightCost"), 9, 0)) return Backend.error(1);
            spotlight.remove(c.me.id);
            spotlight.put(c.me.id, Backend.now());
            return Backend.ok();
        });
    }

    /** The profileId of the call, or the caller when it names no account. */
    Account account(Backend.Call c) {
        return backend.accounts.getOrDefault(c.lng("profileId"), c.me);
    }

    static List<Long> newestFirst(Map<Long, Long> map) {
        List<Long> ids = new ArrayList<>(map == null ? new ArrayList<>() : map.keySet());
        java.util.Collections.reverse(ids);
        return ids;
    }

    private List<Long> whoLiked(long id) {
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<Long, Map<Long, Long>> entry : likes.entrySet()) {
            if (entry.getValue().containsKey(id)) ids.add(0, entry.getKey());
        }
        return ids;
    }

    /** The accounts this one liked, newest first. */
    List<Long> likedBy(long liker) {
        return newestFirst(likes.get(liker));
    }

    private boolean liked(long liker, long liked) {
        return likes.getOrDefault(liker, new HashMap<>()).containsKey(liked);
    }

    private List<Long> matches(long id) {
        List<Long> ids = new ArrayList<>();
        for (long other : whoLiked(id)) if (liked(id, other)) ids.add(other);
        return ids;
    }

    /** 0 none, 1 a request from the other waits for me, 2 my request waits, 3 friends. */
    int friendStatus(long me, long other) {
        if (friends.getOrDefault(me, new HashMap<>()).containsKey(other)) return 3;
        if (requests.getOrDefault(me, new HashMap<>()).containsKey(other)) return 2;
        return requests.getOrDefault(other, new HashMap<>()).containsKey(me) ? 1 : 0;
    }

    /** The profile card of the lists (model.Friend's keys) as the viewer sees it. */
    JSONObject card(Account a, Account viewer) throws JSONException {
        return new JSONObject().put("id", a.id).put("username", a.username).put("fullname", a.fullname)
                .put("photoUrl", a.photoUrl()).put("photoAccess", 1).put("age", a.age).put("gender", a.gender)
                .put("city", a.city).put("location", (a.city + " " + a.region).trim())
                .put("distance", distance(viewer, a)).put("online", a.online()).put("verified", a.verified)
                .put("proMode", a.pro).put("liked", liked(viewer.id, a.id))
                .put("matched", liked(viewer.id, a.id) && liked(a.id, viewer.id))
                .put("friendStatus", friendStatus(viewer.id, a.id));
    }

    List<JSONObject> cards(List<Long> ids, Account viewer) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (long id : ids) {
            Account account = backend.accounts.get(id);
            if (account != null && account.state == 0) items.add(card(account, viewer));
        }
        return items;
    }

    /** Kilometres between two accounts, 0 when either has no location. */
    static double distance(Account a, Account b) {
        if (a.lat == 0 && a.lng == 0 || b.lat == 0 && b.lng == 0) return 0;
        double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(2 * 6371 * Math.asin(Math.sqrt(h)) * 10) / 10.0;
    }

    /** Reading a profile; another account's visit is recorded among its guests unless in ghost mode. */
    private JSONObject profile(Backend.Call c) throws JSONException {
        Account a = backend.accounts.get(c.lng("profileId"));
        if (a == null || a.state != 0) return Backend.error(1);
        if (a != c.me && c.me.ghostMode == 0) {
            guests.computeIfAbsent(a.id, k -> new LinkedHashMap<>()).remove(c.me.id);
            guests.get(a.id).put(c.me.id, Backend.now());
        }
        JSONObject profile = card(a, c.me).put("error", false).put("coverUrl", a.cover.length() > 4 ? Account.PHOTO_URL + a.cover : "")
                .put("feeling", a.feeling).put("inBlackList", backend.chats.blocked(c.me.id, a.id))
                .put("friendsCount", friends.getOrDefault(a.id, new HashMap<>()).size())
                .put("likesCount", whoLiked(a.id).size()).put("matchesCount", matches(a.id).size());
        for (String name : ATTRIBUTES) profile.put(name, a.attributes.getOrDefault(name, 0));
        return profile;
    }

    /** Saving my attributes: only the fields the call carries change. */
    private JSONObject saveSettings(Backend.Call c) throws JSONException {
        for (String name : ATTRIBUTES) if (c.params.containsKey(name)) c.me.attributes.put(name, c.num(name));
        if (c.params.containsKey("gender")) c.me.gender = c.num("gender");
        if (c.params.containsKey("age")) c.me.age = c.num("age");
        if (c.str("fullname").length() > 1) c.me.fullname = c.str("fullname");
        if (c.params.containsKey("city")) c.me.city = c.str("city");
        if (c.params.containsKey("lat")) c.me.lat = c.dbl("lat");
        if (c.params.containsKey("lng")) c.me.lng = c.dbl("lng");
        c.params.put("profileId", Long.toString(c.me.id));
        return profile(c);
    }

    private JSONObject friendList(Backend.Call c) throws JSONException {
        Account profile = account(c);
        if (c.num("itemId") == 0 && profile == c.me) see(c.me, "friends");
        List<JSONObject> items = new ArrayList<>();
        for (long id : newestFirst(friends.get(profile.id))) {
            Account a = backend.accounts.get(id);
            if (a.state != 0) continue;
            items.add(new JSONObject().put("friendUserId", a.id).put("friendUserUsername", a.username)
                    .put("friendUserFullname", a.fullname).put("friendUserPhotoUrl", a.photoUrl())
                    .put("friendUserVerified", a.verified).put("friendUserOnline", a.online()).put("friendUserPro", a.pro)
                    .put("friendUserGender", a.gender).put("friendUserAge", a.age).put("friendStatus", friendStatus(c.me.id, a.id)));
        }
        return Backend.page(items, c.num("itemId"), "itemId");
    }

    private JSONObject friendRequest(Backend.Call c) throws JSONException {
        Account other = backend.accounts.get(c.lng("profileId"));
        if (other == null || other == c.me) return Backend.error(1);
        if (c.num("add") == 1) {
            int status = friendStatus(c.me.id, other.id);
            if (status == 1) {
                requests.get(other.id).remove(c.me.id);
                friends.computeIfAbsent(c.me.id, k -> new LinkedHashMap<>()).put(other.id, Backend.now());
                friends.computeIfAbsent(other.id, k -> new LinkedHashMap<>()).put(c.me.id, Backend.now());
                backend.push(other.id, "12", c.me.fullname, c.me.id);
            } else if (status == 0) {
                requests.computeIfAbsent(c.me.id, k -> new LinkedHashMap<>()).put(other.id, Backend.now());
                backend.push(other.id, "7", c.me.fullname, c.me.id);
            }
        } else {
            requests.getOrDefault(c.me.id, new HashMap<>()).remove(other.id);
            requests.getOrDefault(other.id, new HashMap<>()).remove(c.me.id);
            friends.getOrDefault(c.me.id, new HashMap<>()).remove(other.id);
            friends.getOrDefault(other.id, new HashMap<>()).remove(c.me.id);
        }
        return Backend.ok().put("friendStatus", friendStatus(c.me.id, other.id));
    }

    private JSONObject like(Backend.Call c) throws JSONException {
        Account other = backend.accounts.get(c.lng("profileId"));
        if (other == null || other == c.me) return Backend.error(1);
        if (!liked(c.me.id, other.id)) {
            likes.computeIfAbsent(c.me.id, k -> new LinkedHashMap<>()).put(other.id, Backend.now());
            backend.push(other.id, "3", c.me.fullname, c.me.id);
            if (liked(other.id, c.me.id)) {
                backend.push(other.id, "25", c.me.fullname, c.me.id);
                backend.push(c.me.id, "25", other.fullname, other.id);
            }
        }
        return Backend.ok().put("matched", liked(other.id, c.me.id));
    }

    /**
     * Nearest first within the distance (all, at distance 0, when the caller has no location),
     * by gender unless 3, skipping visited_arr. The cursor is the last card's distance and id.
     */
    private JSONObject hotGame(Backend.Call c) throws JSONException {
        if (c.dbl("lat") != 0 || c.dbl("lng") != 0) {
            c.me.lat = c.dbl("lat");
            c.me.lng = c.dbl("lng");
        }
        List<String> visited = java.util.Arrays.asList(c.str("visited_arr").split(","));
        boolean located = c.me.lat != 0 || c.me.lng != 0;
        double lastDistance = c.dbl("lastDistance");
        long lastId = c.lng("lastAuthorize");
        List<Account> found = new ArrayList<>();
        for (Account a : backend.accounts.values()) {
            double km = distance(c.me, a);
            if (a == c.me || a.state != 0 || visited.contains(Long.toString(a.id))) continue;
            if (c.num("sex") != 3 && a.gender != c.num("sex")) continue;
            if (located && (a.lat == 0 && a.lng == 0 || km > c.num("distance"))) continue;
            if (km < lastDistance || km == lastDistance && a.id <= lastId) continue;
            found.add(a);
        }
        found.sort((a, b) -> distance(c.me, a) != distance(c.me, b)
                ? Double.compare(distance(c.me, a), distance(c.me, b)) : Long.compare(a.id, b.id));
        List<Long> ids = new ArrayList<>();
        for (Account a : found.subList(0, Math.min(Backend.PAGE, found.size()))) ids.add(a.id);
        JSONObject reply = Backend.ok().put("items", new org.json.JSONArray(cards(ids, c.me)));
        if (ids.isEmpty()) return reply.put("lastAuthorize", lastId).put("lastDistance", lastDistance);
        Account last = backend.accounts.get(ids.get(ids.size() - 1));
        return reply.put("lastAuthorize", last.id).put("lastDistance", distance(c.me, last));
    }

    /** Records a notifications-list entry for the social push types. */
    void notice(long to, String type, long fromId) throws JSONException {
        Account from = backend.accounts.get(fromId);
        if (!NOTICES.contains("," + type + ",") || from == null) return;
        notices.computeIfAbsent(to, k -> new ArrayList<>()).add(new JSONObject().put("id", backend.newId())
                .put("type", Integer.parseInt(type)).put("fromUserId", from.id).put("fromUserUsername", from.username)
                .put("fromUserFullname", from.fullname).put("fromUserPhotoUrl", from.photoUrl())
                .put("createAt", Backend.now()).put("timeAgo", Backend.timeAgo(Backend.now())));
    }

    private int total(Account a, String counter) {
        switch (counter) {
            case "friends":
                return friends.getOrDefault(a.id, new HashMap<>()).size();
            case "likes":
                return whoLiked(a.id).size();
            case "matches":
                return matches(a.id).size();
            case "guests":
                return guests.getOrDefault(a.id, new HashMap<>()).size();
            default:
                return notices.getOrDefault(a.id, new ArrayList<>()).size();
        }
    }

    private void see(Account a, String counter) {
        seen.computeIfAbsent(a.id, k -> new HashMap<>()).put(counter, total(a, counter));
    }

    /** The badge counters of the account object: totals, and new ones since the list was opened. */
    void counters(Account a, JSONObject json) throws JSONException {
        for (String counter : new String[]{"friends", "likes", "matches", "guests", "notifications"}) {
            int total = total(a, counter), fresh = total - seen.getOrDefault(a.id, new HashMap<>()).getOrDefault(counter, 0);
            String name = Character.toUpperCase(counter.charAt(0)) + counter.substring(1);
            json.put(counter + "Count", counter.equals("notifications") ? fresh : total).put("new" + name + "Count", fresh);
        }
    }
}
