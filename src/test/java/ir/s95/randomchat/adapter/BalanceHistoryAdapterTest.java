/*
 * Robolectric test that feeds the balance history adapter one transaction of each type, all for 7
 * credits, and checks each row's signed amount and its label inside the screen's list layout.
 */
package ir.s95.randomchat.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.s95.randomchat.R;
import ir.s95.randomchat.model.CreditTransaction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BalanceHistoryAdapterTest {

    /**
     * Reads a row's text by view id; the id must name a TextView, or the cast throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTypeHasItsLabelAndSign() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.fragment_balance_history);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Without a layout manager the RecyclerView lays out no rows, and getChildAt would find
        // none.
        list.setLayoutManager(new LinearLayoutManager(activity));
        // type, payment method, label; the first six add credits, type 7 has no label
        int[][] cases = {
                {0, 2, R.string.label_payments_credits_stripe}, {0, 3, R.string.label_payments_credits_android},
                {0, 4, R.string.label_payments_credits_ios}, {0, 5, R.string.label_payments_credits_admob},
                {5, 0, R.string.label_payments_registration_bonus}, {6, 0, R.string.label_payments_referral_bonus},
                {1, 0, R.string.label_payments_send_gift}, {2, 0, R.string.label_payments_verified_badge},
                {3, 0, R.string.label_payments_ghost_mode}, {4, 0, R.string.label_payments_off_admob},
                {8, 0, R.string.label_upgrades_pro_mode}, {9, 0, R.string.label_payments_spotlight_feature},
                {10, 0, R.string.label_payments_message_package}, {7, 0, 0}};
        List<CreditTransaction> transactions = new ArrayList<>();
        // Each case becomes the JSON a CreditTransaction reads: its type, amount 7 and its payment
        // method, which is 0 except in the first four cases.
        for (int[] c : cases) {
            transactions.add(new CreditTransaction(new JSONObject().put("type", c[0]).put("amount", 7).put("paymentMethod", c[1])));
        }
        list.setAdapter(new BalanceHistoryAdapter(activity, transactions));
        // Idling the main looper lets the list lay out its rows; all fourteen must fit on screen,
        // since getChildAt only sees rows that were laid out.
        ShadowLooper.idleMainLooper();

        for (int i = 0; i < cases.length; i++) {
            View row = list.getChildAt(i);
            // Rows 0 to 5 must show +7 credits and the rest -7; e.g. the seventh case, type 1,
            // expects -7 credits, and type 7, whose label is 0, expects empty text.
            assertEquals((i < 6 ? "+" : "-") + "7 credits", text(row, R.id.credits));
            assertEquals(cases[i][2] == 0 ? "" : activity.getString(cases[i][2]), text(row, R.id.message));
        }
    }
}
