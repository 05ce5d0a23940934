package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.CheckableCategoryAdapter;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.data.VenueCategory;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;

import java.util.Locale;
import java.util.Set;

/**
 * Filters for venues with categories
 */
public class VenueFilterFragment extends BaseCursorListFragment {

    /**
     * CategoryApater for adapting the  categories list
     */
    private CheckableCategoryAdapter categoryAdapter;

    /**
     * My favorites setting
     */
    private boolean myFavoritesOn = false;

    /**
     * Category serial to be loaded
     */
    private long mCategorySerial = 0;

    /**
     * The set of selected category identifiers
     */
    private Set<Long> mSelectedIds;

    /**
     * Load a specific category given its serial
     *
     * @param serial
     */
    private void loadCategory(long serial) {
        Bundle bundle = new Bundle();
        bundle.putLong("venueCategorySerial", serial);
        // Loader id 0 is the only id that onCreateLoader accepts. The bundle carries the parent
        // serial for the query.
        getLoaderManager().restartLoader(0, bundle, this);
    }

    /**
     * Update the check mark of the given row, selected when all the serials are selected
     *
     * @param view
     * @param serials
     */
    private void updateCheckmark(View view, Set<Long> serials) {
        // Rows that are not laid out yet are skipped.
        if (view == null) return;

        view.findViewById(R.id.checkmark)
                .setSelected(getSelectedIds().containsAll(serials));
    }

