/*
 * Hosts ReferralsFragment as this activity's only fragment, supplied through HostActivity's
 * newFragment hook.
 */
package ir.s95.randomchat;

import androidx.fragment.app.Fragment;

import ir.s95.randomchat.base.HostActivity;

/**
 * The accounts I invited (ReferralsFragment) and the way to share my invite link.
 */
public class ReferralsActivity extends HostActivity {

    @Override
    protected Fragment newFragment() {
        return new ReferralsFragment();
    }
}
