/*
 * Lists the venues of one category, or of all categories while categoryId stays -1, in a merged
 * adapter topped by a title header. readArguments takes the category from the navigation target;
 * loadContent then adds the header and the venue adapter, hides the list and restarts loader 0.
 * The cursor from Venue.createCategoryLoader is handed to the adapter and the list shown again.
 * Tapping a venue row stores its index among data rows and posts the venue, and a map action in
 * the options menu posts the map route.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.VenueListAdapter;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.data.VenueCategory;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.ViewUtils;

/**
 * Venue fragment for listing all venues
 * This fragment adds special venue list logic with category headers
 */
public class VenueListFragment extends CursorListFragment {

    /**
     * Adapter for listing venues.
     */
    private VenueListAdapter adapter;

    /**
     * Serial of the category to load, or -1 for all
     */
    private long categoryId = -1;

    /**
     * Called from loadContent after updateTitle, so the venue rows come after the header in
     * mergeAdapter.
     */
    protected void setupAdapter() {
        adapter = new VenueListAdapter(
                this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Row tags hold venue serials; a serial of 0 or below is ignored on click.
                        long serial = (long) view.getTag();
                        // Subtracting the header count gives the index among data rows: position 5
                        // with 1 header stores 4, which onSaveInstanceState keeps.
                        if (serial > 0) {
                            // store position id
                            selectedPosition = getListView().getPositionForView(view);
                            // remove header positions
                            selectedPosition -= getListView().getHeaderViewsCount();

                            // open venue
                            openVenue(serial);
                        }
                    }
                },
                null);

        // add to merged
        mergeAdapter.addAdapter(adapter);
    }

    /**
     * Adds title to adapter
     */
    protected void updateTitle() {
        String title = null;
        // -1 means all venues, so the localized "all" string replaces a category name.
        if (categoryId == -1) {
            title = getString(R.string.all);
        } else {
            title = VenueCategory.queryName(getAppContext(), categoryId);
        }

        // A null name adds no header at all.
        if (title != null) {
            if(AppConfig.isEnableSubcategoryListHeaders()) {
                // With subcategory headers on, the parent's name is shown as well, unless the
                // parent serial is 0.
                long parent = VenueCategory.serialOf(categoryId);
                String parentTitle = parent != 0 ?
                        VenueCategory.queryName(getAppContext(), parent) :
                        null;
                mergeAdapter.addView(
                        ViewUtils.createListHeader(getActivity(), title, parentTitle));
            } else {
                mergeAdapter.addView(
                    ViewUtils.HeaderBuilder
                    .create(getActivity(),title)
                    .build());
            }
        }
    }

    /**
     * Starts query
     */
    protected void startLoader() {
        // restartLoader discards any earlier loader 0, so a reload uses the current categoryId.
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * @return the loader for the list
     */
    protected QueryCursorLoader createLoader() {
        return Venue.createCategoryLoader(getActivity(), categoryId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu is called and the map item gets added.
        setHasOptionsMenu(true);
    }

    /**
     * Hook run in loadContent before the header and adapter are built; empty here.
     */
    protected void prepareState() {

    }

    /**
     * Open specific venue
     */
    protected void openVenue(long serial) {
        ActionDispatcher.post(new Venue(serial));
    }

    /**
     * Open the map view
     */
    protected void openMap() {
        ActionDispatcher.post(new Nav("/map"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void loadContent() {
        // The order matters: the header must reach mergeAdapter before the venue adapter, and both
        // must exist before the loader delivers a cursor to adapter.
        super.loadContent();
        prepareState();
        updateTitle();
        setupAdapter();

        // show loading and start
        setListShown(false);
        startLoader();
    }

    /**
     * Reads arguments
     *
     * @param args
     */
    @Override
    public void readArguments(Bundle args) {
        Nav target = getNavigation();
        if (target != null) {
            String data = target.getCategory();
            if (!TextUtils.isEmpty(data)) {
                // Long.parseLong throws NumberFormatException for category text that is not a
                // number.
                categoryId = Long.parseLong(data);
            }
        }

        // The category is read before the superclass handles the remaining arguments.
        super.readArguments(args);
    }

    @Override
    public void onCreateOptionsMenu(
            Menu menu,
            MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        addMapMenuItem(menu);
    }

    /**
     * Saves state to bundle
     *
     * @param bundle
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the index among data rows set by the row click listener.
        bundle.putInt("position", selectedPosition);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                return createLoader();
        }

        // Any loader id other than 0 gets null.
        return null;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> cursorLoader, Cursor cursor) {
        // The new cursor replaces the adapter's; the list is then shown, animated only while the
        // fragment is resumed.
        adapter.changeCursor(cursor);

        // toggle list if we can
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }

        super.onLoadFinished(cursorLoader, cursor);
    }

    /**
     * Adds support for the venue map menu item.
     *
     * @param menu the menu to set the item onto
     */
    protected void addMapMenuItem(final Menu menu) {
        Drawable mapIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_map);
        ThemeLookup.applyTint(getAppContext(), mapIcon, R.color.actionbar_icon);

        MenuItem mapMenuItem = menu.add(LocalizedStrings.getVenueMapActionBarText()).setIcon(mapIcon);
        androidx.core.view.MenuItemCompat.setShowAsAction(mapMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                openMap();
                // Returning false leaves the click to further handlers after the map route is
                // posted.
                return false;
            }
        }), (AppConfig.isActionbarShowVenueMapText()) ?
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT :
                MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public ScreenMode getScreenMode() {
        return ScreenMode.MASTER;
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> cursorLoader) {
        // adapter stays null until setupAdapter runs, so a reset before loadContent has nothing to
        // clear.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }
}
