/*
 * Builds the networking tabs from a JSON config string, read from the networking setting first and
 * the attendee setting as a fallback, and caches the parsed list on the first call to loadTabs.
 * The pager adapter, page selection, analytics and the initial tab chosen from the navigation all
 * read that same cached list, so positions line up everywhere. Each entry maps to a TabType, which
 * in turn picks the child fragment, and children get the parent's arguments. Screen mode and back
 * handling are passed on to children that implement BackHandler.
 */
package com.selbero.azimov.fragments;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.beacon.BeaconComponent;
import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.fragment.aroundme.AroundMeFragment;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.util.Logger;

public class AttendeeTabFragment extends TabPagerFragment {

    private static final String TAG = "k";

    /**
     * Null until loadTabs first runs, then reused for the lifetime of the fragment.
     */
    private List<TabInfo> tabs = null;

    @Override
    protected void setupViews(View fragmentView) {
        super.setupViews(fragmentView);

        // load tab type from navigation
        Nav nav = getNavigation();
        if(nav != null) {
            String tabName = nav.getTab();
            // The navigation's tab name is matched against the enum name ignoring case, so
            // "matches" selects the position of the first MATCHES tab. When nothing matches, the
            // pager keeps its current item.
            if(!TextUtils.isEmpty(tabName)) {
                int index = 0;
                for(TabInfo tabInfo : loadTabs()) {
                    if(tabInfo.type.name().equalsIgnoreCase(tabName)) {
                        pagerTag.setCurrentItem(index);

                        return;
                    }

                    index++;
                }
            }
        }
    }

    @Override
    protected PagerAdapter createAdapter() {
        return new TabPagerAdapter(getChildFragmentManager());
    }

    @Override
    public void setScreenMode(ScreenMode screenMode) {
        super.setScreenMode(screenMode);

        // Only children that implement BackHandler receive the new mode.
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if (childFragments != null) {
            for (Fragment subFragment : childFragments) {

                // handle only compatible subfragments
                if (subFragment instanceof BackHandler) {
                    ((BackHandler) subFragment).setScreenMode(screenMode);
                }

            }
        }

    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        // The position indexes the same cached list the adapter uses, so the analytics match the
        // visible tab.
        TabInfo tabInfo = loadTabs().get(position);
        sendTabAnalytics(tabInfo.type);
    }

    private List<TabInfo> loadTabs() {
        // The config is parsed only once, and later calls return the cached list.
        if(tabs == null) {
            String configTabs = AppConfig.getNetworkingTabs();
            if(TextUtils.isEmpty(configTabs)) {
                configTabs = AppConfig.getAttendeeTabs();
            }

            tabs = !TextUtils.isEmpty(configTabs) ? new ArrayList<>() : new ArrayList<>();

            if (!TextUtils.isEmpty(configTabs)) {
                try {

                    JSONArray jsonTabs;
                    // Two shapes are accepted: an object such as {"tabs":[...]} or a bare array
                    // [...].
                    if(configTabs.startsWith("{")) {
                        JSONObject jsonConfig = new JSONObject(configTabs);
                        jsonTabs = jsonConfig.getJSONArray("tabs");
                    } else {
                        jsonTabs = new JSONArray(configTabs);
                    }

                    tabs = new ArrayList<>(configTabs.length());
                    for (int i = 0; i < jsonTabs.length(); i++) {
                        JSONObject tabObject = jsonTabs.getJSONObject(i);
                        String title = tabObject.getString("name");
                        String typeName = tabObject.getString("type");

                        try {
                            // Locale.US keeps the upper-casing independent of the device locale,
                            // so "around_me_venue" becomes AROUND_ME_VENUE. An unknown type throws
                            // IllegalArgumentException, which is logged, and only that entry is
                            // skipped.
                            TabType type = TabType.valueOf(typeName.toUpperCase(Locale.US));
                            // The venue tab is left out when the beacon delegate manager is not
                            // enabled.
                            if(type == TabType.AROUND_ME_VENUE && !ProductBase.getInstance().getComponent(BeaconComponent.class).getBeaconDelegateManager().isEnabled()) {
                                continue;
                            }

                            TabInfo tabInfo = new TabInfo(title, type);

                            tabs.add(tabInfo);
                        } catch (IllegalArgumentException ex) {
                            Logger.error(TAG, "Invalid tag name", ex);
                        }
                    }

                } catch (JSONException ex) {
                    Logger.error(TAG, "Error when parsing CONFIG_attendee_tabs", ex);

                    // Any JSON error throws away tabs that were already parsed, so the fallback
                    // below takes over.
                    tabs = new ArrayList<>();
                }
            }
        }

        // make sure we have at least one tab
        if(tabs.isEmpty()) {
            // A missing, empty or fully invalid config still yields one attendee tab, with an
            // empty title.
            tabs.add(new TabInfo("", TabType.ATTENDEES));
        }

        return tabs;
    }

    @Override
    public boolean hasActiveListeners() {
        final Fragment fragment = getCurrentFragment();
        // When the current child implements BackHandler, it alone decides whether a back press is
        // handled.
        if (fragment !=null && fragment instanceof BackHandler) {
            return ((BackHandler) fragment).hasActiveListeners();
        } else {
            return super.hasActiveListeners();
        }
    }

    private void sendTabAnalytics(TabType tabType) {
        Nav nav = getNavigation();
        String screen = "";
        // Facebook and LinkedIn friends share one screen name. An empty name means no event is
        // sent.
        switch (tabType) {
            case ATTENDEES:
                screen = "Networking View Attendee List";
                break;
            case FB_FRIENDS:
            case LI_FRIENDS:
                screen = "Networking View Friends List";
                break;
            case AROUND_ME_VENUE:
                screen = "Networking View Venue List";
                break;
            case MATCHES:
                screen = "Networking View Matches List";
                break;
        }

        if(screen.length() > 0) {
            postEvent(new AnalyticsEvent(nav, screen, null));
        }
    }

    @Override
    public ScreenMode getScreenMode() {
        return ScreenMode.MASTER;
    }

    /**
     * Returns a fresh fragment for each type. The matches tab is built through the "/matches"
     * navigation route.
     */
    private static Fragment createTabFragment(TabType type) {
        Fragment fragment = null;
        switch (type) {
            case ATTENDEES:
                fragment = new AttendeeListFragment();
                break;
            case FB_FRIENDS:
            case LI_FRIENDS:
                fragment = new FriendsFragment();
                break;
            case AROUND_ME_VENUE:
                fragment = new AroundMeFragment();
                break;
            case MATCHES:
                fragment = new Nav("/matches").createFragment();
                break;
        }

        return fragment;
    }

    private enum TabType {

        ATTENDEES, FB_FRIENDS, LI_FRIENDS, MATCHES, AROUND_ME_VENUE
    }

    private static class TabInfo {

        String title;
        TabType type;

        private TabInfo(String title, TabType type) {
            this.title = title;
            this.type = type;
        }
    }

    /**
     * Takes its count, items and titles from loadTabs, so it always matches the cached tab list.
     */
    public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {


        public TabPagerAdapter(androidx.fragment.app.FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return loadTabs().size();
        }

        @Override
        public Fragment getItem(int position) {
            final TabInfo tabInfo = loadTabs().get(position);

            Fragment result = createTabFragment(tabInfo.type);
            // Every child receives the same arguments bundle as this fragment, so all children see
            // the same navigation input.
            result.setArguments(AttendeeTabFragment.this.getArguments());

            return result;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return loadTabs().get(position).title;
        }
    }
}
