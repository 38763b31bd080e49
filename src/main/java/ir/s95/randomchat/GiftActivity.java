package ir.s95.randomchat;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The gifts to send to the account of the profileId extra (GiftFragment); it closes once one is
 * sent.
 */
public class GiftActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a restart the fragment manager brings the saved fragment back itself.
        if (savedInstanceState == null) {
            o0().i().p(android.R.id.content, new GiftFragment()).h();
        }
    }
}
