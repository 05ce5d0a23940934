/*
 * Hosts the favorites tabs: a ViewPager over FavoritesPagerAdapter with a sliding tab strip, plus
 * a bottom bar whose buttons follow the selected tab. setupPager builds the adapter from the
 * shared FavConfig and the navigation's object types, picks the starting tab and calls
 * updateBottomBar. Page changes, login and logout events, and successful favorite syncs also call
 * updateBottomBar. updateBottomBar removes stale buttons and adds sync, logout, export-favorites
 * or export-notes buttons by tab style. Each button is tagged so it can be removed and re-added
 * without duplicates. Syncs start on button click, or on view creation when the user is logged in
 * and the config asks for it.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.favorites.FavoritesHelper;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.data.BottomBarItem;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.json.FavConfig;
import com.selbero.azimov.data.json.TabConfig;
import com.selbero.azimov.favorites.NoteStore;
import com.selbero.azimov.format.RelativeTimeFormatter;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.ApiSyncService;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.BottomBarUtils;
import com.selbero.azimov.util.TabStripStyler;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Favorites tab layout
 */
public class FavoritesTabsFragment extends BaseFragment {

    /**
     * Shared FavConfig instance. When it is null, onViewCreated sets up no pager and starts no
     * sync.
     */
    private final FavConfig favoritesCache = FavConfig.getInstance();

    boolean pagerReady = false;

    private PagerSlidingTabStrip tabStrip;

    private ViewPager viewPager;

    public FavoritesTabsFragment() {

    }


