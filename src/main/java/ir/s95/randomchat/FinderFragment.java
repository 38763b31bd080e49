/*
 * Builds a tabbed pager whose pages depend on flags in App.features. A spotlight page and a game
 * page come first when their flags are on, and friends and notifications pages always follow. The
 * page list is fixed when the view is created, and the activity title follows the page being
 * scrolled. Permission results that reach this fragment are passed to the page at position 0 or 1.
 * The notifications page is also stored in the static MainActivity.notificationsFragment.
 */
package ir.s95.randomchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;

import java.util.ArrayList;
import java.util.List;

public class FinderFragment extends Fragment implements Constants {
    /**
     * This field is public and set only in onCreateView, so it is null until the view has been
     * created.
     */
    public ViewPager viewPager;
    private FinderTabsAdapter tabsAdapter;
    private TabLayout tabLayout;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and therefore its fields, across configuration changes
        // instead of recreating it.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finder, container, false);

        viewPager = view.findViewById(R.id.view_pager);
        // There are at most four pages, so a limit of 4 on each side keeps every page attached
        // once created instead of detaching pages as the user swipes away.
        viewPager.setOffscreenPageLimit(4);

        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        tabsAdapter = new FinderTabsAdapter(getChildFragmentManager());
        // Check if spotlight is enabled
        if((App.features.charAt(11) + "").equals("e")) {
            tabsAdapter.addFragment(new SpotlightFragment(), getString(R.string.title_activity_spotlight));
        }
        // Check if gamehall is enabled
        if((App.features.charAt(0) + "").equals("e")) {
            tabsAdapter.addFragment(new HotGameFragment(), getString(R.string.nav_hotgame));
        }
        tabsAdapter.addFragment(new FriendsFragment(), getString(R.string.label_friends));

        // The static field is assigned in the same statement, so after each view creation
        // MainActivity.notificationsFragment points at the newest instance.
        NotificationsFragment notificationsFragment = MainActivity.notificationsFragment = new NotificationsFragment();
        tabsAdapter.addFragment(notificationsFragment, getString(R.string.title_nav_notifications));

        viewPager.setAdapter(tabsAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Here position is the first page currently being displayed, so the title can
                // change during a drag before the swipe settles.
                getActivity().setTitle(viewPager.getAdapter().getPageTitle(position));
            }
        });
        tabLayout = view.findViewById(R.id.tab_layout);
        // setupWithViewPager takes the tab labels from getPageTitle, so the titles passed to
        // addFragment become the tab texts.
        tabLayout.setupWithViewPager(viewPager);
        if(tabsAdapter.getCount() > 1)
            tabLayout.setVisibility(View.VISIBLE);
        else
            tabLayout.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result is forwarded by current page position only: HotGameFragment is page 1 when
        // spotlight is on, page 0 otherwise; either page is a TabFragment. Other positions drop it.
        int pos = viewPager.getCurrentItem();

        // Only the position is checked, not which fragment sits there. Case 0 comes last, so it
        // needs no break.
        switch (pos) {
            case 1:
                ((TabFragment) tabsAdapter.getItem(1)).onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

            case 0:
                ((TabFragment) tabsAdapter.getItem(0)).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Holds pages and titles in two parallel lists that addFragment keeps the same length, so
     * index i of each list describes the same tab.
     */
    private class FinderTabsAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FinderTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            return titles.get(pos);
        }

        @Override
        public Fragment getItem(int pos) {
            // Returns the instance added in onCreateView rather than a new one.
            // FragmentPagerAdapter asks for it only when no fragment is already attached for that
            // position.
            return fragments.get(pos);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
