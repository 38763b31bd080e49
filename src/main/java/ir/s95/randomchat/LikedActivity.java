/*
 * Hosts a new LikersFragment and adds nothing else to HostActivity.
 */
package ir.s95.randomchat;

import androidx.fragment.app.Fragment;

import ir.s95.randomchat.base.HostActivity;

/**
 * Shows the likers of the itemId extra (the menu sends my own id: the accounts I liked).
 */
public class LikedActivity extends HostActivity {

    @Override
    protected Fragment newFragment() {
        return new LikersFragment();
    }
}
