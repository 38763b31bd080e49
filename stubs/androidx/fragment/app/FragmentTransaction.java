// Stand-in for androidx.fragment.app.FragmentTransaction (the type the project chains through from
// FragmentManager.beginTransaction()): replace(containerViewId, fragment), and commit(), run at once.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentTransaction {
    private final FragmentManager mManager;
    private final ArrayList<Object[]> mReplaces = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        mReplaces.add(new Object[]{containerViewId, fragment});
        return this;
    }

    public int commit() {
        for (Object[] op : mReplaces) mManager.replace((Integer) op[0], (Fragment) op[1]);
        // Always 0 here; the library returns the back stack entry id, or a negative number when
        // addToBackStack was not called.
        return 0;
    }
}
