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

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowSignedAmountsAndFollowTheList() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.fragment_balance_history);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(activity));
        List<CreditTransaction> transactions = new ArrayList<>();
        // A purchase on Android adds credits; a gift (type 1) spends them.
        transactions.add(new CreditTransaction(new JSONObject("{type:0,amount:30,paymentMethod:3,time:'today'}")));
        transactions.add(new CreditTransaction(new JSONObject("{type:1,amount:5,time:'now'}")));
        BalanceHistoryAdapter adapter = new BalanceHistoryAdapter(activity, transactions);
        list.setAdapter(adapter);
        ShadowLooper.idleMainLooper();

        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("+30 credits", text(first, R.id.credits));
        assertEquals("Credits bought (Android)", text(first, R.id.message));
        assertEquals("today", text(first, R.id.time));
        assertEquals("-5 credits", text(second, R.id.credits));
        assertEquals(activity.getString(R.string.label_payments_send_gift), text(second, R.id.message));
        assertEquals(first.getBottom(), second.getTop());

        transactions.add(0, new CreditTransaction(new JSONObject("{type:6,amount:10,time:'later'}")));
        adapter.j();
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getChildCount());
        assertEquals("+10 credits", text(list.getChildAt(0), R.id.credits));
        assertEquals("+30 credits", text(list.getChildAt(1), R.id.credits));
    }
}
