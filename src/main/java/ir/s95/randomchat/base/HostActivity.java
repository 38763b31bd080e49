/*
 * Shows one fragment in container_body. onCreate first lets the subclass build the content with
 * setContent, then either restores the fragment saved under "currentFragment" or asks newFragment
 * for a new one, and puts it in the container in place of whatever was there. onSaveInstanceState
 * stores that same fragment, so a recreated activity gets it back.
 */
package ir.s95.randomchat.base;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import ir.s95.randomchat.R;

/**
 * A screen that shows one fragment in its whole window (or in the container_body of the layout a
 * subclass's setContent gives), under the action bar that carries the activity's label. The
 * fragment reads the extras of this activity's intent.
 */
public abstract class HostActivity extends ProgressActivity {

    protected Fragment currentFragment;

    protected abstract Fragment newFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before the transaction below, which needs a view with the container_body
        // id.
        setContent();

        // newFragment is called only on a first start; after recreation the saved instance is
        // reused so its state survives.
        if (savedInstanceState != null)
            currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "currentFragment");
        else
            currentFragment = newFragment();

        getSupportFragmentManager()
            .beginTransaction().replace(R.id.container_body, currentFragment)
            .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        getSupportFragmentManager().putFragment(outState, "currentFragment", currentFragment);
    }

    /** Sets the window's content, which holds container_body for the fragment: here that alone. */
    protected void setContent() {
        FrameLayout body = new FrameLayout(this);
        body.setId(R.id.container_body);
        setContentView(body);
    }
}
