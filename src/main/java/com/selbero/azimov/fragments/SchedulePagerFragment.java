/*
 * Shows the schedule as a tabbed day pager under a filter strip, and hands day paging, tab setup
 * and the filter menu to a DayPagerBase adapter chosen from the navigation path. onCreate builds
 * and attaches the adapter before any view exists. onActivityCreated then binds the views, styles
 * the top bar, tabs and month label from theme values, and finally calls adapter.load. The
 * overridden host getters expose the bound views, so they return null until onActivityCreated has
 * run. Menu creation, item clicks and screen-mode changes reach the adapter only while it is
 * non-null, and onDestroy clears it.
 */
package com.selbero.azimov.fragments;


import com.selbero.azimov.R;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.features.TabletCheck;
import com.selbero.azimov.ui.FilterTabHost;
import com.selbero.azimov.menu.DayPagerBase;
import com.selbero.azimov.menu.EventDayPager;
import com.selbero.azimov.util.CustomFontManager;
import com.selbero.azimov.view.FilterTabStrip;

/**
 * Schedule pager showing the days as tabs, with a filter strip on top
 */
public class SchedulePagerFragment extends BaseFragment
        implements
            FilterTabHost {

    private TabLayout tabLayout;

    private DayPagerBase adapter;

    private ViewPager pager;

    private TextView monthText;

    private boolean monthUppercase;

    private FilterTabStrip filterTabStrip;

    private View topBar;

    /**
     * The special pager is used only when the navigation path equals "/schedule_with_categories"
     * exactly; any other path, including one with an added segment, gets the plain DayPagerBase.
     */
    private DayPagerBase createAdapter() {
        return getNavigation().getPath()
                .equals("/schedule_with_categories")
                        ? new EventDayPager(this, getNavigation())
                                : new DayPagerBase(this, getNavigation());
    }

    /**
     * Needs bindViews to have run first, because topBar, monthText and the tab layout are used
     * directly; a theme colour that resolves to null leaves the layout's own background in place.
     */
    private void applyTopBarStyle() {
        Integer c = ThemeLookup.IntBuilder.create(getAppContext()).withResId(
                R.color.tabpageindicator_bg).getInteger();
        if (c != null) {
            topBar.setBackgroundColor(c);
        }

        // apply styling to month
        if (new TabletCheck().isEnabled()) {
            applyMonthStyle();
        }
        else {
            monthText.setVisibility(View.GONE);
        }

        applyTabStyle();
    }

    private void applyTabStyle() {

        // Each colour is looked up on its own, so a missing background and a missing indicator
        // colour are skipped independently and keep the TabLayout defaults.
        Integer backgroundColor = ThemeLookup.IntBuilder.create(getAppContext()).withResId(
                R.color.sliding_tab_bg).getInteger();
        if (backgroundColor != null) {
            getTabLayout().setBackgroundColor(backgroundColor);
        }

        Integer indicatorColor = ThemeLookup.IntBuilder.create(getAppContext()).withResId(
                R.color.sliding_tab_item_underlineColor).getInteger();
        if (indicatorColor != null) {
            getTabLayout().setSelectedTabIndicatorColor(indicatorColor);
        }

    }

    private void applyMonthStyle() {

        // Only a resource value of exactly 1 turns uppercase on; 0 or any other number leaves it
        // false, and isUppercase reports this flag.
        monthUppercase = ThemeLookup.FloatBuilder.create(getAppContext())
                .withResId(R.integer.calendar_month_text_textUppercase).getInteger() == 1;

        // The integer is passed to setTypeface as the style flags, with a null base typeface; the
        // custom font is applied after that.
        final int style = ThemeLookup.getIntResource(
                R.integer.calendar_short_month_text_style);
        monthText.setTypeface(null, style);
        CustomFontManager.getInstance(getAppContext()).applyFont(monthText);

        // The same horizontal padding goes on the left and right, and none on the top or bottom.
        final int paddingH = ThemeLookup.FloatBuilder.create(getAppContext())
                .withResId(R.dimen.sliding_tab_day_selector_short_month_side_padding_dp).getInt();
        monthText.setPadding(paddingH, 0, paddingH, 0);
        monthText.setTextSize(ThemeLookup.FloatBuilder.create(getAppContext())
                .withResId(R.dimen.sliding_tab_group_textSize)
                .getDimension());
        monthText.setTextColor(createTabTextColors());
        ResourceHelper.setBackground(monthText, createTabBackground());
    }

    /**
     * StateListDrawable returns the first state set that matches, so the pressed entry must be
     * added before the empty set, which matches every state. If only the normal colour is found,
     * it is used in every state; if neither is found, the drawable has no states at all.
     */
    private Drawable createTabBackground() {
        StateListDrawable drawable = new StateListDrawable();
        Integer pressed = ThemeLookup.IntBuilder.create(getAppContext()).withResId(
                R.color.sliding_tab_group_bg_color_pressed).getInteger();
        if (pressed != null) {
            ColorDrawable pressedState = new ColorDrawable(pressed);
            drawable.addState(new int[] {
                                    android.R.attr.state_pressed
                            }, pressedState);
        }

        Integer b = ThemeLookup.IntBuilder.create(getAppContext()).withResId(
                R.color.sliding_tab_group_bg_color_normal).getInteger();
        if (b != null) {
            ColorDrawable defaultState = new ColorDrawable(b);
            drawable.addState(new int[] {}, defaultState);
        }

        return drawable;
    }

    /**
     * ColorStateList also takes the first row that matches, so checked wins over pressed, and the
     * empty row is the fallback; the three colours line up by index with the three state rows.
     */
    private ColorStateList createTabTextColors() {
        int[][] states = new int[][] {
                                new int[] {
            android.R.attr.state_checked
                                }, // Selected
                                new int[] {
            android.R.attr.state_pressed
                                }, // pressed
                                new int[] {}
        };

        int[] colors = new int[] {
                               ThemeLookup.IntBuilder.create(getAppContext()).withResId(
                                       R.color.sliding_tab_group_font_color_checked).getInteger(),
                               ThemeLookup.IntBuilder.create(getAppContext()).withResId(
                                       R.color.sliding_tab_group_font_color_pressed).getInteger(),
                               ThemeLookup.IntBuilder.create(getAppContext()).withResId(
                                       R.color.sliding_tab_group_font_color_normal).getInteger()
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Must be given the view inflated from fragment_schedule_pager, since these ids come from that
     * layout.
     */
    private void bindViews(View v) {
        pager = (ViewPager)v.findViewById(R.id.pager_days);
        tabLayout = (TabLayout)v.findViewById(R.id.tabs);
        monthText = (TextView)v.findViewById(R.id.txt_month);
        filterTabStrip = (FilterTabStrip)v.findViewById(R.id.layout_top_filter);
        topBar = v.findViewById(R.id.top_bar);
    }

    /**
     * Builds a new filter fragment on each call and passes the current navigation to it as a
     * parcelable URI under the "navigation" key.
     */
    @Override
        public androidx.fragment.app.Fragment getDrawerFragment() {
        final ScheduleFilterFragment f = new ScheduleFilterFragment();
        final Bundle args = new Bundle();
        args.putParcelable("navigation", getNavigation().toUri());
        f.setArguments(args);
        return f;
    }

    @Override
        public void onResume() {
        super.onResume();
    }

    @Override
        public void onDestroy() {
        // Clearing the adapter makes the null checks in the menu, item and screen-mode methods
        // skip it after destruction.
        adapter = null;
        super.onDestroy();
    }

    @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_schedule_pager, container,
                false);
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu,
            android.view.MenuInflater inflater) {
        // Leaves the menu untouched when isResumed() is false.
        if(!isResumed()) {
            return;
        }

        if (adapter != null) {
            // addFilterMenu returns a menu, and that returned menu is the one passed on to super.
            menu = adapter.addFilterMenu(menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
        public void setScreenMode(ScreenMode configuration) {
        super.setScreenMode(configuration);
        // Before onActivityCreated has bound the tabs, only the base class sees the new mode. The
        // listener removes itself on its first layout pass, so setupTabs runs once per call, after
        // the scrollable tab layout has been laid out.
        if (adapter != null && tabLayout != null) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top,
                        int right,
                        int bottom,
                        int old_left,
                        int old_top,
                        int old_right,
                        int old_bottom) {
                    tabLayout.removeOnLayoutChangeListener(this);
                    adapter.setupTabs();
                }
            });

        }
    }

    @Override
        public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (adapter != null) {
            // The adapter sees every item, but its result is ignored; the return value always
            // comes from super.
            adapter.onFilterMenuClicked(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewStateRestored(Bundle outState) {
        super.onViewStateRestored(outState);
    }

    @Override
        public FilterTabStrip getFilterTabStrip() {
        return filterTabStrip;
    }

        /**
         * Returns the hosting activity, which is null while the fragment is detached.
         */
        public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
        public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing true to setHasOptionsMenu turns on this fragment's options menu, so the menu hooks above get
        // called.
        setHasOptionsMenu(true);

        // init based on the type of navigation
        adapter = createAdapter();
        // The adapter is created here, before any views exist. The views are bound later in onActivityCreated,
        // which also calls load.
        attachListener(adapter, savedInstanceState);
    }

    @Override
        public ScreenMode getScreenMode() {
        // Always reports MASTER, whatever mode was passed to setScreenMode.
        return ScreenMode.MASTER;
    }

    @Override
        public androidx.loader.app.LoaderManager getLoaderManager() {
        // Uses the activity's support loader manager rather than the fragment's own, so loader ids
        // are shared with everything else that uses that activity-level manager.
        return getActivity().getSupportLoaderManager();
    }

    @Override
        public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
        public ViewPager getViewPager() {
        return pager;
    }

    @Override
        public TextView getMonthText() {
        return monthText;
    }

    @Override
        public void invalidateMenu() {
        // Invalidating makes the activity rebuild its menu, which calls onCreateOptionsMenu again
        // so the adapter can re-add its filter items.
        getActivity().invalidateOptionsMenu();
    }

    @Override
        public boolean isUppercase() {
        return monthUppercase;
    }

    @Override
        public void onActivityCreated(Bundle savedInstanceState) {
        // detect views
        bindViews(getView());

        // apply styling specially in tablets
        applyTopBarStyle();
        // load runs last, after the views are bound and styled, so the adapter can fill the pager
        // and tabs.
        super.onActivityCreated(savedInstanceState);
        adapter.load();
    }

    @Override
        public void onStart() {
        super.onStart();

    }

    @Override
        public void onStop() {
        super.onStop();
    }

    @Override
        public void onDestroyView() {
        super.onDestroyView();
    }

}
