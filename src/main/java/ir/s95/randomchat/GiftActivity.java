/*
 * Hosts a new GiftFragment; this class adds nothing else to HostActivity.
 */
package ir.s95.randomchat;

import androidx.fragment.app.Fragment;

import ir.s95.randomchat.base.HostActivity;

/**
 * The gifts to send to the account of the profileId extra (GiftFragment); it closes once one is
 * sent.
 */
public class GiftActivity extends HostActivity {

    @Override
    protected Fragment newFragment() {
        return new GiftFragment();
    }
}
