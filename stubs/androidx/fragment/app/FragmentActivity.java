// Stand-in for androidx.fragment.app.FragmentActivity: an Activity whose FragmentManager
// (getSupportFragmentManager()) follows its lifecycle, is saved and restored with it, gets the options
// menu, and hands activity and permission results to the fragment that asked for them.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

public class FragmentActivity extends Activity {
    private final FragmentManager mFragmentManager = new FragmentManager(this);
    /**
     * This table is not saved with the instance state, so a result that arrives after recreation
     * finds no fragment, while the library keeps its pending requests.
     */
    private final SparseArray<Fragment> mRequests = new SparseArray<>();
    private int mNextRequest = 1;

    public FragmentManager getSupportFragmentManager() {
        return mFragmentManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) mFragmentManager.restoreState(savedInstanceState);
        mFragmentManager.dispatch(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragmentManager.dispatch(Fragment.VIEW_CREATED);
        mFragmentManager.dispatch(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragmentManager.dispatch(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragmentManager.dispatch(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragmentManager.dispatch(Fragment.VIEW_CREATED);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mFragmentManager.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragmentManager.dispatch(Fragment.INITIALIZING);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        boolean show = super.onCreatePanelMenu(featureId, menu);
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            show |= mFragmentManager.dispatchCreateOptionsMenu(menu, getMenuInflater());
        }
        return show;
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        boolean show = super.onPreparePanel(featureId, view, menu);
        if (featureId == Window.FEATURE_OPTIONS_PANEL) show |= mFragmentManager.dispatchPrepareOptionsMenu(menu);
        return show;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) return true;
        return featureId == Window.FEATURE_OPTIONS_PANEL && mFragmentManager.dispatchOptionsItemSelected(item);
    }

    // A fragment's request goes out under a code that carries a request index in its upper 16 bits,
    // so that the result comes back to that fragment with its own code.

    private int requestCode(Fragment fragment, int requestCode) {
        int index = mNextRequest++;
        mRequests.put(index, fragment);
        // A code wider than 16 bits is cut to its low 16 here, unlike the library, which throws
        // IllegalArgumentException.
        return (index << 16) + (requestCode & 0xffff);
    }

    private Fragment requester(int requestCode) {
        int index = requestCode >> 16;
        Fragment fragment = mRequests.get(index);
        mRequests.remove(index);
        return fragment;
    }

    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        // A requestCode of -1 is encoded too, so the fragment gets 65535 (-1 & 0xffff) back,
        // unlike the library, which passes -1 straight through.
        requestPermissions(permissions, requestCode(fragment, requestCode));
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode == -1 ? -1 : requestCode(fragment, requestCode));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode >> 16 != 0) {
            Fragment fragment = requester(requestCode);
            if (fragment != null) fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode >> 16 != 0) {
            Fragment fragment = requester(requestCode);
            if (fragment != null) fragment.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);
        }
    }
}