    /**
     * Add the my favorites row
     *
     * @param adapter to add to
     */
    private void addFavoritesRow(com.commonsware.cwac.merge.MergeAdapter adapter) {
        View favoritesRow = getActivity()
                .getLayoutInflater()
                .inflate(R.layout.row_1or2lines_checkable, null);

        // my favorites
        ((TextView) favoritesRow.findViewById(R.id.title))
                .setText(R.string.placesfilters_my_favorites);
        ImageButton checkmark = ((ImageButton) favoritesRow.findViewById(R.id.checkmark));
        // Reads the stored preference again so the row matches what other screens may have
        // changed.
        myFavoritesOn = isMyFavoritesOn();
        checkmark.setSelected(myFavoritesOn);
        checkmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myFavoritesOn = !myFavoritesOn;
                saveMyFavoritesOn(myFavoritesOn);
                view.setSelected(myFavoritesOn);
                notifyFilterChanged();
            }
        });

        // insert
        adapter.addView(favoritesRow);
    }

    /**
     * Updates the clear button and the count of selected categories for the current level.
     */
    private void updateSelectedCount() {
        View view = getView();
        if (view == null)
            return;

        final View btn = view.findViewById(R.id.clear_btn);
        TextView countView = (TextView) getView().findViewById(R.id.selected_categories_count);

        // if a category is selected, we hide the clear btn
        if (mCategorySerial != 0 && mCategorySerial != -1) {
            btn.setVisibility(View.GONE);
            btn.setOnClickListener(null);

            // fetch the subcategory identifiers and check the intersection with the complete list
            // of selected categories
            Set<Long> subcategories = new VenueCategory(mCategorySerial).getLeafCategories(getAppContext());
            // Only the selections under the current category are counted, not the global selected
            // set.
            Set<Long> selected = Util.intersect(subcategories, getSelectedIds());
            int count = selected.size();

            // if there is any, we show the current stats
            if (count > 0) {
                countView.setVisibility(View.VISIBLE);
                countView.setText(getString(R.string.filters_category_x_selected,
                        count));
            } else {
                // otherwise, we hide it
                countView.setVisibility(View.GONE);
            }

        }
        // if no category is selected, and there is any categories selected, or my favorites is
        // set, we show the clear button
        else {
            countView.setVisibility(View.GONE);
            // At the root level, the clear button appears whenever any category or the favorites
            // filter is active.
            if (getSelectedIds().size() > 0 || isMyFavoritesOn()) {
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearSelection();
                    }
                });
            } else {
                // otherwise, we hide it
                btn.setVisibility(View.GONE);
                btn.setOnClickListener(null);
            }
        }
    }

    /**
     * Clear selection for the list
     */
    private void clearSelection() {
        // The lazily loaded set is cleared in place, so adapters sharing the same set reference
        // see the change.
        getSelectedIds().clear();
        VenueCategory.saveSelected(getAppContext(), getSelectedIds());

        // clear favorites
        myFavoritesOn = false;
        saveMyFavoritesOn(false);

        // back to the root level
        setCategory(-1);

        // notify
        notifyFilterChanged();
    }

    /**
     * @return TRUE if the my favorites filter is selected
     */
    public static boolean isMyFavoritesOn() {
        return UserPrefs.getDefault().getBoolean("pref_map_filter_my_favorites_on", false);
    }

    /**
     * @return Lazy load and returns the set of selected category identifiers
     */
    private Set<Long> getSelectedIds() {
        // The set is loaded from storage once; after that, every change is made on this shared
        // instance and saved explicitly.
        if (mSelectedIds == null)
            mSelectedIds = VenueCategory.loadSelected(getAppContext());

        return mSelectedIds;
    }

    /**
     * Notifies interested parties of the filter being changed
     */
    private void notifyFilterChanged() {
        EventHub.BusProvider.getBus().post(new FilterEvents.FilterChangedEvent());

        // update selection count
        updateSelectedCount();
    }

    /**
     * Used by other components to determine if this filer is available
     *
     * @param context
     *
     * @return TRUE if this filter is available
     */
    public static Boolean isFilterAvailable(Context context) {
        return AppConfig.isMapFilterCategories() && !VenueCategory.isEmpty(context);
    }

    /**
     * Load the given category serial
     *
     * @param serial
     */
    private void setCategory(long serial) {
        // set as value to use
        mCategorySerial = serial;

        // The merged adapter is rebuilt from scratch on every level change.
        com.commonsware.cwac.merge.MergeAdapter adapter = new com.commonsware.cwac.merge.MergeAdapter();

        final View view = getView();
        // mCategorySerial is already updated even when there is no view, so a later rebuild uses
        // the new level.
        if (view == null) return;

        final View backBtn = view.findViewById(R.id.back);
        final View selectedCount =
                getView().findViewById(R.id.selected_categories_count);
        selectedCount.setVisibility(View.GONE);
        final View header = LayoutInflater.from(getActivity())
                .inflate(R.layout.row_1or2lines_checkable, null);
        // The subcategory serials are fetched even at the root level; they are used by the All row
        // and checkmark updates.
        final Set<Long> serials = new VenueCategory(mCategorySerial).getLeafCategories(getAppContext());

        // not the root, show back and "all"
        if (mCategorySerial != 0 && mCategorySerial != -1) {
            // back (to the parent-level)
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This looks up the parent of the current category and moves up one level.
                    long parent = VenueCategory.serialOf(mCategorySerial);
                    setCategory(parent);
                }
            });

            // add a header for this category
            String title = VenueCategory.queryName(getActivity(), mCategorySerial);
            adapter.addView(
                    ViewUtils.HeaderBuilder
                            .create(getActivity(), title)
                            .build());

            // include "All" checkbox
            header.findViewById(R.id.arrow).setVisibility(View.GONE);
            ((ImageButton) header.findViewById(R.id.checkmark)).setImageDrawable(ThemeLookup.getDrawableResource(getAppContext(), R.drawable.btn_checkmark));
            ((TextView) header.findViewById(R.id.title)).setText(R.string.all);
            header.findViewById(R.id.favorite).setVisibility(View.GONE);
            header.findViewById(R.id.thumbnail).setVisibility(View.GONE);
            adapter.addView(header);
            updateCheckmark(header, serials);

            // install all header behavior
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View check = view.findViewById(R.id.checkmark);
                    boolean flag = !check.isSelected();
                    check.setSelected(flag);

                    if (flag) {
                        // Choosing All adds or removes every subcategory serial at this level at
                        // once.
                        getSelectedIds().addAll(serials);
                    } else {
                        getSelectedIds().removeAll(serials);
                    }

                    // reload from the sub-category
                    loadCategory(mCategorySerial);

                    // save and notify
                    VenueCategory.saveSelected(getAppContext(), getSelectedIds());
                    notifyFilterChanged();
                }
            });
        }
        // for the root level
        else {
            // top most, clear filter visibility for back-button
            backBtn.setVisibility(View.GONE);
            backBtn.setOnClickListener(null);

            // my favorites
            if (AppConfig.isMapFilterFavorites()) {
                adapter.addView(
                        ViewUtils.HeaderBuilder
                                .create(getActivity(), LocalizedStrings.getFilterScreenTitle())
                                .build());
                addFavoritesRow(adapter);
            }

            // header for categories
            adapter.addView(
                    ViewUtils.HeaderBuilder
                            .create(getActivity(), LocalizedStrings.getFilterCategoriesTitle())
                            .build());
        }

        // populate categories associated to the current parent id
        categoryAdapter = new CheckableCategoryAdapter(
                getActivity(),
                "venue",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Object serialObj = view.getTag();
                        // Rows whose tag is not a Long serial ignore clicks.
                        if (serialObj != null && serialObj instanceof Long) {
                            long serial = (long) serialObj;

                            // check the select status
                            View check = view.findViewById(R.id.checkmark);
                            // A visible checkmark marks a selectable category. Otherwise the row
                            // has children, and the click goes down a level instead of toggling.
                            if (check.getVisibility() == View.VISIBLE) {
                                boolean flag = !check.isSelected();
                                check.setSelected(flag);
                                if (flag)
                                    getSelectedIds().add(serial);
                                else
                                    getSelectedIds().remove(serial);

                                // update the check mark on the "All" row
                                updateCheckmark(header, serials);
                                VenueCategory.saveSelected(getAppContext(), getSelectedIds());
                                // on change
                                notifyFilterChanged();
                            }
                            // go to next level
                            else {
                                setCategory(serial);
                            }
                        }
                    }
                },
                getSelectedIds());

        // add to the adapter
        adapter.addAdapter(categoryAdapter);

        // set
        setListAdapter(adapter);

        // start loading
        loadCategory(mCategorySerial);

        // update selection count
        updateSelectedCount();
    }

    /**
     * Saves my favorites on, card value
     *
     * @param flag
     */
    private static void saveMyFavoritesOn(boolean flag) {
        UserPrefs.getDefault().putBoolean("pref_map_filter_my_favorites_on", flag);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.filters,
                container,
                false);
        view.findViewById(R.id.empty_progress)
                .setVisibility(View.GONE);

        return view;
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                // get parent id
                long parent = args.getLong("venueCategorySerial");

                // now get the list of (sub-)categories
                String selectedIds = TextUtils.join(",", getSelectedIds());
                return VenueCategory.buildLoader(
                        getActivity(),
                        parent,
                        selectedIds,
                        false);
        }

        // Any loader id other than 0 is a programming error here.
        throw new IllegalArgumentException(
                String.format(Locale.getDefault(),
                        "VenueFilter_F does not support loader with ID => %d", id));
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> cursorLoader) {
        // Only loader 0 feeds categoryAdapter; cursors from other loaders are ignored.
        if (cursorLoader.getId() == 0) {
            if (categoryAdapter != null)
                categoryAdapter.changeCursor(null);
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> cursorLoader, Cursor cursor) {
        if (cursorLoader.getId() == 0) {
            categoryAdapter.changeCursor(cursor);
        }
    }

    @Override
    protected void isAnalyticsEnabled() {
        // Building the root level here starts the first category load.
        setCategory(-1);
    }


    public interface FilterEvents {
        public class FilterChangedEvent {
        }
    }
}
