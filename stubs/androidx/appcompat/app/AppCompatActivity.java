// Stand-in for androidx.appcompat.app.AppCompatActivity: a FragmentActivity whose support action bar is
// the framework one, set from a Toolbar with setSupportActionBar().
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar mActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        // Here the framework action bar takes the toolbar directly, while AppCompat wraps the
        // toolbar in its own action bar.
        setActionBar(toolbar);
        mActionBar = null;
    }

    public ActionBar getSupportActionBar() {
        if (mActionBar == null && getActionBar() != null) mActionBar = new ActionBar(getActionBar());
        return mActionBar;
    }
}
