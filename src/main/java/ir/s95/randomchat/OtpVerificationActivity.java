package ir.s95.randomchat;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Hosts OtpVerificationFragment, the phone verification the chat asks for when sending needs a
 * verified phone (error 506). The fragment fills the whole screen below the action bar.
 */
public class OtpVerificationActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a restart the fragment manager brings the saved fragment back itself.
        if (savedInstanceState == null) {
            o0().i().p(android.R.id.content, new OtpVerificationFragment()).h();
        }
    }
}
