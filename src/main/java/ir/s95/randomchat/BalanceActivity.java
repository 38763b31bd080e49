/*
 * Shows the credit balance above the history fragment and opens the upgrades screen from
 * upgradesBtn. On every resume it shows the kept balance at once, then asks the backend for the
 * account again and shows the balance a second time once that read succeeds.
 */
package ir.s95.randomchat;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.s95.randomchat.app.App;
import ir.s95.randomchat.base.HostActivity;

import java.util.Locale;

/**
 * The credits balance with the history of every change (BalanceHistoryFragment) and the way to the
 * upgrades bought with them. Credits are bought through billing, which this build does not have,
 * so nothing here adds any.
 */
public class BalanceActivity extends HostActivity {

    TextView creditsLabel;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_balance);

        // showBalance reads this field, so it has to be found before onResume first runs.
        creditsLabel = (TextView) findViewById(R.id.labelCredits);
        findViewById(R.id.upgradesBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BalanceActivity.this, UpgradesActivity.class));
            }
        });
    }

    @Override
    protected Fragment newFragment() {
        return new BalanceHistoryFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance may have changed on the upgrades screen, or on the backend through a payment.
        showBalance();
        MainActivity.refreshAccount(new Runnable() {
            @Override
            public void run() {
                showBalance();
            }
        });
    }

    private void showBalance() {
        // account_balance_label takes the balance as its format argument; the default locale picks
        // the digits shown.
        creditsLabel.setText(String.format(Locale.getDefault(), getString(R.string.account_balance_label),
                App.getInstance().getBalance()));
    }
}
