/*
 * Builds a category list screen from one MergeAdapter that stacks optional header views, an "all"
 * row, rows added by subclasses and a cursor-backed section filled by loader 0. onViewCreated
 * calls setUp, which reads the category id from the navigation, adds the sections in display
 * order, puts them on the ad-aware list view, optionally wires the top-filter tabs and then starts
 * the loader. Subclasses supply the list type, icons, target screen classes and the
 * QueryCursorLoader. The filter chosen in the tabs is passed to that loader and also decides
 * whether the "all" row is attached. Row taps end in onCategorySelected, which picks a screen and
 * posts a Nav.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventListItem;
import com.selbero.azimov.data.CategoryModel;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.TopFilter;
import com.selbero.azimov.listener.CategorySelectionListener;
import com.selbero.azimov.menu.BannerController;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.CustomFontManager;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.FilterTabStrip;

public abstract class BaseCategoryListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, CategorySelectionListener {
    /**
     * Cursor section created in addCursorSection. onLoadFinished swaps a cursor into it without a
     * null check, so setUp must create it before loader 0 delivers.
     */
    protected EventListItem cursorAdapter;
    /**
     * Replaced by a new adapter on every setUp. Sections show in the order they are added.
     */
    protected MergeAdapter sectionAdapter;
    private AzimovAdListView listView;

    // The category that is currently selected
    protected CategoryModel category;

    /**
     * The last "all" row inflated by addHeaderRow or addCategoryRow. refreshHeader attaches it to
     * the list or removes it.
     */
    private View headerView;

    private FilterTabStrip filterTabStrip;

    /**
     * Given to every cursor row. The tapped view's tag must hold the category server id as a Long,
     * or the cast fails. The id is forwarded with the configured show-all-in-parent flag.
     */
    protected View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                Long categoryServerId = (Long) view.getTag();
                listener.onCategorySelected(categoryServerId, AppConfig.isIndexCategoryShowAllInParent());
            }
        }
    };
    /**
     * -1 means no top filter is active. Any other value removes the "all" row and is passed to
     * createLoader.
     */
    private long filterId = -1;
    /**
     * Tab position to select. setupFilterTabs recomputes it and tab changes update it.
     */
    private int filterIndex = 0;
    /**
     * Set to this fragment in onViewCreated. Row taps do nothing while it is null.
     */
    protected CategorySelectionListener listener;

    protected abstract Drawable getRowIcon();

    protected abstract String getListType();

    protected abstract Class getDetailClass();

    protected abstract Class getListClass();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_list, container, false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {

        // Only loader id 0 is built; any other id returns null. The category id is resolved as in
        // setUp: the navigation's category value first, then its serial. For example, an empty
        // category and serial "42" give 42, and both empty give -1.
        switch (loaderId) {
            case 0:
                Nav nav = getNavigation();
                long categoryId = -1;
                if (nav != null) {
                    String categorySerial = nav.getCategory();

                    if (TextUtils.isEmpty(categorySerial)) {
                        categorySerial = nav.getSerial();
                    }
                    if (!TextUtils.isEmpty(categorySerial)) {
                        // Like setUp, a non-numeric serial is ignored, so the top level is used.
                        Long parsedId = HashUtils.parseLongOr(categorySerial, null);
                        if (parsedId != null) {
                            categoryId = parsedId;
                        }
                    }

                }
                return createLoader(filterId, categoryId, null, false);
        }

        return null;
    }

    protected CategoryModel createCategory(long categoryId) {
        return new CategoryModel(getListType(), categoryId);
    }


    /**
     * The call in onCreateLoader always passes null text and false for flag.
     */
    protected abstract QueryCursorLoader createLoader(long filterId, long categoryId, String text, boolean flag);

    /**
     * A category with children opens the detail class, unless includeAll is set. Otherwise the
     * list class opens, and includeAll also marks the Nav as covering all leaves. The id is sent
     * as its decimal string, so -1 from the top "all" row becomes "-1".
     */
    @Override
    public void onCategorySelected(long categoryId, boolean includeAll) {
        // get the category
        CategoryModel curCategory = createCategory(categoryId);

        // create the navigation object for item click
        Nav nav = Nav.forClass(curCategory.hasChildCategories(getAppContext()) && !includeAll ? getDetailClass() : getListClass());

        // set the category id
        nav.setCategory("" + categoryId);

        // flag the navigation as aggregating all leaves
        if (includeAll) {
            nav.setAllLeaves(true);
        }

        // post event
        ActionDispatcher.post(nav);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setUp needs getView(), which is set by now because the view was just created and handed
        // in.
        setUp();

        try {
            listener = this;
        } catch (Exception cce) {
            throw new ClassCastException(getParentFragment().toString() + " must implement OnCategorySelectedListener");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter may be missing when setUp found no view and so never built it.
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor swaps in a blank MergeAdapter, so the header views and the "all" row do
        // not show over an empty list. A cursor with rows restores the full section adapter.
        // Either way the cursor goes to cursorAdapter, and setEmptyState(0) ends the loading state
        // that reloadData set.
        if (loader.getId() == 0) {
            if (data.moveToFirst()) {
                listView.setAdapter(sectionAdapter);
            } else {
                listView.setAdapter(new MergeAdapter());
            }
            cursorAdapter.swapCursor(data);
            listView.setEmptyState(0);
        }
    }

    protected void addCursorSection(MergeAdapter sectionAdapter) {
        // Starts with no cursor. onLoadFinished supplies it.
        cursorAdapter = new EventListItem(getActivity(), null, headerClickListener, getListType());

        // add to section adapter
        sectionAdapter.addAdapter(cursorAdapter);
    }

    /**
     * Adds nothing unless category list headers are enabled. With -1 the generic categories title
     * is used. Otherwise the category name is shown, with the parent name when subcategory headers
     * are on. A parent ref of 0 skips the parent lookup, so parentName stays null.
     */
    protected void addSelectedHeader(MergeAdapter sectionAdapter, long categoryId, CategoryModel category) {
        if (AppConfig.isEnableCategoryListHeaders()) {
            View header;
            if (categoryId == -1) {
                header = ViewUtils.HeaderBuilder.create(getActivity(), LocalizedStrings.getCategoriesHeader()).build();
            } else {
                String title = category.getName();
                if (AppConfig.isEnableSubcategoryListHeaders()) {
                    long parentRef = CategoryModel.queryParentRef(getListType(), categoryId);
                    String parentName = null;

                    if (parentRef != 0) {
                        parentName = CategoryModel.queryName(getListType(), parentRef);
                    }

                    header = ViewUtils.createListHeader(getActivity(), title, parentName);

                } else {
                    header = ViewUtils.HeaderBuilder.create(getActivity(), title).build();
                }
            }
            sectionAdapter.addView(header);
        }
    }

    /**
     * Shown only for a selected category; setUp skips it for -1. It is controlled by the
     * subcategory hide-all flag, not the one addHeaderRow checks. Tapping it selects this category
     * with includeAll true, so the list class opens over all leaves.
     */
    protected void addCategoryRow(final CategoryModel selCategory) {
        // exit if header view is disabled
        if (!AppConfig.isSubCategoryListHideAllCell()) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // The view is inflated with no parent so that refreshHeader can add it to the list and
            // remove it again.
            headerView = inflater.inflate(R.layout.row_1line, null, false);

            // get title view
            TextView titleView = (TextView) headerView.findViewById(R.id.title);

            // get thumbnail view
            ImageView thumbnailView = (ImageView) headerView.findViewById(R.id.thumbnail);

            // if has thumbnail enabled, show it and load the category picture
            if (AppConfig.isShowCategoryRowThumbnail() && AppConfig.isShowCategoryRowAllThumbnail()) {
                // show thumbnail
                thumbnailView.setVisibility(View.VISIBLE);

                // load picture
                ImageUtils.ImageLoader.load(thumbnailView, selCategory.getPictureUrl()).placeholder(getRowIcon()).start();
            } else {
                // hide thumbnail
                thumbnailView.setVisibility(View.GONE);
            }

            // start the title with the "all" prefix
            String headerTitle = getString(R.string.category_all_item_prefix);

            // get the category name
            String categoryName = selCategory.getName();

            // if category name is not empty, append it
            if (!TextUtils.isEmpty(categoryName)) {
                // For example, prefix "All" and name "Jazz" give "All Jazz". An empty name leaves
                // only the prefix.
                headerTitle += (" " + categoryName);
            }

            // set title
            titleView.setText(headerTitle);

            // apply header text style
            applyAllTextStyle(titleView);

            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCategorySelected(selCategory.getSerial(), true);
                    }
                }
            });

            // Attaches the row only while no top filter is active.
            refreshHeader();
        }
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

    }

    public String getSubtitle() {
        return getString(R.string.tba_subtitle);
    }

    public Drawable getEmptyIcon() {
        return ThemeLookup.DrawableBuilder.create(getAppContext()).withResId(R.drawable.megaphone).getDrawable();
    }

    protected void onSetupAdapters() {

    }

    /**
     * Row for the top level, used when no category was parsed. Tapping it selects -1 with
     * includeAll false.
     */
    protected void addHeaderRow() {

        // exit if header view is disabled
        if (!AppConfig.isCategoryListHideAllCell()) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            headerView = inflater.inflate(R.layout.row_1line, null, false);

            // get title view
            TextView titleView = (TextView) headerView.findViewById(R.id.title);

            // get thumbnail view
            ImageView thumbnailView = (ImageView) headerView.findViewById(R.id.thumbnail);

            // show the row icon if thumbnail is enabled
            if (AppConfig.isShowCategoryRowThumbnail() && AppConfig.isShowCategoryRowAllThumbnail()) {
                thumbnailView.setVisibility(View.VISIBLE);
                thumbnailView.setImageDrawable(getRowIcon());
            } else {

                // hide thumbnail view
                thumbnailView.setVisibility(View.GONE);

            }

            // set the section height
            View sectionView = headerView.findViewById(R.id.divider);
            // The divider height comes from the theme dimension, with the float cut to an int, for
            // example 24.7 becomes 24.
            ViewGroup.LayoutParams lp = sectionView.getLayoutParams();
            lp.height = ThemeLookup.FloatBuilder.create(Controller.getContext()).withResId(R.dimen.section_header_height).getFloat()
                    .intValue();

            titleView.setText(getHeaderTitle());

            // apply header text style
            applyAllTextStyle(titleView);

            // select all categories on click
            headerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // call listener
                    if (listener != null) {
                        listener.onCategorySelected(-1, false);
                    }

                }
            });

            refreshHeader();
        }
    }

    protected String getHeaderTitle() {
        return LocalizedStrings.getAllCategoryText();
    }

    private void applyAllTextStyle(TextView v) {
        Context context = getAppContext();
        CustomFontManager.getInstance(context).applyFontStyle(v, ThemeLookup.getIntOrDefault(context, "category_list_all_textStyle", R.integer.category_list_all_textStyle));
    }

    /**
     * setEmptyState(1) marks the list as loading until onLoadFinished sets 0. restartLoader drops
     * any earlier load, so a changed filterId reaches createLoader.
     */
    protected void reloadData() {
        listView.setEmptyState(1);
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * The order matters. The list view is found first. Then the header, "all" row, subclass rows
     * and cursor section are added top to bottom, and the loader starts last, after every adapter
     * it fills exists.
     */
    public void setUp() {
        final View view = getView();

        long categoryId = -1;
        sectionAdapter = new MergeAdapter();

        // init the list view
        initListView(view);

        // get category serial id from the navigation
        if (getNavigation() != null) {

            Nav nav = getNavigation();

            String categorySerial = nav.getCategory();

            if (TextUtils.isEmpty(categorySerial)) {
                categorySerial = nav.getSerial();
            }
            if (!TextUtils.isEmpty(categorySerial)) {
                // A non-numeric serial leaves categoryId at -1 and category unset.
                Long id = HashUtils.parseLongOr(categorySerial, null);
                if (id != null) {
                    categoryId = id;

                    // get the category object
                    category = new CategoryModel(getListType(), categoryId);
                }
            }

        }

        // if the category is null, display all here
        if (category == null) {
            // With no category, the top-level "all" row is used and categoryId is set back to -1
            // for the header and row choices below.
            addHeaderRow();

            categoryId = -1;
        }

        // add the category selection header
        addSelectedHeader(sectionAdapter, categoryId, category);

        // add the category "all" row
        if (categoryId != -1) {
            addCategoryRow(category);
        }

        // Callback to subclasses
        onSetupAdapters();

        // add the cursor adapter
        addCursorSection(sectionAdapter);

        // setup the main adapter
        setupListView();

        // setup the top filter support
        if (AppConfig.isEnableTopFilter(getListType()) && !TopFilter.hasNoFilters()) {
            setupFilterTabs(view);
        }

        // reload data
        reloadData();

    }

    /**
     * The selected tab is the one whose serial equals the navigation's top filter. It stays at the
     * first tab when nothing matches, and the last match wins if several do. For example, serials
     * {5, 9, 12} and top filter 9 give index 1. A null parent view skips the tabs.
     */
    protected void setupFilterTabs(View parent) {
        if (parent == null) {
            return;
        }
        filterTabStrip = (FilterTabStrip) parent.findViewById(R.id.tab_strip);
        filterTabStrip.setVisibility(View.VISIBLE);

        // initial index
        filterIndex = 0;

        // Get the item to select
        int filterToSelect = getNavigation() != null ? getNavigation().getTopFilter() : -1;

        long[] serials = TopFilter.getSerials(true);

        for (int i = 0; i < serials.length; i++) {
            long serial = serials[i];
            if (serial == filterToSelect) {
                filterIndex = i;
            }
        }

        // A tab change stores the new filter and index, attaches or removes the "all" row, and
        // reloads with the new filter.
        filterTabStrip.setOnFilterChangeListener(new FilterTabStrip.FilterChangeListener() {
            @Override
            public void onFilterChanged(long mNewFilterId, int newIndex) {
                filterId = mNewFilterId;
                filterIndex = newIndex;

                refreshHeader();
                reloadData();
            }
        });

        // The selection is posted to the strip's message queue instead of being applied right
        // away, and it reads filterIndex when it runs.
        filterTabStrip.post(new Runnable() {
            @Override
            public void run() {
                filterTabStrip.setCurrentItem(filterIndex);
            }
        });
    }

    public String getEmptyTitle() {
        return getString(R.string.tba_title);
    }

    /**
     * Does nothing before an "all" row has been inflated. Otherwise the row is attached with no
     * filter (-1) and removed with any filter.
     */
    protected void refreshHeader() {
        if (headerView != null) {
            if (filterId == -1) {
                listView.addHeader(headerView);
            } else {
                listView.removeHeader(headerView);
            }
        }
    }

    /**
     * The empty view is installed along with the section adapter, before any data arrives.
     */
    private void setupListView() {
        listView.setAdapter(sectionAdapter);
        listView.setEmptyView(createEmptyView());
    }

    private View createEmptyView() {
        // Starts hidden. The list view controls when it shows.
        View emptyView = LayoutInflater.from(getAppContext()).inflate(R.layout.empty_message, null, false);
        emptyView.setVisibility(View.GONE);

        // Title
        String title = getEmptyTitle();
        TextView titleView = (TextView) emptyView.findViewById(R.id.empty_title);
        // Title and subtitle come from overridable getters and are handed to
        // ViewUtils.setTextOrHide.
        ViewUtils.setTextOrHide(titleView, title);

        // Subtitle
        String subtitle = getSubtitle();
        TextView subtitleView = (TextView) emptyView.findViewById(R.id.empty_subtitle);
        ViewUtils.setTextOrHide(subtitleView, subtitle);

        // Icon
        Drawable icon = getEmptyIcon();
        ImageView iconView = (ImageView) emptyView.findViewById(R.id.empty_picture);
        // A null icon from getEmptyIcon hides the picture view.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else {
            iconView.setVisibility(View.GONE);
        }

        return emptyView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // listView stays null when setUp ran without a view, so the lifecycle calls check for it.
        if (listView != null) {
            listView.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listView != null) {
            listView.pause();
        }
    }

    /**
     * Finds the ad-aware list. When navigation exists, it gives the list a banner controller for
     * the navigation's ad page, then resumes the list.
     */
    private void initListView(final View view) {

        if (view == null) {
            return;
        }

        listView = (AzimovAdListView) view.findViewById(R.id.list);
        if (getNavigation() != null) {
            listView.setBannerController(BannerController.create(getNavigation().getAdPage()));
        }
        listView.resume();
    }
}
