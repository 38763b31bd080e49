package ir.s95.randomchat.base;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import ir.s95.randomchat.R;

/**
 * A screen that shows one fragment in its whole window, under the action bar that carries the
 * activity's label. The fragment reads the extras of this activity's intent.
 */
public abstract class HostActivity extends ProgressActivity {

    protected Fragment currentFragment;

    protected abstract Fragment newFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout body = new FrameLayout(this);
        body.setId(R.id.container_body);
        setContentView(body);

        if (savedInstanceState != null)
            currentFragment = o0().d0(savedInstanceState, "currentFragment");
        else
            currentFragment = newFragment();

        o0()
            .i().p(R.id.container_body, currentFragment)
            .h();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        o0().J0(outState, "currentFragment", currentFragment);
    }
}
