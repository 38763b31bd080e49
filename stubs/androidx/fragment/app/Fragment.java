// Stand-in for androidx.fragment.app.Fragment (AndroidX Fragment): the members the project calls or
// overrides; FragmentManager drives the callbacks through the lifecycle.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final int INITIALIZING = 0, ATTACHED = 1, CREATED = 2, VIEW_CREATED = 3, STARTED = 4, RESUMED = 5;

    int mState = INITIALIZING;
    boolean mAdded;
    String mWho;
    String mTag;
    int mContainerId;
    Bundle mArguments;
    Bundle mSavedState;
    FragmentActivity mActivity;
    FragmentManager mManager;
    FragmentManager mChildManager;
    View mView;
    boolean mHasMenu;
    /** Cleared by a pager adapter for the pages that are not the current one. */
    boolean mMenuVisible = true;

    public Fragment() {
    }

    // ---- state and host ----

    public FragmentActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    /** getChildFragmentManager(): its fragments follow this fragment's state. */
    public FragmentManager getChildFragmentManager() {
        if (mChildManager == null) {
            mChildManager = new FragmentManager(this);
            mChildManager.mState = mState;
        }
        return mChildManager;
    }

    public LayoutInflater getLayoutInflater() {
        return mActivity.getLayoutInflater();
    }

    public Resources getResources() {
        if (mActivity == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return mActivity.getResources();
    }

    public String getString(int resId) {
        return getResources().getString(resId);
    }

    public CharSequence getText(int resId) {
        return getResources().getText(resId);
    }

    public View getView() {
        return mView;
    }

    public boolean isAdded() {
        return mAdded && mActivity != null;
    }

    /** isVisible(): added and showing its view. */
    public boolean isVisible() {
        // Only added and a non-null view are needed here, while the library also needs the
        // fragment not hidden and its view attached to a window and visible.
        return isAdded() && mView != null;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        if (mHasMenu != hasMenu) {
            mHasMenu = hasMenu;
            if (isAdded()) mActivity.invalidateOptionsMenu();
        }
    }

    /** setRetainInstance(): nothing in the project depends on it. */
    public void setRetainInstance(boolean retain) {
    }

    /**
     * When detached, this call and the two below fail with a NullPointerException here, unlike the
     * library, which throws IllegalStateException.
     */
    public void requestPermissions(String[] permissions, int requestCode) {
        mActivity.requestPermissionsFromFragment(this, permissions, requestCode);
    }

    public void startActivity(Intent intent) {
        mActivity.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mActivity.startActivityFromFragment(this, intent, requestCode);
    }

    // ---- callbacks ----

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * This is ignored here, while the library records the hint and may hold back the fragment's
     * start.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroyView() {
    }

    public void onDetach() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    // ---- steps FragmentManager takes (DialogFragment shows a dialog instead of a view) ----

    void performCreateView(ViewGroup container) {
        // No onViewCreated or onActivityCreated follows here, while the library calls them after
        // onCreateView.
        mView = onCreateView(mActivity.getLayoutInflater(), container, mSavedState);
        if (mView != null && container != null) container.addView(mView);
    }

    void performStart() {
        onStart();
    }

    void performStop() {
        onStop();
    }

    void performDestroyView() {
        onDestroyView();
        if (mView != null && mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mView = null;
    }
}
