// Stand-in for androidx.fragment.app.FragmentManager: holds the fragments of an activity or of a parent fragment, moves them through the
// lifecycle as the host moves (attach, create, view into its container, start, resume and back down),
// saves and restores them, and dispatches the options menu to them.
package androidx.fragment.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.UUID;

public class FragmentManager {
    private static final String SAVED = "androidx:fragments";

    private final FragmentActivity mHost;
    private final Fragment mParent;
    final ArrayList<Fragment> mFragments = new ArrayList<>();
    int mState = Fragment.INITIALIZING;

    FragmentManager(FragmentActivity host) {
        mHost = host;
        mParent = null;
    }

    FragmentManager(Fragment parent) {
        mHost = null;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public void putFragment(Bundle bundle, String key, Fragment fragment) {
        // The id of any fragment is stored, null if the fragment was never added, unlike the
        // library, which throws IllegalStateException for a fragment it doesn't hold.
        bundle.putString(key, fragment.mWho);
    }

    /** The fragment put under key, restored with this manager. */
    public Fragment getFragment(Bundle bundle, String key) {
        // A stored id that matches no fragment gives null here, unlike the library, which throws
        // IllegalStateException.
        String who = bundle.getString(key);
        for (Fragment f : mFragments) {
            if (f.mWho.equals(who)) return f;
        }
        return null;
    }

    // ---- what the transaction, the DialogFragment and the pager adapter use ----

    /** Adds the fragment (its view goes into the view with containerId, 0 for none) and brings it to this manager's state. */
    void addFragment(Fragment f, int containerId, String tag) {
        if (f.mWho == null) f.mWho = UUID.randomUUID().toString();
        f.mContainerId = containerId;
        f.mTag = tag;
        f.mAdded = true;
        // A fragment added twice is listed twice here, unlike the library, which throws
        // IllegalStateException.
        mFragments.add(f);
        moveTo(f, mState);
    }

    /** Takes the fragment down to detached and drops it. */
    void removeFragment(Fragment f) {
        if (!mFragments.remove(f)) return;
        f.mAdded = false;
        FragmentActivity host = f.mActivity;
        moveTo(f, Fragment.INITIALIZING);
        f.mManager = null;
        if (f.mHasMenu && host != null) host.invalidateOptionsMenu();
    }

    void replace(int containerId, Fragment f) {
        for (Fragment old : new ArrayList<>(mFragments)) {
            if (old != f && old.mContainerId == containerId) removeFragment(old);
        }
        if (!mFragments.contains(f)) addFragment(f, containerId, null);
    }

    private FragmentActivity host() {
        return mParent != null ? mParent.mActivity : mHost;
    }

    private ViewGroup container(int id) {
        if (id == 0) return null;
        if (mParent != null) return mParent.mView == null ? null : (ViewGroup) mParent.mView.findViewById(id);
        return (ViewGroup) mHost.findViewById(id);
    }

    /** Moves every fragment to the host's new state. */
    void dispatch(int state) {
        mState = state;
        for (Fragment f : new ArrayList<>(mFragments)) moveTo(f, state);
    }

    private void moveTo(Fragment f, int target) {
        while (f.mState < target) {
            int s = f.mState;
            if (s == Fragment.INITIALIZING) {
                f.mActivity = host();
                f.mManager = this;
                f.onAttach(f.mActivity);
            } else if (s == Fragment.ATTACHED) {
                f.onCreate(f.mSavedState);
            } else if (s == Fragment.CREATED) {
                // If no view matches the containerId, the fragment's view is left unattached here,
                // unlike the library, which throws IllegalArgumentException.
                f.performCreateView(container(f.mContainerId));
                f.mSavedState = null;
            } else if (s == Fragment.VIEW_CREATED) {
                f.performStart();
            } else {
                f.onResume();
            }
            f.mState = s + 1;
            if (f.mChildManager != null) f.mChildManager.dispatch(f.mState);
        }
        while (f.mState > target) {
            int s = f.mState;
            if (f.mChildManager != null) f.mChildManager.dispatch(s - 1);
            if (s == Fragment.RESUMED) {
                f.onPause();
            } else if (s == Fragment.STARTED) {
                f.performStop();
            } else if (s == Fragment.VIEW_CREATED) {
                f.performDestroyView();
            } else if (s == Fragment.ATTACHED) {
                f.onDetach();
                f.mActivity = null;
            }
            f.mState = s - 1;
        }
    }

    // ---- saved state ----

    void saveState(Bundle outState) {
        ArrayList<Bundle> saved = new ArrayList<>();
        // Child managers' fragments and view state are not saved here, unlike the library, which
        // saves both.
        for (Fragment f : mFragments) {
            Bundle state = new Bundle();
            f.onSaveInstanceState(state);
            Bundle b = new Bundle();
            b.putString("class", f.getClass().getName());
            b.putString("who", f.mWho);
            b.putString("tag", f.mTag);
            b.putInt("container", f.mContainerId);
            b.putBundle("arguments", f.mArguments);
            b.putBundle("state", state);
            saved.add(b);
        }
        outState.putParcelableArrayList(SAVED, saved);
    }

    void restoreState(Bundle savedInstanceState) {
        savedInstanceState.setClassLoader(mHost.getClassLoader());
        ArrayList<Bundle> saved = savedInstanceState.getParcelableArrayList(SAVED);
        if (saved == null) return;
        for (Bundle b : saved) {
            Fragment f;
            try {
                f = (Fragment) Class.forName(b.getString("class"), true, mHost.getClassLoader())
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Unable to instantiate fragment " + b.getString("class"), e);
            }
            f.mWho = b.getString("who");
            f.mArguments = b.getBundle("arguments");
            f.mSavedState = b.getBundle("state");
            f.mSavedState.setClassLoader(f.getClass().getClassLoader());
            addFragment(f, b.getInt("container"), b.getString("tag"));
        }
    }

    // ---- options menu, results ----

    boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        for (Fragment f : new ArrayList<>(mFragments)) {
            if (f.mState < Fragment.CREATED) continue;
            if (f.mHasMenu && f.mMenuVisible) {
                show = true;
                f.onCreateOptionsMenu(menu, inflater);
            }
            if (f.mChildManager != null) show |= f.mChildManager.dispatchCreateOptionsMenu(menu, inflater);
        }
        return show;
    }

    boolean dispatchPrepareOptionsMenu(Menu menu) {
        boolean show = false;
        for (Fragment f : new ArrayList<>(mFragments)) {
            if (f.mState < Fragment.CREATED) continue;
            if (f.mHasMenu && f.mMenuVisible) {
                show = true;
                f.onPrepareOptionsMenu(menu);
            }
            if (f.mChildManager != null) show |= f.mChildManager.dispatchPrepareOptionsMenu(menu);
        }
        return show;
    }

    boolean dispatchOptionsItemSelected(MenuItem item) {
        for (Fragment f : new ArrayList<>(mFragments)) {
            if (f.mState < Fragment.CREATED) continue;
            if (f.mHasMenu && f.mMenuVisible && f.onOptionsItemSelected(item)) return true;
            if (f.mChildManager != null && f.mChildManager.dispatchOptionsItemSelected(item)) return true;
        }
        return false;
    }
}
