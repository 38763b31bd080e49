/*
 * Supplies the screen's only fragment: every newFragment() call builds a new SelectFeelingFragment
 * rather than reusing one.
 */
package ir.s95.randomchat;

import androidx.fragment.app.Fragment;

import ir.s95.randomchat.base.HostActivity;

/**
 * Picks my feeling with SelectFeelingFragment, which finishes this screen with the feeling as its
 * result.
 */
public class SelectFeelingActivity extends HostActivity {

    @Override
    protected Fragment newFragment() {
        return new SelectFeelingFragment();
    }
}
