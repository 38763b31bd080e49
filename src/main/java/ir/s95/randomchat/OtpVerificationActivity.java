/*
 * Hosts OtpVerificationFragment as this activity's only fragment, supplied through HostActivity's
 * newFragment hook.
 */
package ir.s95.randomchat;

import androidx.fragment.app.Fragment;

import ir.s95.randomchat.base.HostActivity;

/**
 * Hosts OtpVerificationFragment, the phone verification the chat asks for when sending needs a
 * verified phone (error 506). The fragment fills the whole screen below the action bar.
 */
public class OtpVerificationActivity extends HostActivity {

    @Override
    protected Fragment newFragment() {
        return new OtpVerificationFragment();
    }
}
