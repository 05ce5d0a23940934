/*
 * Shows notes in tabs. onCreate reads the tab list from AppConfig into a TabConfig. onCreateView
 * inflates the layout and sets up the bottom bar, and onViewCreated attaches a pager adapter and
 * links the tab strip to it. Each page is a NotesListFragment whose arguments name its tab's SQL
 * table and item types. While the attendee is logged in, a services sync starts each time the view
 * is created.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.data.BottomBarItem;
import com.selbero.azimov.favorites.NoteStore;
import com.selbero.azimov.data.json.TabConfig;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.BottomBarUtils;
import com.selbero.azimov.util.TabStripStyler;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import org.json.JSONArray;

public class TabbedPagerFragment extends BaseFragment {


    //======================================================================
    // Inner class
    //======================================================================
    public class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * TabPagerAdapter constructor
         */
        public TabPagerAdapter(FragmentManager fm) {
            // The manager passed in is the child fragment manager from onViewCreated, so the note
            // pages are nested in this fragment.
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // create args
            Bundle args = new Bundle();
            // tabData is created in onCreate(), which must run before the pager asks for pages.
            TabConfig.Tab tab = tabData.getTab(position);
            args.putString("sql_table", tab.getSqlTable());
            args.putStringArray("type", tab.getTypes());

            // create the fragment
            Fragment f = new NotesListFragment();
            f.setArguments(args);

            // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position,
            // so these arguments are set once per page.
            return f;

        }

        @Override
        public int getCount() {
            // Page count, titles and page contents all come from the same TabConfig; with three
            // configured tabs, for example, the strip shows three titles that match three pages.
            return tabData.getTabCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabData.getTabName(position);
        }

    }


    //======================================================================
    // Fields
    //======================================================================

    private ViewPager viewPager;
    /**
     * Built in onCreate and not replaced afterwards, so every adapter call sees the tab list read
     * at creation.
     */
    private TabConfig tabData;


    //======================================================================
    // Lifecycle hooks
    //======================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate the view
        View view = inflater.inflate(R.layout.fragment_tabstrip_pager, null);

        // setup the bottom bar
        setupBottomBar(view);

        // get the pager
        this.viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        return view;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter uses getChildFragmentManager, so the note pages belong to this fragment
        // rather than to the activity.
        super.onViewCreated(view, savedInstanceState);

        // create adapter
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

        // update view pager
        viewPager.setAdapter(adapter);

        // add tabs to the view
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        // init styles
        TabStripStyler.styleTabStrip(tabs);

        // finally, link up the tab strip to the view pager
        tabs.setViewPager(viewPager);
        tabs.setShouldExpand(true);

        // refresh services when logged in
        if (AttendeeApi.getInstance().isLoggedIn()) {
            // Runs on every onViewCreated while logged in, so coming back to this screen with a
            // recreated view syncs again.
            ProductBase.getInstance().getServices().sync();
        }


    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter created in onViewCreated reads tabData, and onCreate runs before any view
        // callback, so the config is read here.
        JSONArray tabBarArray = AppConfig.getNoteTabs();
        this.tabData = new TabConfig(tabBarArray);
    }

    protected void setupBottomBar(View container) {

        // setup bottom bar
        BottomBarView bar = BottomBarUtils.findBottomBar(container, R.id.bbv_bottom_bar);
        // The bottom bar is coloured whether or not the export item is added.
        bar.applyColors();

        // export all button
        if (AppConfig.isEnableExportNoteGlobal()) {
            // The export item is added only when global note export is enabled. The result of
            // build() is not kept; the bar was given to the builder through setBottomBar.
            String exportAllNotesText = getString(R.string.export_all_notes);
            BottomBarItem.Builder bbItemBuilder = new BottomBarItem.Builder(exportAllNotesText, null)
                    .setClickAction(new Runnable() {
                        @Override
                        public void run() {
                            NoteStore.exportNotes(TabbedPagerFragment.this.getActivity());
                        }
                    })
                    .setBottomBar(bar);
            bbItemBuilder.build();
        }


    }


    @Override
    public void onResume() {
        // Both overrides below only call the superclass.
        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

}
