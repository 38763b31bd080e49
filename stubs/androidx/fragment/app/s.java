// Stand-in for androidx.fragment.app.FragmentPagerAdapter (obfuscated name s): a PagerAdapter whose pages
// are fragments. A page's fragment is added to the given manager with the ViewPager as its container (its
// view goes into the pager), taken out again when the pager drops the page; the current page's fragment
// gets G1(true) (setUserVisibleHint) and the options menu, the others G1(false).
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class s extends PagerAdapter {
    private final FragmentManager mManager;
    private Fragment mPrimary;

    public s(FragmentManager fm) {
        mManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        if (fragment != mPrimary) {
            fragment.mMenuVisible = false;
            fragment.G1(false);
        }
        if (!mManager.mFragments.contains(fragment)) mManager.addFragment(fragment, container.getId(), null);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mManager.removeFragment((Fragment) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).U() == view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment == mPrimary) return;
        if (mPrimary != null) show(mPrimary, false);
        show(fragment, true);
        mPrimary = fragment;
    }

    private static void show(Fragment fragment, boolean current) {
        fragment.mMenuVisible = current;
        fragment.G1(current);
        if (fragment.mHasMenu && fragment.mActivity != null) fragment.mActivity.invalidateOptionsMenu();
    }
}
