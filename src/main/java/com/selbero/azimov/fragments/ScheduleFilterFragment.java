package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.adapter.CheckableCategoryAdapter;
import com.selbero.azimov.adapter.DaySelectionAdapter;
import com.selbero.azimov.data.EventCategory;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.PriceFilter;
import com.selbero.azimov.data.ProximityFilter;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.TimeFilterPrefs;
import com.selbero.azimov.data.TopFilter;
import com.selbero.azimov.filter.FilterSettings;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.GlobalStats;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.AzimovListView;
import com.selbero.azimov.view.AzimovSwitch;
import com.selbero.azimov.view.RangeSeekBar;
import com.selbero.azimov.view.SegmentedTabs;
import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.util.ResourceUtil;
import com.commonsware.cwac.merge.MergeAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

/**
 * Fragment to handle event filters by days/time/categories
 */
public class ScheduleFilterFragment extends BaseCursorListFragment implements
        androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Track filters
     */
    private FilterSettings filters;

    /**
     * Cursor adapter for filters - days
     */
    private DaySelectionAdapter dayAdapter;

    /**
     * Cursor adapter for filters - categories
     */
    private CheckableCategoryAdapter categoryAdapter;

    /**
     * Category ID if selected
     */
    private long categoryId = -1;

    /**
     * Show advanced filters bits
     */
    private boolean showAdvanced;

    /**
     * Format an hour to string
     *
     * @param hour       the hour
     * @param suffix     the suffix, ":00" or ":59"
     * @param is24Format true if 24 format should be used
     * @return the formatted hour
     */
    private static String formatHour(int hour, String suffix, boolean is24Format) {
        // The hour is parsed through a date so the formatter can render it in 12 or 24 hour form;
        // the US locale keeps the digits and AM/PM markers fixed.
        SimpleDateFormat parser = new SimpleDateFormat("H", Locale.US);
        try {
            Date date = parser.parse(Integer.toString(hour));
            SimpleDateFormat formatter = is24Format ? new SimpleDateFormat("HH" + suffix, Locale.US)
                    : new SimpleDateFormat("hh" + suffix + " a", Locale.US);
            final String formatted = formatter.format(date);
            // Falls back to the raw hour plus suffix, e.g. 9 and ":00" gives "9:00", whenever
            // formatting yields nothing or parsing fails.
            return formatted == null ? (hour + suffix) : formatted;
        } catch (ParseException e) {
            Logger.error("ScheduleFilter_F", "formatHour", e);
        }
        return hour + suffix;

    }

    /**
     * Set the time range labels
     *
     * @param startHour  the starting hour
     * @param endHour    the ending hour
     * @param is24Format true if 24 format should be used
     * @param startLabel the start label
     * @param endLabel   the ending label
     */
    private void setTimeRangeLabels(int startHour, int endHour, boolean is24Format,
            TextView startLabel, TextView endLabel) {

        // Wrap into 0-23
        if (startHour >= 24) {
            // Slider values can run up to start + 23, so hours past midnight arrive as 24 or more
            // and are folded back, e.g. 27 becomes 3, before comparing or formatting.
            startHour %= 24;
        }
        if (endHour >= 24) {
            endHour %= 24;
        }

        // First and last hour of the day range
        final int firstHour = DateUtil.firstDayOfWeek();
        // The last hour is the one just before the first, wrapping to 23 when the first is 0, so a
        // full selection of 24 hours is recognised as the whole day.
        final int lastHour = firstHour > 0 ? firstHour - 1 : 23;

        String newStartLabel;
        String newEndLabel;
        // Only a selection covering the full span shows the single all-day label; the start label
        // is emptied so just one text is shown.
        if (startHour == firstHour && endHour == lastHour) {
            // Show all day if whole range is selected
            newStartLabel = "";
            newEndLabel = Controller.getContext().getString(
                    R.string.all_day);
        } else {
            if (startHour == firstHour) {
                newStartLabel = Controller.getContext().getString(
                        R.string.early_morning);
            } else {
                newStartLabel = formatHour(startHour, ":00", is24Format);

            }
            if (endHour != lastHour) {
                newEndLabel = formatHour(endHour, ":59", is24Format);
            } else {
                newEndLabel = Controller.getContext().getString(
                        R.string.end_of_day);
            }
        }

        // Get previously set labels
        String oldStartLabel = startLabel.getText().toString();
        String oldEndLabel = endLabel.getText().toString();

        // Set new labels
        startLabel.setText(newStartLabel);
        endLabel.setText(newEndLabel);

        // Buzz if changed, to warn about stops/starts
        if (AppConfig.isScheduleFilterTimeEnableVibration()
                && (!TextUtils.equals(oldStartLabel, newStartLabel) ||
                !TextUtils.equals(oldEndLabel, newEndLabel))) {
            // Vibration fires only when a visible label text changes, not on every drag event, so
            // the user feels a buzz at each new hour boundary.
            Vibrator vibrator = (Vibrator) getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(40);
        }

    }

    /**
     * Update the checkmark, if all categories are selected
     *
     * @param container       the container
     * @param allEventListIds all the event category IDs
     */
    private void updateCheckmark(View container, Set<Long> allEventListIds) {

        // Sanity
        if (container == null)
            return;

        // Update checkmark
        View checkImg = container.findViewById(R.id.checkmark);
        checkImg.setSelected(filters.hasAllSelected(allEventListIds));
    }

    /**
     * Update the selected categories count
     *
     * @param allEventListIds the category IDs to count the selection against
     */
    private void updateSelectedCategoriesCount(Set<Long> allEventListIds) {

        // Get the view
        View container = getView();
        if (container == null)
            return;

        // Hide
        TextView counter = (TextView) container.findViewById(R.id.selected_categories_count);
        // The counter is hidden at the top level and whenever none of the given category IDs are
        // selected; an empty ID set therefore always hides it.
        if (!isCategorySelected() || Util.intersect(filters.getSelectedIds(), allEventListIds).size() <= 0) {
            counter.setVisibility(View.GONE);
            return;
        }

        // Set text and show
        counter.setVisibility(View.VISIBLE);
        // Counts only the selected IDs that belong to the shown listing, so selections from other
        // categories do not inflate the number.
        int count = Util.intersect(filters.getSelectedIds(), allEventListIds).size();
        counter.setText(getString(R.string.filters_category_x_selected, count));
    }

    /**
     * Reset the filters
     */
    private void resetFilters() {
        filters.reset();
        refreshFilters();
    }

    /**
     * Restart loader
     */
    private void restartEventLoader() {
        restartLoader(1);
    }

    /**
     * Fragment can show simple filters
     *
     * @return true if can show simple filters
     */
    private static Boolean isSimpleFiltersEnabled() {
        return AppConfig.isFilterScreenFilterTopFilter() && !TopFilter.hasNoFilters();
    }

    /**
     * Fragment can show time filter
     *
     * @return true if time filter available
     */
    private static Boolean isTimeFilterEnabled() {
        return AppConfig.isFilterScreenFilterTimeSlider();
    }

    /**
     * Fragment can show friends filter
     *
     * @return true if friends filter available
     */
    private static Boolean isFriendsFilterEnabled() {
        return AppConfig.isFilterScreenFriends() && ProductBase.getInstance().createTrackingHandler().isEnabled();
    }

    /**
     * Fragment can show proximity filters
     *
     * @return true if proximity filter available
     */
    private static Boolean isProximityFilterEnabled() {
        // The proximity filter is currently never offered, so the proximity section is never
        // added.
        return false;
    }

    /**
     * Fragment can show price filter
     *
     * @return true if price filter available
     */
    private static Boolean isPriceFilterEnabled() {
        return AppConfig.isFilterScreenFilterPrice();
    }

    /**
     * Refresh the fragment
     */
    private void refreshFilters() {

        // Clear button
        setupClearButton();

        // Send to bus
        EventHub.BusProvider.post(filters);
    }

    /**
     * Ensure back button works as expected
     */
    private void setupBackButton() {

        // Sanity
        View container = getView();
        if (container == null)
            return;

        // Initialize back button
        final View backBtn = container.findViewById(R.id.back);
        if (isCategorySelected()) {

            // Show button
            backBtn.setVisibility(View.VISIBLE);

            // Set click handler
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Go up to the parent category, or back to the top level
                    long parentId = EventCategory.countById(categoryId);
                    if (parentId == 0) {
                        categoryId = -1;

                    } else {
                        categoryId = parentId;
                    }

                    // Rebuild the filter list - will reset buttons
                    isAnalyticsEnabled();

                }
            });
        } else {
            // Hide button
            backBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Ensure clear button works as expected
     */
    private void setupClearButton() {

        // Sanity
        View container = getView();
        if (container == null)
            return;

        // Initialize clear button
        View clearBtn = container.findViewById(R.id.clear_btn);
        // Clear is offered only on the top-level screen and only when some filter differs from its
        // defaults.
        if (!filters.isDefault() && !isCategorySelected()) {

            // Show button
            clearBtn.setVisibility(View.VISIBLE);

            // Set click handler
            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScheduleFilterFragment.this.resetFilters();
                }
            });
        } else {
            // Hide button
            clearBtn.setVisibility(View.GONE);
        }
    }

    /**
     * True if a category is selected (only used for category listing page)
     *
     * @return true if category is selected
     */
    private boolean isCategorySelected() {
        // The value -1 means the top-level listing with no category drilled into.
        return categoryId != -1;
    }

    /**
     * True if any filter is available
     *
     * @return true if any filter enabled
     */
    public static boolean isFilterAvailable(Context context) {

        // Show filters, if simple filters enabled and non-empty - OR - if any other filter is enabled
        return isSimpleFiltersEnabled()
                || isAnyFilterEnabled(context);
    }

    /**
     * Fragment can show a list of categories
     *
     * @return true if category filter available
     */
    private static Boolean isListFilterEnabled(Context context) {
        return AppConfig.isFilterScreenFilterCategories()
                && !EventCategory.isTableEmpty(context);
    }

    /**
     * Add toggle for advanced filters
     *
     * @param adapter the adapter
     */
    private void addAdvancedToggle(MergeAdapter adapter) {

        // Inflate
        View showAdvanced = View.inflate(getAppContext(),
                R.layout.advanced_filters, null);

        // Set texts
        TextView showAdvancedText = (TextView) showAdvanced.findViewById(R.id.advanced_filters_title);
        ImageView showAdvancedImg = (ImageView) showAdvanced.findViewById(R.id.advanced_filters_arrow);
        if (this.showAdvanced) {
            showAdvancedText.setText(getString(R.string.filters_advanced_show_less));
            showAdvancedImg.setImageResource(R.drawable.showall_uparrow);
        } else {
            showAdvancedText.setText(getString(R.string.filters_advanced_show_more));
            showAdvancedImg.setImageResource(R.drawable.showall_downarrow);
        }

        // Set click handler
        showAdvanced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggle
                ScheduleFilterFragment.this.showAdvanced = !ScheduleFilterFragment.this.showAdvanced;

                // Refresh
                isAnalyticsEnabled();
            }
        });

        // Append
        adapter.addView(showAdvanced);
    }

    /**
     * Style the list
     */
    @Override
    protected void setupListStyle() {
    }

    /**
     * Restart the loader with the given id
     */
    private void restartLoader(int id) {
        setLoading(false);
        // Loader ID 0 loads the day options and ID 1 loads the category listing; the callbacks
        // below switch on the same IDs.
        getLoaderManager().restartLoader(id, null, this);
    }

    /**
     * Add day filters
     *
     * @param adapter the adapter
     */
    private void addDayFilters(MergeAdapter adapter) {

        // Header
        adapter.addView(ViewUtils.HeaderBuilder.create(getActivity(),
                LocalizedStrings.getFilterScreenTitle()).build());

        // Create list adapter
        dayAdapter = new DaySelectionAdapter(getAppContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get date
                int daySelected = (Integer) v.getTag();
                filters.setDate(daySelected, true);

                // Let adapter take care of selection
                dayAdapter.setSelectedDay(daySelected);
                dayAdapter.notifyDataSetChanged();

                // If category filter enabled, re-query to show accurate counter
                if (ScheduleFilterFragment.isListFilterEnabled(getAppContext()) && showAdvanced) {

                    // Reset the event loader to refresh counter with new date
                    restartEventLoader();
                }

                // Refresh filter screen
                refreshFilters();

            }
        }, filters.getDate());

        // Append
        adapter.addAdapter(dayAdapter);

        // Query days - will rebuild filter screen
        restartLoader(0);
    }

    /**
     * True if any filter is enabled
     *
     * @param context the context
     * @return true if any things filter is enabled
     */
    private static boolean isAnyFilterEnabled(Context context) {
        return isPriceFilterEnabled()
                || isProximityFilterEnabled()
                || isTimeFilterEnabled()
                || isListFilterEnabled(context)
                || isFriendsFilterEnabled();
    }

    /**
     * Add category filters
     *
     * @param adapter the adapter
     */
    private void addCategoryFilters(MergeAdapter adapter) {

        // Title for the listing is either the original category name
        // - or a primary category listing title
        String title = isCategorySelected()
                ? EventCategory.getNameById(categoryId)
                : LocalizedStrings.getFilterCategoriesTitle();

        // Header
        adapter.addView(ViewUtils.HeaderBuilder.create(getActivity(), title).setStartText("schedule_filter_").build());

        // Get event list items
        Set<Long> eventListIds = new EventCategory(categoryId).getLeafCategories(getAppContext());

        // Prepare container
        View container = null;

        // All listings
        if (isCategorySelected()) {

            // Inflate listing
            container = LayoutInflater.from(getActivity()).inflate(R.layout.row_1or2lines_checkable, null, false);

            // Hide arrow
            container.findViewById(R.id.arrow).setVisibility(View.GONE);

            // Replace icon
            ((ImageButton) container.findViewById(R.id.checkmark))
                    .setImageDrawable(ThemeLookup.getDrawableResource(getAppContext(), R.drawable.btn_checkmark));

            // Set name
            ((TextView) container.findViewById(R.id.title)).setText(R.string.all);


            // Hide favorites
            container.findViewById(R.id.favorite).setVisibility(View.GONE);

            // Hide image
            container.findViewById(R.id.thumbnail).setVisibility(View.GONE);

            // Update checkmark
            updateCheckmark(container, eventListIds);

            // Click handler
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Get checkmark
                    View checkImg = v.findViewById(R.id.checkmark);
                    boolean selected = !checkImg.isSelected();
                    checkImg.setSelected(selected);

                    // Add / remove from set - and refresh
                    if (selected) {
                        // Selecting the all row adds every event list ID of this category at once;
                        // clearing it removes them all.
                        filters.addAllSelected(eventListIds);
                    } else {
                        filters.removeSelected(eventListIds);
                    }
                    refreshFilters();
                }
            });

            // Append
            adapter.addView(container);
        }

        // Keep reference to «all» row
        final View sa = container;

        // List
        categoryAdapter = new CheckableCategoryAdapter(getAppContext(), "event", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Get ID from tag
                Object tag = v.getTag();
                // Rows without a Long tag are ignored, so headers or other rows in the list do no
                // harm when clicked.
                if (tag != null && tag instanceof Long) {

                    // Get category ID
                    long categoryId = (Long) tag;

                    // Toggle if checkable, otherwise drill down
                    View imgCheck = v.findViewById(R.id.checkmark);
                    // A visible checkmark means the row is a selectable leaf; otherwise the row
                    // opens its subcategories and the screen is rebuilt for that category.
                    if (imgCheck.getVisibility() == View.VISIBLE) {

                        // Keep track
                        boolean selected = !imgCheck.isSelected();
                        imgCheck.setSelected(selected);

                        // Add / remove from set - and refresh
                        if (selected) {
                            filters.addSelected(categoryId);
                        } else {
                            filters.removeSelectedId(categoryId);
                        }
                        refreshFilters();

                        // Ensure that all checkmark is updated
                        updateCheckmark(sa, eventListIds);

                        // Update counter
                        updateSelectedCategoriesCount(eventListIds);

                        // Ensure clear button is updated
                        setupClearButton();

                    } else {

                        // Drill down - will setup a new count
                        ScheduleFilterFragment.this.categoryId = categoryId;

                        // Ensure buttons are updated
                        isAnalyticsEnabled();
                    }

                }


            }
        }, filters.getSelectedIds());

        // Set adapter
        adapter.addAdapter(categoryAdapter);

        // Style counter
        View header = getView();
        if (header != null) {

            // Set color
            TextView counter = (TextView) header.findViewById(R.id.selected_categories_count);
            Integer color = ThemeLookup.IntBuilder.create(getAppContext())
                    .withResId(R.color.filters_selected_categories_count_textColor)
                    .getInteger();

            if (color != null) {
                counter.setTextColor(color);
            }

        }

        // Update counter - this when we return to the listing
        updateSelectedCategoriesCount(eventListIds);

        // Query categories - will update adapter
        restartEventLoader();
    }

    /**
     * True once the time slider changed during the current touch
     */
    private boolean timeTouched = false;

    /**
     * Add time filters for day and day ranges
     *
     * @param adapter the adapter
     */
    private void addTimeFilters(MergeAdapter adapter) {

        final Context context = Controller.getContext();

        // Check TalkBack state
        final AccessibilityManager accessibilityManager = (AccessibilityManager) getActivity().getSystemService(
                Context.ACCESSIBILITY_SERVICE);

        final boolean isAccessibilityEnabled = accessibilityManager.isEnabled();
        final boolean isExploreByTouchEnabled = accessibilityManager.isTouchExplorationEnabled();

        // With TalkBack explore-by-touch active the slider is not shown at all; the stored time
        // range is instead set from the current hour to the default end time.
        if (isAccessibilityEnabled && isExploreByTouchEnabled) {

            // Set default values
            TimeFilterPrefs.setStartTime(context, TimeFilterPrefs.getCurrentHour(context));
            TimeFilterPrefs.setEndTime(context, TimeFilterPrefs.getDefaultEndTime(context));

        } else {

            // Header
            adapter.addView(ViewUtils.HeaderBuilder.create(getActivity(),
                    R.string.eventsfilters_time).build());

            final View sliderView = getActivity().getLayoutInflater().inflate(R.layout.time_slider_layout, null, false);

            final LinearLayout layout = (LinearLayout) sliderView.findViewById(R.id.sliderContainer);

            final TextView startLabel = (TextView) sliderView.findViewById(R.id.timeStart);
            final TextView endLabel = (TextView) sliderView.findViewById(R.id.timeEnd);

            // Create range seek bar slider
            Integer startTime = TimeFilterPrefs.getDefaultStartTime(getActivity());
            // The slider spans 24 consecutive hours starting at the default start hour; values
            // past 23 stand for hours after midnight, e.g. a start of 6 gives a range of 6..29,
            // where 29 means 05:00 next day.
            Integer endTime = startTime + 23;

            RangeSeekBar<Integer> sliderTime = new RangeSeekBar<>(startTime, endTime, getActivity());
            sliderTime.setContentDescription(context.getString(R.string.eventsfilters_time_description));
            // Track time changes and update text as we drag
            sliderTime.setNotifyWhileDragging(true);

            sliderTime.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // At the start of each touch the change flag is cleared and the parent list is
                    // told not to steal the gesture, so horizontal drags reach the slider instead
                    // of scrolling.
                    if (action == MotionEvent.ACTION_DOWN) {
                        // Disallow parent to intercept touch events.
                        timeTouched = false;
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    // Handle seekbar touch events.
                    v.onTouchEvent(event);
                    // Filters are published only once per gesture, on release, and only if the
                    // range actually changed while the finger was down, instead of on every drag
                    // step.
                    if (action == MotionEvent.ACTION_UP && timeTouched) {
                        refreshFilters();
                    }
                    // Doesn't want to propagate touch outside.
                    return true;
                }
            });

            final boolean is24Format = DateUtil.is24HourFormat(getActivity());

            // Set the min value, wrapped past midnight if before start time
            int durationHours = filters.getDurationHours();
            // A stored hour earlier than the slider start belongs to the next day, so it is
            // shifted by 24 to sit inside the slider range; with a start of 6, a stored 2 becomes
            // 26.
            sliderTime.setSelectedMinValue(durationHours < startTime ? durationHours + 24 : durationHours);

            // Set the max value, wrapped past midnight if before start time
            int startHour = filters.getEndHour();
            // Same wrap as the minimum: a stored end hour of 3 with a start of 6 is placed at 27,
            // so the selection never falls outside the slider bounds.
            sliderTime.setSelectedMaxValue(startHour < startTime ? startHour + 24 : startHour);

            // Add change listener
            sliderTime.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener<Integer>() {
                @Override
                public void onRangeChanged(Integer minValue, Integer maxValue, boolean finalValue) {

                    // Disable scrolling while using the slider
                    ListView listView = getListView();
                    if (listView instanceof AzimovListView) {
                        // Scrolling of the list is switched off while dragging and back on once
                        // the slider reports its final value on release.
                        if (!finalValue) {
                            AzimovListView list = (AzimovListView) listView;
                            list.setScrollEnabled(false);
                        } else {
                            AzimovListView list = (AzimovListView) listView;
                            list.setScrollEnabled(true);
                        }
                    }

                    // Update time
                    filters.setEndHour(maxValue);

                    filters.setDurationHours(minValue);

                    setTimeRangeLabels(minValue, maxValue, is24Format, startLabel, endLabel);

                    // Marks the current touch as having changed the range so the release handler
                    // knows to publish the filters.
                    timeTouched = true;
                }
            });

            // Set initial label
            setTimeRangeLabels(durationHours, startHour, is24Format, startLabel, endLabel);

            // Init
            layout.addView(sliderTime);

            // Append
            adapter.addView(sliderView);

            // Style
            adapter.addView(ViewUtils.createSpacer(getActivity(), 5));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filters, container, false);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        Context context = getAppContext();
        switch (id) {
            case 0:
                return TopFilter.createCursor(context,true);
            case 1:
                return EventCategory.buildListQuery(getAppContext(), filters.getDate(), categoryId);
        }

        // Any other loader ID has no query and yields no loader.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        filters = new FilterSettings();

        // Get a possible category ID - this to exclude the possible parent list
        Nav router = getWidth();
        if (router != null) {
            // The category from navigation is excluded only when it parses as a number, so a
            // missing or non-numeric value leaves the filters untouched.
            Long lId = HashUtils.parseLongOr(router.getCategory(), null);
            if (lId != null) {
                filters.addExcluded(Long.parseLong(router.getCategory()));
            }
        }
    }

    /**
     * Reset the adapter when loader is reset
     *
     * @param cursorLoader the cursor loader
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> cursorLoader) {

        switch (cursorLoader.getId()) {
            case 0:
                if (dayAdapter != null) {
                    // A reset loader releases its cursor by clearing the matching adapter; the
                    // adapter may not exist yet if that section was never built.
                    dayAdapter.changeCursor(null);

                }
                break;
            case 1:
                if (categoryAdapter != null) {
                    categoryAdapter.changeCursor(null);
                }
                break;
        }
    }

    /**
     * Set list for list adapter
     *
     * @param cursorLoader the cursor loader to which cursor has finished
     * @param cursor       the cursor
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> cursorLoader, Cursor cursor) {

        switch (cursorLoader.getId()) {
            case 0:
                // Assumes the adapter for this loader was created before the loader was started,
                // as the add methods do.
                dayAdapter.changeCursor(cursor);
                break;
            case 1:
                categoryAdapter.changeCursor(cursor);
                break;
        }

        // Results are in, so the list is shown again and the progress view hidden.
        setLoading(true);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Callback for schedule filter
     *
     * @param filterSettings the new filter settings that must be processed
     */
    @com.squareup.otto.Subscribe
    public void onNewScheduleFilters(FilterSettings filterSettings) {
        // A new settings object replaces the current one and the whole screen is rebuilt from it.
        filters = filterSettings;
        isAnalyticsEnabled();
    }

    /**
     * Add the proximity filter
     *
     * @param adapter the adapter
     */
    protected void postEvent(MergeAdapter adapter) {

        // Header
        adapter.addView(ViewUtils.HeaderBuilder.create(getAppContext(),
                R.string.eventsfilters_proximity).build());

        // Create tabs
        SegmentedTabs proximityTabs = new SegmentedTabs(getActivity());

        // Set selection handler
        proximityTabs.setOnTabSelectedListener(new SegmentedTabs.OnTabSelectedListener() {
            @Override
            public void onTabSelected(View v, int position) {
                filters.setStartHour(position);
                refreshFilters();
            }
        });

        // Create tabs for each distance option
        for (int option : ProximityFilter.getOptions()) {

            // -1 is «All»
            String proximity = option == -1
                    ? getActivity().getString(R.string.all)
                    : GlobalStats.isUsOrUkLocale()
                    ? getActivity().getString(R.string.x_mi, option)
                    : getActivity().getString(R.string.x_km, option);

            // Append option
            proximityTabs.addTab(option, proximity,
                    option == filters.getStartHour());
        }

        // Append
        adapter.addView(proximityTabs);

        // Style
        adapter.addView(ViewUtils.createSpacer(getActivity(), 5));

    }

    /**
     * Append friends filter, if any
     * Requires the tracking handler to support friend monitoring
     *
     * @param adapter the adapter
     */
    protected void addFriendsFilter(MergeAdapter adapter) {

        // Header
        adapter.addView(ViewUtils.HeaderBuilder.create(getActivity(),
                ResourceUtil.getLocalizedString("eventsfilters_friends")).build());

        // Create toggle
        AzimovSwitch friendSwitch = new AzimovSwitch(getActivity());
        friendSwitch.setText(ResourceUtil.getLocalizedString("eventsfilters_friends_descr"));
        friendSwitch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        int padding = Util.toDimensionPx(10);
        friendSwitch.setPadding(padding,padding,padding,padding);

        // Set state
        friendSwitch.setChecked(filters.isFilterOn());

        // Set click handler
        friendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                filters.toggleFilter();
                refreshFilters();
            }
        });

        // Append
        adapter.addView(friendSwitch);

        // Style
        adapter.addView(ViewUtils.createSpacer(getActivity(), 5));

    }

    /**
     * Create the view and set adapter
     */
    @Override
    protected void isAnalyticsEnabled() {

        // Prepare event data
        MergeAdapter adapter = new MergeAdapter();

        // Add back button, if set
        setupBackButton();

        // Loading - will be disabled later
        setLoading(true);

        // Is category selected
        boolean isCategorySelected = isCategorySelected();

        // Append simple day filter, if enabled
        if (isSimpleFiltersEnabled() && !isCategorySelected) {
            addDayFilters(adapter);
            // The advanced toggle appears only when at least one other filter could be shown
            // behind it.
            if (isAnyFilterEnabled(getAppContext())) {
                addAdvancedToggle(adapter);
            }
        }

        // If simple filters are disabled, or advanced filters are shown - show the other filters
        if (!isSimpleFiltersEnabled() || showAdvanced) {

            // If not selecting a category
            if (!isCategorySelected) {

                // Are time filters enabled?
                if (isTimeFilterEnabled()) {
                    addTimeFilters(adapter);
                }

                // Are proximity filters enabled?
                if (isProximityFilterEnabled()) {
                    postEvent(adapter);
                }

                // Are friends filters enabled?
                if (isFriendsFilterEnabled()) {
                    addFriendsFilter(adapter);
                }

                // Are price filters enabled?
                if (isPriceFilterEnabled()) {
                    addPriceFilters(adapter);
                }

            }

            // Are category filters enabled?
            if (isListFilterEnabled(getAppContext()))  {
                addCategoryFilters(adapter);
            }

        }

        // Handle clear button
        setupClearButton();

        // Update counter
        if (!showAdvanced) {
            // With the advanced section collapsed, counting against an empty set hides the
            // category counter.
            updateSelectedCategoriesCount(Collections.<Long>emptySet());
        }

        // Set adapter
        setListAdapter(adapter);


    }

    @Override
    protected boolean onForeground() {
        return true;
    }

    /**
     * Add the price filter
     *
     * @param adapter the adapter
     */
    protected void addPriceFilters(MergeAdapter adapter) {

        // Header
        adapter.addView(ViewUtils.HeaderBuilder.create(getAppContext(),
                R.string.eventsfilters_price).build());

        // Create tabs
        SegmentedTabs priceTabs = new SegmentedTabs(getActivity());

        // Set selection handler
        priceTabs.setOnTabSelectedListener(new SegmentedTabs.OnTabSelectedListener() {
            @Override
            public void onTabSelected(View v, int position) {
                filters.setSortOrder(position);
                refreshFilters();
            }
        });

        // Create tabs for each sorting option
        for (int option : PriceFilter.getOptions()) {

            // Get label
            String label = PriceFilter.getLabel(getAppContext(), option);

            // Append option
            priceTabs.addTab(option, label, option == PriceFilter.getSelected(getAppContext()));
        }

        // Append
        adapter.addView(priceTabs);

        // Style
        adapter.addView(ViewUtils.createSpacer(getActivity(), 5));

    }

    /**
     * Toggle between the list and the progress view
     *
     * @param isEnabled true to show the list, false to show the progress view
     */
    public void setLoading(boolean isEnabled) {

        // Get view
        View container = getView();
        if (container == null)
            return;

        // Get elements
        final View txtEmpty = container.findViewById(R.id.empty_progress);
        final View list = container.findViewById(android.R.id.list);

        // Ensure
        if (txtEmpty == null || list == null) {
            return;
        }

        // Set visibility
        if (!isEnabled) {
            // False hides the list and shows the progress view; true does the opposite. Nothing
            // happens until the view and both elements exist.
            list.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.VISIBLE);
            txtEmpty.setVisibility(View.GONE);
        }

    }


}
