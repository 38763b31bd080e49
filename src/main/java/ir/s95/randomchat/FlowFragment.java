/*
 * Shows a two-tab pager with a stream page and a feed page, hosted in this fragment's child
 * fragment manager and linked to a tab strip. The activity title starts as the media title when
 * the view is created. It then switches to the tab title each time a page is selected.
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

import ir.s95.randomchat.menu.Constants;

import java.util.ArrayList;
import java.util.List;

public class FlowFragment extends Fragment implements Constants {
    private ViewPager viewPager;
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
        // Retains the fragment instance across configuration changes, so onCreateView runs again
        // on the same object.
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
        View rootView = inflater.inflate(R.layout.fragment_flow, container, false);
        // This title is set before any page is selected and stays until the user picks a tab.
        getActivity().setTitle(R.string.title_activity_media);

        viewPager = rootView.findViewById(R.id.view_pager);
        // The adapter is a local rather than a field, so after setAdapter it can only be reached
        // through viewPager.getAdapter().
        FlowTabsAdapter tabsAdapter = new FlowTabsAdapter(getChildFragmentManager());
        // The order of the addFragment calls fixes the positions: stream is page 0 and feed is
        // page 1.
        tabsAdapter.addFragment(new StreamFragment(), getString(R.string.nav_media_stream));
        tabsAdapter.addFragment(new FeedFragment(), getString(R.string.nav_media_feed));

        viewPager.setAdapter(tabsAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // Reads the adapter's title list, so the activity title matches the tab label at
                // the same position.
                getActivity().setTitle(viewPager.getAdapter().getPageTitle(pos));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        tabLayout = rootView.findViewById(R.id.tab_layout);
        // Tab labels come from getPageTitle, so each tab shows the title given to addFragment.
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment extends together, so
     * position i in one list matches position i in the other.
     */
    private class FlowTabsAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FlowTabsAdapter(FragmentManager fm) {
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
            // Hands back the instance added in onCreateView instead of creating one.
            return fragments.get(pos);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
