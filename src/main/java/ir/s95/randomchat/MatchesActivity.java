/*
 * Hosts MatchesFragment as this screen's single fragment, created through HostActivity's
 * newFragment hook.
 */
package ir.s95.randomchat;

import androidx.fragment.app.Fragment;

import ir.s95.randomchat.base.HostActivity;

/**
 * Shows the matches of the profileId extra's account.
 */
public class MatchesActivity extends HostActivity {

    @Override
    protected Fragment newFragment() {
        return new MatchesFragment();
    }
}
