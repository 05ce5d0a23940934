/*
 * Lists events in a cursor-backed list, filtered by what the navigation object carries.
 * onFragmentReady reads the category id, top filter, time section, level and two flags into
 * fields. It then adds the header and the event adapter and starts loader 0. onCreateLoader turns
 * those fields into an EventQueryBuilder query, so the fields must be set before any load.
 * Subclasses can change the query, the header and the name headers by overriding the protected
 * hooks. Favorite-change bus events redraw rows without re-querying.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.content.Loader;

import com.pritelor.config.AppConfig;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventCategory;
import com.selbero.azimov.data.EventQueryBuilder;
import com.selbero.azimov.navigation.FavoriteChange;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ViewUtils;

/**
 * List events, filtered by the category, section and level of the navigation
 */
public class FavoriteSessionsFragment extends ClickableListFragment {

    /**
     * Category id to filter by. -1 means no category, and the header then shows the "all" text.
     */
    protected long filterEventId = -1;

    protected long filterSessionId = -1;

    /**
     * Null unless the section is "now" or "next", in which case the query is limited by time
     * status.
     */
    private Event.TimeStatus timeFilter;

    private boolean sortDescending;

    private boolean showAtBottom;

    private boolean showLive;

    private static final String TAG = FavoriteSessionsFragment.class.toString();

    public FavoriteSessionsFragment() {
    }

    /**
     * Exact, case-sensitive match against the configured order field; any other value counts as
     * not sorting by start.
     */
    private boolean isSortByStart() {
        final String sortOrder = getSortField();
        return sortOrder.equals("time_start");
    }

    private String getSortField() {
        return AppConfig.getEventListOrderBy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only loader id 0 is served; reloadData restarts exactly that id.
        if (id != 0) {
            return null;
        }

        final EventQueryBuilder builder = new EventQueryBuilder()
                .setTimeFilter(timeFilter)
                .setTopFilter(filterSessionId)
                .setOrderBy(getSortField())
                .setHasParent(showAtBottom)
                .setExcludeChildren(sortDescending);

        if (filterEventId != -1) {
            builder.setCategoryIds(String.valueOf(filterEventId));

            // With the all-leaves flag set, the exact category id filter is dropped and the id is
            // used as a parent instead. For example, category "42" queries events under parent 42
            // rather than only category 42.
            if (showLive) {

                builder.setCategoryIds(null);

                builder.setParentCategory(filterEventId);
            }
        }

        return builder.buildLoader();
    }

    protected void reloadData() {
        getLoaderManager().restartLoader(0, null, this);
    }

    protected void setupDetailHeader() {
        String categoryName = null;

        if (filterEventId != -1) {
            categoryName = EventCategory.getNameById(filterEventId);
        } else {
            // get the name for All
            categoryName = getString(R.string.all);
        }

        if (!TextUtils.isEmpty(categoryName)) {
            View headerView;
            if (AppConfig.isEnableSubcategoryListHeaders()) {
                String parentCategoryName = null;

                // The returned value is used as the parent's id, and 0 is taken to mean there is
                // no parent, so no parent name is shown.
                final long parentId = EventCategory.countById(filterEventId);

                if (parentId != 0) {
                    parentCategoryName = EventCategory.getNameById(parentId);
                }

                headerView = ViewUtils.createListHeader(getActivity(), categoryName,
                    parentCategoryName);
            } else {
                headerView = ViewUtils.HeaderBuilder.create(getActivity(), categoryName).build();
            }

            // No header is added when the resolved name is empty.
            mergeAdapter.addView(headerView);
        }
    }

    protected Boolean getShowHeaders() {
        // Scroll alpha indexing is requested only when the list is not sorted by start time.
        return AppConfig.isEventListEnableScrollAlphaIndexer(!isSortByStart());
    }

    @Override
    public void onFragmentReady() {
        super.onFragmentReady();
        final Nav navigation = getNavigation();

        if (navigation != null) {
            final String category = navigation.getCategory();

            if (!TextUtils.isEmpty(category)) {
                // Long.parseLong throws NumberFormatException if the category is not a number.
                filterEventId = Long.parseLong(category);
            }

            filterSessionId = navigation.getTopFilter();

            showLive = navigation.isAllLeaves();

            final String section = navigation.getSection();

            if (!TextUtils.isEmpty(section)) {

                // Compared case-insensitively: "Now" maps to NOW and "NEXT" maps to FUTURE. Any
                // other section leaves timeFilter unchanged.
                if (section.toLowerCase().equals("now")) {
                    timeFilter = Event.TimeStatus.NOW;
                } else if (section.toLowerCase().equals("next")) {
                    timeFilter = Event.TimeStatus.FUTURE;
                }
            }

            final String level = navigation.getLevel();

            if (!TextUtils.isEmpty(level) && level.toLowerCase().equals("bottom")) {
                showAtBottom = true;
            }

            sortDescending = navigation.isShowChildEvents();
        }

        // The header is added before the adapter, so it appears above the rows in the merge
        // adapter.
        setupDetailHeader();

        final EventAdapter adapter = EventAdapter.create(getActivity(), null, itemClickListener,
                null);
        adapter.setUseAltDateFormat(true);

        adapter.setShowNameHeaders(AppConfig.isEventListEnableAlphaHeader(!isSortByStart()));
        adapter.setSortByName(getShowHeaders());

        cursorAdapter = adapter;
        mergeAdapter.addAdapter(cursorAdapter);

        // Runs last, so the loader sees every filter field set above.
        reloadData();
    }

    @Subscribe
    public void onFavoriteChanged(FavoriteChange result) {
        if (result.containsType(Event.class)) {
            // Only redraws the rows already loaded; the query is not rerun.
            cursorAdapter.notifyDataSetChanged();
        }
    }
}
