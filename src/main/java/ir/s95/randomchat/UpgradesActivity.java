package ir.s95.randomchat;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The upgrades bought with credits (UpgradesFragment): ghost mode, the verified badge, no ads, a
 * message pack.
 */
public class UpgradesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a restart the fragment manager brings the saved fragment back itself.
        if (savedInstanceState == null) {
            o0().i().p(android.R.id.content, new UpgradesFragment()).h();
        }
    }
}
