/*
 * Lists event type categories through the base category list, with an optional sponsors section
 * when the sponsors-upfront setting is on and a category with the configured sponsors name exists.
 * The sponsors category serial is looked up once and cached in categoryId; both the loaders and
 * the header code use it. setUp calls refreshHeader, which adds a separate row adapter to
 * sectionAdapter. reloadData restarts loader 1, which fetches the event types in that category,
 * and onLoadFinished hands its cursor to that adapter. At the top level the same category is
 * filtered out of the normal list, so it is not shown twice.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.adapter.EventTypeRowAdapter;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.EventTypeCategory;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.ViewUtils;

/**
 * The fragment class for showing event type categories
 */
public class EventTypeCategoryFragment extends BaseCategoryListFragment {

    // Row adapter showing the sponsors flag as a custom header
    private EventTypeRowAdapter categoryAdapter;
    /**
     * Cached sponsors category serial; null means not yet queried, and once set it is reused for
     * the fragment's lifetime, even when the lookup found nothing.
     */
    private Integer categoryId;

    /**
     * Returns true if the sponsors category should view upfront
     */
    private Boolean isShowSponsorsUpfront() {
        return AppConfig.isShowSponsorsUpfront();
    }

    /**
     * Get the ID of the sponsors category
     */
    private int getSponsorsCategoryId() {
        if (categoryId == null) {
            // Reads the serial column of the event_type_category row whose name equals the
            // configured sponsors category name.
            categoryId = DatabaseManager.getOpenDatabase().queryValue("event_type_category", "serial",
                    "name=?",
                    new String[] { AppConfig.getSponsorsCategoryName() },
                    null, null, null, -1);
        }
        return categoryId;
    }

    @Override
    protected String getListType() {
        return "event_type_category";
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader 1 fetches the sponsors category
        if (id == 1) {
            int categoryID = getSponsorsCategoryId();
            // Orders the sponsors' event types by sort_order, then name_last, then name, with both
            // name columns compared case-insensitively.
            return EventType.buildEventTypeQuery(getAppContext(), categoryID,
                    -1, false, "sort_order", "name_last COLLATE NOCASE",
                    "name COLLATE NOCASE");
        }
        // Every loader id other than 1 is handled by the base list.
        return super.onCreateLoader(id, args);
    }

    @Override
    protected QueryCursorLoader createLoader(
        long typeId, long parentCategoryId, String sortColumn, boolean isActiveTabAll) {
        String filter = null;
        // Excludes the category only from the top-level list (parentCategoryId -1). With a
        // sponsors serial of 12, the filter becomes " AND cat.serial != 12" and is passed to the
        // category query.
        if (isShowSponsorsUpfront() && (parentCategoryId == -1)) {
            // Exclude category when it's in the top most position
            int categoryId = getSponsorsCategoryId();
            filter = " AND cat.serial != " + categoryId;
        }
        return EventTypeCategory.buildCategoryQuery(
            getActivity(), typeId, parentCategoryId, isActiveTabAll, filter);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // Loader 1's cursor fills the sponsors adapter; super is still called for every loader,
        // this one included.
        if (loader.getId() == 1) {
            // The adapter stays null when refreshHeader returned early, because the setting is off
            // or no sponsors category was found.
            if (categoryAdapter != null) {
                categoryAdapter.changeCursor(data);
            }
        }
        super.onLoadFinished(loader, data);
    }

    /**
     * Returns the runtime class, so a subclass is used for its own detail screens.
     */
    @Override
    protected Class getDetailClass() {
        // This is our own class
        return getClass();
    }

    @Override
    protected Class getListClass() {
        return CategoryListFragment.class;
    }

    @Override
    protected void refreshHeader() {
        if (!isShowSponsorsUpfront()) {
            // When not enabled return - so no other section adapter is added
            return;
        }

        int sponsorsCatId = getSponsorsCategoryId();
        if (sponsorsCatId < 0) {
            // No sponsors category found - exit
            return;
        }

        // Each call creates a new adapter and appends it to sectionAdapter.
        categoryAdapter = new EventTypeRowAdapter(getActivity(), "");
        sectionAdapter.addAdapter(categoryAdapter);

        // The sponsors header text is passed in through setSortColumn.
        categoryAdapter.setSortColumn(LocalizedStrings
                .getSponsorsTypeHeader());
    }

    @Override
    protected String getHeaderTitle() {
        // Possibly customize the header title
        return LocalizedStrings.getIndexCategoryAllText(super
                .getHeaderTitle());
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        // Loader 1 starts only when the setting is on and the cached serial is positive.
        if (isShowSponsorsUpfront()) {
            if (getSponsorsCategoryId() > 0) {
                // Start the sponsors query
                getLoaderManager().restartLoader(1, null, this);
            }
        }
    }

    @Override
    protected Drawable getRowIcon() {
        return ViewUtils.getPlaceholder(getAppContext(), ViewUtils.PlaceholderType.INDEX);
    }

    @Override
    public void setUp() {
        super.setUp();
        // Adds the sponsors section after the base set-up has run.
        refreshHeader();
    }

}
