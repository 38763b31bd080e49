// Stand-in for androidx.fragment.app.Fragment (AndroidX Fragment): the members the project calls or
// overrides, under their real and obfuscated names. Each real-named callback calls its obfuscated twin,
// so an override under either name runs; FragmentManager drives the callbacks through the lifecycle.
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

    public FragmentActivity o() {
        return mActivity;
    }

    public FragmentActivity getActivity() {
        return o();
    }

    public Context v() {
        return mActivity;
    }

    public Context getContext() {
        return v();
    }

    public Bundle t() {
        return mArguments;
    }

    public Bundle getArguments() {
        return t();
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    /** getChildFragmentManager(): its fragments follow this fragment's state. */
    public FragmentManager u() {
        if (mChildManager == null) {
            mChildManager = new m(this);
            mChildManager.mState = mState;
        }
        return mChildManager;
    }

    public LayoutInflater C() {
        return mActivity.getLayoutInflater();
    }

    public Resources getResources() {
        if (mActivity == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return mActivity.getResources();
    }

    public String R(int resId) {
        return getResources().getString(resId);
    }

    public String getString(int resId) {
        return R(resId);
    }

    public CharSequence T(int resId) {
        return getResources().getText(resId);
    }

    public CharSequence getText(int resId) {
        return T(resId);
    }

    public View U() {
        return mView;
    }

    public boolean Y() {
        return mAdded && mActivity != null;
    }

    public boolean isAdded() {
        return Y();
    }

    /** isVisible(): added and showing its view. */
    public boolean h0() {
        return Y() && mView != null;
    }

    public void w1(boolean hasMenu) {
        if (mHasMenu != hasMenu) {
            mHasMenu = hasMenu;
            if (Y()) mActivity.invalidateOptionsMenu();
        }
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        w1(hasMenu);
    }

    /** setRetainInstance(): nothing in the project depends on it. */
    public void D1(boolean retain) {
    }

    public void n1(String[] permissions, int requestCode) {
        mActivity.requestPermissionsFromFragment(this, permissions, requestCode);
    }

    public void startActivity(Intent intent) {
        mActivity.startActivity(intent);
    }

    public void I1(Intent intent) {
        startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mActivity.startActivityFromFragment(this, intent, requestCode);
    }

    // ---- callbacks (real name -> obfuscated twin) ----

    public void onAttach(Activity activity) {
        l0(activity);
    }

    public void l0(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
        p0(savedInstanceState);
    }

    public void p0(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return t0(inflater, container, savedInstanceState);
    }

    public View t0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
        M0();
    }

    public void M0() {
    }

    /** onResume() */
    public void K0() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        s0(menu, inflater);
    }

    public void s0(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
        H0(menu);
    }

    public void H0(Menu menu) {
    }

    /** onOptionsItemSelected() */
    public boolean D0(MenuItem item) {
        return false;
    }

    /** setUserVisibleHint() */
    public void G1(boolean isVisibleToUser) {
    }

    /** onPause() */
    public void F0() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
        L0(outState);
    }

    public void L0(Bundle outState) {
    }

    public void onDestroyView() {
        w0();
    }

    public void w0() {
    }

    public void onDetach() {
        x0();
    }

    public void x0() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        k0(requestCode, resultCode, data);
    }

    public void k0(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        J0(requestCode, permissions, grantResults);
    }

    public void J0(int requestCode, String[] permissions, int[] grantResults) {
    }

    // ---- steps FragmentManager takes (DialogFragment shows a dialog instead of a view) ----

    void performCreateView(ViewGroup container) {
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
