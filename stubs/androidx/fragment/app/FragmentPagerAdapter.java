// Stand-in for androidx.fragment.app.FragmentPagerAdapter: the pages are the fragments getItem gives,
// added to the given manager with their views in the ViewPager, and only the current page shows its
// options menu and is told it is visible to the user (setUserVisibleHint).
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager mManager;
    private Fragment mPrimary;

    public FragmentPagerAdapter(FragmentManager fm) {
        mManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Here getItem is called on every instantiation; the library first looks up an existing
        // fragment by its tag and calls getItem only when none is found.
        Fragment fragment = getItem(position);
        if (fragment != mPrimary) {
            fragment.mMenuVisible = false;
            fragment.setUserVisibleHint(false);
        }
        if (!mManager.mFragments.contains(fragment)) {
            mManager.addFragment(fragment, container.getId(), "android:switcher:" + container.getId() + ":" + position);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Here the fragment is removed; the library's FragmentPagerAdapter only detaches it, so
        // its instance and state remain.
        mManager.removeFragment((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment == mPrimary) return;
        if (mPrimary != null) {
            mPrimary.mMenuVisible = false;
            mPrimary.setUserVisibleHint(false);
        }
        fragment.mMenuVisible = true;
        fragment.setUserVisibleHint(true);
        mPrimary = fragment;
        if (fragment.mActivity != null) fragment.mActivity.invalidateOptionsMenu();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
