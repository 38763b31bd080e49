/*
 * Hosts a new FansFragment, which does the listing; this class adds nothing else.
 */
package ir.s95.randomchat;

import androidx.fragment.app.Fragment;

import ir.s95.randomchat.base.HostActivity;

/**
 * Shows the accounts that liked the profileId extra's account.
 */
public class LikesActivity extends HostActivity {

    @Override
    protected Fragment newFragment() {
        return new FansFragment();
    }
}
