/*
 * Hosts a tabbed search screen: a ViewPager of search-result tabs filled by SearchTabsParser, plus
 * a toolbar SearchView whose text is held in queryText. Typing schedules a debounced search
 * through searchHandler, while submitting or switching tabs runs one at once, and the handler
 * pushes the current text to whichever tab is selected. The query survives recreation through the
 * saved-state bundle. The text listener is attached during menu creation and onResume and removed
 * in onPause, so a paused screen schedules no searches.
 */
package com.pritelor.screen.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ProductBase;
import com.pritelor.screen.search.tab.SearchTab;
import com.selbero.azimov.R;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.fragments.BaseFragment;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.util.TabStripStyler;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.PagerSlidingTabStrip;

public class SearchFragment extends BaseFragment implements SearchView.OnQueryTextListener,
    ViewPager.OnPageChangeListener, SearchPagerAdapter.SearchTabListener {
    
    /**
     * Bundle key for queryText; the class-name prefix keeps it distinct from plain keys stored in
     * the same bundle.
     */
    private final String searchTextKey = SearchFragment.class.getName() + ".EXTRA_SEARCH_TEXT";
    /**
     * Message code used for every send, removal and check on searchHandler, so removeMessages
     * drops only pending searches.
     */
    private final int searchMessageWhat = 1;
    
    protected SearchView searchView;
    protected ViewPager viewPager;
    protected PagerSlidingTabStrip tabStrip;
    protected SearchPagerAdapter tabsAdapter;
    protected SearchTabsParser tabsLoader;
    protected String queryText = "";
    
    @Deprecated
    protected boolean searchPending = false;
    
    /**
     * Bound to the looper of the thread that constructs the fragment. The handler reads queryText
     * when the message runs rather than when it was posted, so a debounced search always uses the
     * latest text.
     */
    @SuppressLint("HandlerLeak")
    protected Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == searchMessageWhat) {
                // findSearchFragment also marks the tab active. It returns null until the pager
                // has instantiated a fragment at that position, and in that case the search is
                // dropped.
                SearchTab currentTab = tabsAdapter.findSearchFragment(viewPager.getCurrentItem());
                
                if (currentTab != null) {
                    String query = queryText;
                    
                    // Text shorter than the configured minimum is sent as an empty query rather
                    // than skipped; for example, with a minimum of 3, "ab" reaches the tab as "".
                    if (query == null ||
                        query.length() < AppConfig.getSearchMinimumCharacterLength()) {
                        query = "";
                    }
                    
                    currentTab.setQuery(query);
                }
            }
        }
    };
    
    /**
     * Invoked from onPageSelected through ThreadPools.getPrimary(), so the analytics call does not
     * run inline with the page change.
     */
    private static void trackTabSelected(Nav nav) {
        ProductBase.getInstance().getAnalytics()
            .track(new AnalyticsEvent("Search", "Search Tab Selected", nav.getDisplayTitle()));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(true);
        
        var parentNavigation = getNavigation();
        
        // Falls back to a bare "/search" Nav, so tabsLoader always has a navigation to read tabs
        // from.
        if (parentNavigation == null) {
            parentNavigation = new Nav("/search");
        }
        
        tabsLoader = new SearchTabsParser(parentNavigation);
        
        // After recreation the saved text wins over the navigation's query; if the key is missing,
        // the current value ("") is kept.
        queryText = savedInstanceState != null
            ? savedInstanceState.getString(searchTextKey, queryText)
            : parentNavigation.getSearchQuery();
    }
    
    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        // Inflate the view.
        return inflater.inflate(R.layout.fragment_search_tabs, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Get the views.
        viewPager = (ViewPager) view.findViewById(R.id.vp_fragment_viewpager);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pts_fragment_tab_strip);
        
        // Create the adapter
        tabsAdapter = new SearchPagerAdapter(getChildFragmentManager());
        // The listener is set before the adapter is attached, so it is already in place for the
        // first finishUpdate, the only one that fires onTabsReady.
        tabsAdapter.setListener(this);
        viewPager.setAdapter(tabsAdapter);
        viewPager.addOnPageChangeListener(this);
        
        // Attach the tab strip to the view pager
        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);
        
        // Style the tab strip
        TabStripStyler.styleTabStrip(tabStrip);
        
        // Initialize the tabs.
        tabsLoader.setupTabs(tabsAdapter, viewPager, tabStrip);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        
        // If the item or its action view is missing, searchView stays null, text changes never
        // reach this fragment, and applyQuery and onResume skip their view work.
        MenuItem searchSave = menu.findItem(R.id.action_search);
        
        if (searchSave != null) {
            searchView = (SearchView) searchSave.getActionView();
            if (searchView != null) {
                // noinspection ConstantConditions
                searchView.setSearchableInfo(null);
                searchView.setOnQueryTextListener(this);
                
                // Pushes a restored or navigation-supplied query into the newly created
                // SearchView.
                if (Util.isNotBlank(queryText)) {
                    applyQuery(queryText);
                }
            }
        }
    }
    
    /**
     * Posting runs openCurrentTab after the current pager update completes, instead of inside the
     * adapter's finishUpdate.
     */
    @Override
    public void onTabsReady() {
        // This is called when all of the tabs are ready and the adapter has been notify data set
        // changed.
        viewPager.post(this::openCurrentTab);
    }
    
    protected void cancelPendingSearch() {
        searchHandler.removeMessages(searchMessageWhat);
    }
    
    /**
     * Every scheduling path removes the pending message first, so at most one search is queued at
     * a time.
     */
    protected void triggerSearch() {
        cancelPendingSearch();
        searchHandler.sendEmptyMessage(searchMessageWhat);
    }
    
    /**
     * Each keystroke restarts the wait, so a search runs only after typing pauses for the full
     * delay.
     */
    protected void postSearchDelayed(long delay) {
        cancelPendingSearch();
        searchHandler.sendEmptyMessageDelayed(searchMessageWhat, delay);
    }
    
    @Override
    public boolean onQueryTextChange(String newText) {
        // Only stores the text and restarts the debounce. The configured delay is multiplied by
        // 1000, so it is in seconds; for example, 0.5 gives a 500 ms wait before the handler runs.
        queryText = newText;
        // Post a delayed search.
        postSearchDelayed((long) (AppConfig.getSearchAutomaticExecutionDelay() * 1000f));
        return true;
    }
    
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submission skips the debounce and cancels any delayed search that is still pending.
        queryText = query;
        // execute the search.
        triggerSearch();
        // We've not handled this, let other activities handle it.
        return false;
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
    /**
     * Selecting a tab reruns the current query on it, since the handler always targets the pager's
     * current item. Analytics are sent only when the tab exists and has a section Nav.
     */
    @Override
    public void onPageSelected(int position) {
        var tab = tabsAdapter.findSearchFragment(position);
        if (tab != null) {
            triggerSearch();
            
            var tabInfo = tab.getSection();
            if (tabInfo != null) {
                ThreadPools.getPrimary().execute(() -> trackTabSelected(tabInfo));
            }
        }
    }
    
    /**
     * Treats the initial tab as if the user had selected it, so it receives the query and a
     * tracking event.
     */
    private void openCurrentTab() {
        onPageSelected(viewPager.getCurrentItem());
    }
    
    @Override
    public void setScreenMode(ScreenMode screenMode) {
        super.setScreenMode(screenMode);
        
        // propagate to child fragments
        var fragmentList = getChildFragmentManager().getFragments();
        // Only child fragments that implement BackHandler receive the mode; all others are
        // skipped.
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BackHandler) {
                ((BackHandler) fragment).setScreenMode(screenMode);
            }
        }
    }
    
    /**
     * Posting defers the update until the SearchView can process it; blank queries are ignored
     * entirely.
     */
    protected void applyQuery(String query) {
        if (searchView != null && Util.isNotBlank(query)) {
            searchView.post(() -> submitQuery(query));
        }
    }
    
    /**
     * Passing false to setQuery avoids onQueryTextSubmit, but it still fires onQueryTextChange and
     * schedules a debounce. The triggerSearch call at the end cancels that and runs the search
     * immediately.
     */
    private void submitQuery(String query) {
        searchView.setQuery(query, false);
        searchView.setIconified(false);
        searchView.clearFocus();
        triggerSearch();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(searchTextKey, queryText);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // searchView is null until the options menu has been created; in that case
        // onCreateOptionsMenu does this setup instead.
        if (searchView != null) {
            // Set the query text listener again.
            searchView.setOnQueryTextListener(this);
            if (Util.isNotBlank(queryText)) {
                // Apply the query to the search view.
                applyQuery(queryText);
            }
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();            // cancel any pending searches
        cancelPendingSearch();
        // remove the OnQueryTextListener.
        if (searchView != null) {
            // With no listener, changes made to the view while paused neither update queryText nor
            // schedule searches.
            searchView.setOnQueryTextListener(null);
        }
    }
    
    @Override
    public boolean hasActiveListeners() {
        // Hands back handling to the current tab when its fragment is found, which also marks it
        // active; otherwise it defers to the base class.
        var fragment = tabsAdapter.findSearchFragment(viewPager.getCurrentItem());
        return fragment != null ? fragment.handleBack() : super.hasActiveListeners();
    }
    
}
