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

    Credits(Backend backend) {
        this.backend = backend;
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
