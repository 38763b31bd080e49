// Stands in for the server's credit methods (part of the backend stand-in): upgrades, the payments
// history, the gift catalogue and sent gifts, referrals. Credits come only from Backend.addCredits.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Credits {
    /** Prices as the account object carries them (App.getPrices(), getSettings(), unlimitedTalkCost). */
    static final Map<String, Integer> PRICES = new LinkedHashMap<>();

    static {
        PRICES.put("verifiedBadgeCost", 150);
        PRICES.put("ghostModeCost", 100);
        PRICES.put("disableAdsCost", 200);
        PRICES.put("proModeCost", 300);
        PRICES.put("messagePackageCost", 50);
        PRICES.put("spotlightCost", 30);
        PRICES.put("unlimitedTalkCost", 20);
    }

    private final Backend backend;
    /** Payments history per account, oldest first. */
    private final Map<Long, List<JSONObject>> payments = new LinkedHashMap<>();

    static final int GIFTS = 8;

    /** receiver → gifts received, newest last. */
    private final Map<Long, List<JSONObject>> gifts = new LinkedHashMap<>();

    Credits(Backend backend) {
        this.backend = backend;
        for (int i = 1; i <= GIFTS; i++) backend.image("gift" + i + ".png", 0xCC3366 + i * 0x102030);
        backend.on("account.upgrade", this::upgrade);
        backend.on("payments.get", c -> {
            List<JSONObject> items = new ArrayList<>(payments.getOrDefault(c.me.id, new ArrayList<>()));
            java.util.Collections.reverse(items);
            return Backend.page(items, c.num("itemId"), "itemId");
        });
        backend.on("gifts.select", c -> {
            List<JSONObject> catalogue = new ArrayList<>();
            for (int i = 1; i <= GIFTS; i++) catalogue.add(gift(i));
            return Backend.page(catalogue, c.num("itemId"), "itemId");
        });
        backend.on("gifts.send", this::sendGift);
        backend.on("gifts.get", c -> {
            List<JSONObject> items = new ArrayList<>(gifts.getOrDefault(backend.social.account(c).id, new ArrayList<>()));
            java.util.Collections.reverse(items);
            return Backend.page(items, c.num("itemId"), "itemId");
        });
        backend.on("gifts.remove", c -> {
            List<JSONObject> mine = gifts.getOrDefault(c.me.id, new ArrayList<>());
            for (JSONObject gift : mine) {
                if (gift.getLong("id") == c.lng("itemId")) {
                    mine.remove(gift);
                    return Backend.ok();
                }
            }
            return Backend.error(1);
        });
        backend.on("referrals.get", c -> {
            List<Long> ids = new ArrayList<>();
            for (Account account : backend.accounts.values()) if (account.referrer == c.me.id) ids.add(0, account.id);
            return Backend.page(backend.social.cards(ids, c.me), c.num("itemId"), "itemId");
        });
    }

    private static JSONObject gift(int id) throws JSONException {
        return new JSONObject().put("id", id).put("cost", id * 10)
                .put("imgUrl", "https://cdn.example/randomchat/photo/gift" + id + ".png");
    }

    /** Charges the server's price of the upgrade type (not the client's "credits") and sets its flag. */
    private JSONObject upgrade(Backend.Call c) throws JSONException {
        int type = c.num("upgradeType");
        String price = type == 2 ? "verifiedBadgeCost" : type == 3 ? "ghostModeCost" : type == 4 ? "disableAdsCost"
                : type == 8 ? "proModeCost" : type == 10 ? "messagePackageCost" : type == 13 ? "unlimitedTalkCost" : null;
        if (price == null) return Backend.error(1);
        if (!charge(c.me, PRICES.get(price), type, 0)) return Backend.error(1).put("error_description", "Not enough credits");
        if (type == 2) c.me.verified = 1;
        if (type == 3) c.me.ghostMode = 1;
        if (type == 4) c.me.adsMode = 0;
        if (type == 10) c.me.freeMessages += 100;
        if (type == 8) {
            c.me.pro = true;
            c.me.proCreateAt = Backend.now();
        }
        return Backend.ok().put("balance", c.me.balance).put("pro_create_at", c.me.proCreateAt);
    }

    private JSONObject sendGift(Backend.Call c) throws JSONException {
        Account to = backend.accounts.get(c.lng("giftTo"));
        int id = c.num("giftId");
        if (to == null || to == c.me || id < 1 || id > GIFTS) return Backend.error(1);
        JSONObject gift = gift(id);
        if (!charge(c.me, gift.getInt("cost"), 1, 0)) return Backend.error(1).put("error_description", "Not enough credits");
        gifts.computeIfAbsent(to.id, k -> new ArrayList<>()).add(gift.put("giftId", id).put("id", backend.newId())
                .put("giftTo", to.id).put("fromUserId", c.me.id).put("fromUserUsername", c.me.username)
                .put("fromUserFullname", c.me.fullname).put("fromUserPhotoUrl", c.me.photoUrl())
                .put("createAt", Backend.now()).put("timeAgo", Backend.timeAgo(Backend.now())));
        backend.push(to.id, "14", c.me.fullname, c.me.id);
        return Backend.ok().put("balance", c.me.balance);
    }

    /** Takes cost credits (a negative cost adds them) and records the change; false when short. */
    boolean charge(Account account, int cost, int type, int paymentMethod) throws JSONException {
        if (account.balance < cost) return false;
        account.balance -= cost;
        payments.computeIfAbsent(account.id, k -> new ArrayList<>()).add(new JSONObject()
                .put("id", backend.newId()).put("type", type).put("amount", Math.abs(cost))
                .put("paymentMethod", paymentMethod).put("createAt", Backend.now())
                .put("time", Backend.date(Backend.now())));
        return true;
    }
}
