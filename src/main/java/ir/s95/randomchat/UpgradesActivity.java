/*
 * Supplies the screen's only fragment: every newFragment() call builds a new UpgradesFragment
 * rather than reusing one.
 */
package ir.s95.randomchat;

import androidx.fragment.app.Fragment;

import ir.s95.randomchat.base.HostActivity;

/**
 * The upgrades bought with credits (UpgradesFragment): ghost mode, the verified badge, no ads, a
 * message pack.
 */
public class UpgradesActivity extends HostActivity {

    @Override
    protected Fragment newFragment() {
        return new UpgradesFragment();
    }
}
