/*
 * Hosts a four-page ViewPager with a sliding tab strip; each page fragment is built on demand by
 * its TabInfo and stored on the MyApplication instance so other classes can reach it. onCreate
 * fills the tabs list, which both the adapter's count and the tab colorizer read, so it has to run
 * before the view is set up. onViewCreated also publishes this fragment on the application and
 * opens the notifications page when MainActivity's notificationExtra is 1.
 */
package com.app.seduction.social.network.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.activity.MainActivity;
import com.app.seduction.social.network.common.view.SlidingTabLayout;
import com.app.seduction.social.network.config.ListType;

import java.util.ArrayList;
import java.util.List;

public class TabsFragment extends Fragment {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    /**
     * The pager keeps OFFSCREEN_TAB_LIMIT - 1 = 5 pages alive on each side of the current one,
     * more than the four tabs, so all four page fragments are created and kept once the pager lays
     * out.
     */
    private static final Integer OFFSCREEN_TAB_LIMIT = 6;
    private MyApplication app;

    public ViewPager getViewPager() {
        return viewPager;
    }

    public SlidingTabLayout getTabLayout() {
        return tabLayout;
    }

    static class TabInfo {
        private final CharSequence title;
        private final int indicatorColor;
        private final int dividerColor;
        private final int reserved;

        TabInfo(CharSequence title, int indicatorColor, int dividerColor) {
            this.title = title;
            this.indicatorColor = indicatorColor;
            this.dividerColor = dividerColor;
            this.reserved = 0;
        }

        /**
         * Position 0 to 3 picks the fragment type and overwrites the matching MyApplication field;
         * any other position returns null.
         */
        Fragment createFragment(int position) {
            Fragment ret = null;
            if (position == 0) {
                ret = DiscussNearbyFragment.newInstance(ListType.LIST_TYPE_FR1_TIPS, title, indicatorColor, dividerColor);
                MyApplication.getInstance().discussTab = (DiscussNearbyFragment) ret;
            }
            if (position == 1) {
                ret = MembersNearbyFragment.newInstance(ListType.LIST_TYPE_FR2_MEMBER, title, indicatorColor, dividerColor);
                MyApplication.getInstance().memberTab = (MembersNearbyFragment) ret;
            }
            if (position == 2) {
                ret = ItemListFragment.newInstance(ListType.PREF_TYPE_FR3_MESSAGE, title, indicatorColor, dividerColor);
                MyApplication.getInstance().messageTab = (ItemListFragment) ret;
            }
            if (position == 3) {
                ret = ItemListFragment.newInstance(ListType.LIST_TYPE_FR4_NOTIF, title, indicatorColor, dividerColor);
                MyApplication.getInstance().notifTab = (ItemListFragment) ret;
            }
            return ret;
        }

        int getIndicatorColor() {
            return indicatorColor;
        }

        int getDividerColor() {
            return dividerColor;
        }
    }

    /**
     * Entry i describes page i, and the list size is the page count.
     */
    private List<TabsFragment.TabInfo> tabs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.app = (MyApplication) getActivity().getApplication();

        // Each add makes one page, all with empty titles and white colors; a fifth entry would
        // also need a case in createFragment.
        tabs.add(new TabsFragment.TabInfo("", Color.WHITE, Color.WHITE));
        tabs.add(new TabsFragment.TabInfo("", Color.WHITE, Color.WHITE));
        tabs.add(new TabsFragment.TabInfo("", Color.WHITE, Color.WHITE));
        tabs.add(new TabsFragment.TabInfo("", Color.WHITE, Color.WHITE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sample, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Published on the application so other classes can reach the pager and tab strip.
        this.app.tabsFragment = this;
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        viewPager.setAdapter(new TabsFragment.TabsAdapter(getChildFragmentManager()));
        viewPager.setOffscreenPageLimit(OFFSCREEN_TAB_LIMIT - 1);

        // Give the SlidingTabLayout the ViewPager
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        tabLayout.setViewPager(viewPager);
        // Colors are looked up by position in tabs, so every position must stay within its four
        // entries.
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return tabs.get(position).getIndicatorColor();
            }

            @Override
            public int getDividerColor(int position) {
                return tabs.get(position).getDividerColor();
            }
        });

        // Requires the host to be MainActivity; only a value of exactly 1 switches pages.
        if (((MainActivity)getActivity()).notificationExtra == 1){
            this.app.setCurrentTab(3); // open the notifications tab
        }
    }

    /**
     * Inner rather than static, so its count and pages follow the enclosing fragment's tabs list.
     */
    class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position exists yet in
            // the manager.
            return tabs.get(position).createFragment(position);
        }
    }
}
