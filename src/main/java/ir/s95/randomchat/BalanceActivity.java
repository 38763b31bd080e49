package ir.s95.randomchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.s95.randomchat.app.App;

import java.util.Locale;

/**
 * The credits balance with the history of every change (BalanceHistoryFragment) and the way to the
 * upgrades bought with them. Credits are bought through billing, which this build does not have,
 * so nothing here adds any.
 */
public class BalanceActivity extends AppCompatActivity {

    TextView creditsLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);

        creditsLabel = (TextView) findViewById(R.id.labelCredits);
        findViewById(R.id.upgradesBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BalanceActivity.this, UpgradesActivity.class));
            }
        });

        // After a restart the fragment manager brings the saved fragment back itself.
        if (savedInstanceState == null) {
            o0().i().p(R.id.container_body, new BalanceHistoryFragment()).h();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance may have changed on the upgrades screen.
        creditsLabel.setText(String.format(Locale.getDefault(), getString(R.string.account_balance_label),
                App.getInstance().getBalance()));
    }
}