    /**
     * Fragment from the product base lifecycle, used for event-table tabs and any table with no
     * specific fragment.
     */
    public static Fragment getFavoritesBackend() {

        return ProductBase.getInstance().createAppLifecycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tabstrip_pager, container, false);


        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        if (favoritesCache != null) {

            setupPager();

            // sync on load when logged in and enabled in the config
            if (AttendeeApi.getInstance().isLoggedIn() && AppConfig.isFavoriteViewSyncOnload()) {
                // Sync on load runs after setupPager, so the pager and bottom bar already exist
                // when sync events arrive.
                performSync();
            }
        }
    }

    @Override
    public void setScreenMode(ScreenMode screenMode) {
        super.setScreenMode(screenMode);

        // Only child fragments that implement BackHandler get the new screen mode.
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BackHandler) {
                    BackHandler backHandler = (BackHandler) fragment;
                    backHandler.setScreenMode(screenMode);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enabled in onCreate so the @Subscribe handlers below receive login, logout and sync
        // events.
        enableBus();
    }

    @Override
    public ScreenMode getScreenMode() {
        return ScreenMode.MASTER;
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginStateEvent state) {
        updateBottomBar();
    }

    @Subscribe
    public void onAttendeeLogout(AttendeeApi.LogoutEvent event) {
        updateBottomBar();
    }

    @Subscribe
    public void onFavoriteSyncFinished(FavoriteSyncApi.SyncOutcome outcome) {
        // Failed syncs leave the bottom bar as it is.
        if (outcome.isSuccess()) {
            updateBottomBar();
        }
    }

    protected void updateBottomBar() {

        BottomBarView bar = BottomBarUtils.findBottomBar(getView(), R.id.bbv_bottom_bar);
        if (bar != null) {
            bar.applyColors();
        }


        // Depends on setupPager having set the adapter, since the current tab's style decides
        // which buttons appear.
        final int position = viewPager.getCurrentItem();
        final TabConfig.Tab tab = ((FavoritesPagerAdapter) viewPager.getAdapter()).getEntry(position);


        // Tabs with the styles "fav", "meeting" and "friend" get the sync, logout and
        // export-favorites buttons. A "note" tab gets only the export-notes button.
        final boolean isLoggedMoreFragment = TextUtils.equals(tab.getStyle(), "fav") ||
                TextUtils.equals(tab.getStyle(), "meeting") ||
                TextUtils.equals(tab.getStyle(), "friend");

        // Buttons left over from a tab of the other kind are removed first, so switching tabs does
        // not keep them.
        if (!isLoggedMoreFragment && bar != null) {
            bar.removeViewByTag("BtnSync");
            bar.removeViewByTag("BtnLogout");
            bar.removeViewByTag("BtnExportFaves");
        }
        if (!TextUtils.equals(tab.getStyle(), "note") && bar != null) {
            bar.removeViewByTag("BtnExportNotes");
        }

        if (isLoggedMoreFragment) {
            addSyncButton(bar, tab);

            addLogoutButton(bar);

            addExportFavoritesButton(bar);

        } else if (TextUtils.equals(tab.getStyle(), "note")) {
            // export all notes button
            addExportNotesButton(bar);
        }

    }

    private void addExportFavoritesButton(BottomBarView bar) {


        // The whole button is controlled by the export-all config flag.
        if (!AppConfig.isEnableFavoritesNavbarExportAll()) {
            // flag disabled. return early
            return;
        }

        // The old button is removed first, so repeated calls keep at most one.
        bar.removeViewByTag("BtnExportFaves");

        bar.setVisibility(View.VISIBLE);

        String btnText = getString(R.string.export_all_favorites);


        new BottomBarItem.Builder(btnText, null)
                .setClickAction(new Runnable() {
                    @Override
                    public void run() {

                        final ArrayList<TabConfig.Tab> tabs = new ArrayList<>();
                        final ArrayList<CharSequence> tabNames = new ArrayList<>();

                        final FavoritesPagerAdapter adapter = (FavoritesPagerAdapter) viewPager.getAdapter();
                        final int tabCount = adapter.getCount();
                        for (int i = 0; i < tabCount; i++) {
                            final TabConfig.Tab tab = adapter.getEntry(i);
                            final String style = tab.getStyle();
                            // Friend and note tabs are never offered for favorites export. The
                            // tabs and tabNames lists are filled together, so index i means the
                            // same tab in both.
                            if (style.equals("friend") || style.equals("note")) {
                                continue;
                            }
                            tabs.add(tab);
                            tabNames.add(tab.getName());

                        }

                        final int itemCount = tabNames.size();

                        // A choice dialog appears only for two or more candidate tabs. For
                        // example, fav, meeting, friend and note tabs give two candidates and a
                        // dialog, while a single candidate, or none, is exported directly with no
                        // prompt.
                        if (itemCount > 1) {
                            final boolean[] selectedItems = new boolean[itemCount];
                            for (int i = 0; i < itemCount; i++) {
                                selectedItems[i] = false;
                            }


                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.export_favorites_choose_title)
                                    .setMultiChoiceItems(tabNames.toArray(new CharSequence[itemCount]), selectedItems,
                                            new DialogInterface.OnMultiChoiceClickListener() {
                                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                                    // Tracks the checkbox state by index, so the OK
                                                    // handler can map choices back to tabs.
                                                    selectedItems[which] = isChecked;
                                                }
                                            })
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            final ArrayList<TabConfig.Tab> exportTabs = new ArrayList<>();
                                            // Only checked tabs are exported. Pressing OK with
                                            // nothing checked passes an empty list.
                                            for (int i = 0; i < selectedItems.length; i++) {
                                                if (selectedItems[i]) {
                                                    exportTabs.add(tabs.get(i));
                                                }
                                            }

                                            FavoritesHelper.exportFavorites(getContext(), exportTabs);

                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });

                            builder.create().show();
                        } else {
                            FavoritesHelper.exportFavorites(getContext(), tabs);
                        }


                    }
                })
                .setTag("BtnExportFaves")
                .setBottomBar(bar)
                .build();
    }

    private void addSyncButton(BottomBarView bar, TabConfig.Tab tab) {

        // The bar is made visible before any of the checks below, so it stays shown even when this
        // method adds no button.
        bar.removeViewByTag("BtnSync");

        bar.setVisibility(View.VISIBLE);

        // Each check below can end the method early with no sync button: sync disabled, toolbar
        // flag off, logged out while the hide flag is on, friend tab, or no sync required.
        if (!isSyncAvailable()) {
            return;
        }

        if (!AppConfig.isFavouritesShowNavigationControllerToolbar()) {
            return;
        }

        if (AppConfig.isSyncToWebButtonItemHideLoggedOut() &&

                !AttendeeApi.getInstance().isLoggedIn()) {
            return;
        }

        if (TextUtils.equals(tab.getStyle(), "friend")) {
            return;
        }

        if (!FavoriteSyncApi.getInstance().isSyncRequired()) {
            return;
        }

        String btnText = getString(R.string.sync);

        SpannableStringBuilder sb = new SpannableStringBuilder(btnText);

        // The last sync time is read per tab SQL table, so each tab can show a different time.
        final Date syncDate = FavoriteSyncApi.getInstance().getLastSyncTimestamp(tab.getSqlTable());
        if (syncDate != null) {


            // The reference is the last sync time, formatted relative to now with days as the
            // limit, using the given date pattern and the device locale.
            String formattedTime = new RelativeTimeFormatter.Builder()
                    .withDateFormat(new SimpleDateFormat("MMMM dd 'at' h:mm a", Locale.getDefault()))
                    .withLimit(RelativeTimeFormatter.RelativeUnit.DAYS)
                    .withReferenceTime(syncDate.getTime())
                    .build()
                    .format(System.currentTimeMillis());

            sb.append("\n");


            sb.append(getString(R.string.favorites_last_synced, formattedTime));

            // Shrinks only the second line to 75%. The span starts one character past the label to
            // skip the newline, so for "Sync" (length 4) it covers index 5 to the end.
            sb.setSpan(new RelativeSizeSpan(0.75f), btnText.length() + 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        new BottomBarItem.Builder(sb, null)
                .setClickAction(new Runnable() {
                    @Override
                    public void run() {

                        // Does nothing without an internet connection.
                        if (!ApiAuth.requireInternet()) {
                            return;
                        }

                        final AttendeeApi api = AttendeeApi.getInstance();

                        if (api.isLoggedIn()) {
                            // Logged-out users get the login flow instead of a sync.
                            performSync();
                        } else {
                            api.startLoginFlow(getActivity(), null);
                        }
                    }


                })
                .setTag("BtnSync")
                .setBottomBar(bar)
                .build();
    }

    private void performSync() {

        // we are doing a sync
        FavoriteSyncApi.getInstance().syncWhenAllowed(null);
        // Three separate syncs are started in turn: favorite sync when allowed, the product
        // services sync, and a new ApiSyncService sync.
        ProductBase.getInstance().getServices().sync();

        new ApiSyncService().startSync();

    }

    private void addExportNotesButton(BottomBarView bar) {

        // The button is added only when the global note export flag is off.
        if (AppConfig.isEnableExportNoteGlobal()) {
            return;
        }

        bar.removeViewByTag("BtnExportNotes");

        bar.setVisibility(View.VISIBLE);

        String btnText = getString(R.string.export_all_notes);


        new BottomBarItem.Builder(btnText, null)
                .setClickAction(new Runnable() {
                    @Override
                    public void run() {
                        NoteStore.exportNotes(getActivity());
                    }
                })
                .setTag("BtnExportNotes")
                .setBottomBar(bar)
                .build();
    }

    private void addLogoutButton(final BottomBarView bar) {
        final AttendeeApi api = AttendeeApi.getInstance();

        bar.removeViewByTag("BtnLogout");

        // showing logout btn?
        if (api.isLoggedIn() && AppConfig.isSyncShowLogoutInBottombar() && isSyncAvailable()) {

            bar.setVisibility(View.VISIBLE);
            String btnText = getString(R.string.logout);

            new BottomBarItem.Builder(btnText, null)
                    .setClickAction(new Runnable() {
                        @Override
                        public void run() {

                            // Logout is refused with a toast while FavoriteSyncApi is dirty.
                            if (FavoriteSyncApi.getInstance().dirty) {
                                MessageFactory.createToast()
                                        .setMessage(R.string.logout_while_sync)
                                        .show();
                            } else {
                                AttendeeApi.getInstance().logout(getActivity());
                            }

                        }
                    })
                    .setTag("BtnLogout")
                    .setBottomBar(bar)
                    .build();
        }
    }

    protected void setupPager() {

        final Nav nav = getNavigation();

        final FragmentManager fragmentManager = getChildFragmentManager();

        FavoritesPagerAdapter adapter = new FavoritesPagerAdapter(fragmentManager, favoritesCache, nav);

        viewPager.setAdapter(adapter);

        // The listener is set on the tab strip rather than the pager, and every page selection
        // rebuilds the bottom bar.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateBottomBar();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // read the integer resource that decides whether to style
        // in all caps
        int allCaps = ThemeLookup.FloatBuilder.create(getAppContext())
                .withResId(R.integer.sliding_tab_favs_textUppercase)
                .getIntegerOrNull();

        // Only the integer value 1 turns on all caps.
        tabStrip.setAllCaps(allCaps == 1);
        tabStrip.setViewPager(viewPager);

        TabStripStyler.styleTabStrip(tabStrip);

        pagerReady = false;


        tabStrip.setShouldExpand(true);

        int selectedTab = nav.getSelectedTab();

        String tabQuery = nav.getTab();
        // The named tab is looked up among the adapter's tabs, since pager positions index only those.
        int tabPos = -1;
        for (int i = 0; i < adapter.getCount() && tabPos < 0; i++) {
            if (adapter.getEntry(i).getName().equalsIgnoreCase(tabQuery)) {
                tabPos = i;
            }
        }

        // A named tab found at a position above 0 replaces the navigation's selected tab. A match
        // at position 0 leaves the selected tab as it is.
        if (tabPos > 0) {
            // pick up position and clear
            selectedTab = tabPos;
            // Clearing the tab name means it is used once and not applied again on the next setup.
            nav.setTab("");
        }

        // A negative selected tab falls back to the first page.
        if (selectedTab < 0) {
            selectedTab = 0;
        }

        viewPager.setCurrentItem(selectedTab);

        // Called explicitly because selecting the starting item here may not fire onPageSelected,
        // and the bar must match the first tab shown.
        updateBottomBar();
    }

    protected boolean isSyncAvailable() {
        return FavoriteSyncApi.getInstance().isSyncEnabled();
    }


    /**
     * Pager positions count only the tabs whose types match the navigation's object types. Every
     * position lookup goes through FavConfig with the same types array, so the title, count and
     * entry stay aligned.
     */
    public static class FavoritesPagerAdapter extends FragmentPagerAdapter {

        // data source for config
        private FavConfig dataSource;

        // types
        String[] types;

        Nav args;

        public FavoritesPagerAdapter(FragmentManager fm, FavConfig dataSource, Nav args) {
            super(fm);
            this.dataSource = dataSource;
            this.types = args.getObjTypes();
            this.args = args;
        }

        @Override
        public Fragment getItem(int position) {

            TabConfig.Tab e = dataSource.getTabForTypes(position, types);
            Fragment fragment;
            String table = e.getSqlTable();
            List<String> typeList = Arrays.asList(e.getTypes());
            // Style is checked first and the SQL table only after. A "meeting" style, or a tab
            // whose types include "m", always gets the agenda list. For example, a tab with
            // another style and table "venue" gets EventListFragment.
            if (e.getStyle().equals("meeting") || typeList.contains("m")) {
                fragment = new AgendaListFragment();
            } else if (e.getStyle().equals("friend")) {
                fragment = new FriendsFragment();
            } else if (e.getStyle().equals("note")) {
                fragment = new NotesListFragment();
            } else {


                if (table.equalsIgnoreCase("event")) {
                    fragment = FavoritesTabsFragment.getFavoritesBackend();
                } else if (table.equalsIgnoreCase("venue")) {
                    fragment = new EventListFragment();
                } else if (table.equalsIgnoreCase("event_type")) {
                    fragment = new DegreeListFragment();
                } else if (table.equalsIgnoreCase("attendee")) {
                    fragment = new StatusListFragment();

                } else {
                    fragment = FavoritesTabsFragment.getFavoritesBackend();
                }
            }

            // pass the tab configuration to the fragment

            Bundle args = new Bundle();
            String[] types = e.getTypes();
            int maxDegree = e.getMaxDegree();
            boolean forceLogin = e.isForceLogin();
            String emptyViewTitle = e.getEmptyViewTitle();
            String emptyViewSubtitle = e.getEmptyViewSubtitle();

            args.putStringArray("type", types);
            args.putInt("max_degree", maxDegree);
            args.putBoolean("force_login", forceLogin);
            args.putParcelable("navigation", this.args.toUri());
            args.putString("empty_view_title", emptyViewTitle);
            args.putString("empty_view_subtitle", emptyViewSubtitle);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // The count changes with the matching tabs, not with all configured tabs.
            return dataSource.countMatchingTabs(types);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return dataSource.getTabNameForTypes(position, types);
        }


        public TabConfig.Tab getEntry(int position) {
            return dataSource.getTabForTypes(position, types);
        }
    }
}
