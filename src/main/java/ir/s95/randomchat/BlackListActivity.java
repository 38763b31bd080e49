/*
 * A HostActivity whose only content is a new BlackListFragment; all listing and unblocking happen
 * in that fragment.
 */
package ir.s95.randomchat;

import androidx.fragment.app.Fragment;

import ir.s95.randomchat.base.HostActivity;

/**
 * The accounts I blocked (BlackListFragment): unblock one, or open a profile.
 */
public class BlackListActivity extends HostActivity {

    @Override
    protected Fragment newFragment() {
        return new BlackListFragment();
    }
}
