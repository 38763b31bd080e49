/*
 * Hosts a new FriendsFragment; choosing whose friends to show happens in that fragment.
 */
package ir.s95.randomchat;

import androidx.fragment.app.Fragment;

import ir.s95.randomchat.base.HostActivity;

/**
 * Shows my friends, or those of the account in the profileId extra.
 */
public class FriendsActivity extends HostActivity {

    @Override
    protected Fragment newFragment() {
        return new FriendsFragment();
    }
}
