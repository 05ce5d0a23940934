package com.selbero.azimov.filter;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.EventCategory;
import com.selbero.azimov.data.EventQueryBuilder;
import com.selbero.azimov.data.PriceFilter;
import com.selbero.azimov.data.ProximityFilter;
import com.selbero.azimov.data.TimeFilterPrefs;
import com.selbero.azimov.data.TopFilter;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.storage.FriendsDatabase;
import com.selbero.azimov.util.Logger;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public class FilterSettings implements Serializable, Cloneable {

    /**
     * Get the selected IDs
     *
     * @return
     */
    public Set<Long> getSelectedIds() {
        // This returns the live set, so any change through it bypasses saveSelected.
        return selectedIds;
    }

    /**
     * Start hour, set and persist
     */
    public int startHour;

    /**
     * All the selected items
     */
    private Set<Long> selectedIds = new HashSet<Long>();

    /**
     * Excluded item IDs
     */
    private Set<Long> excludedIds = new HashSet<Long>();
    /**
     * -1 means no parent category filter; see buildFilterQuery.
     */
    private long cutoff = -1;
    /**
     * Despite its name, this holds the start hour of the time window. It is loaded from and saved
     * to TimeFilterPrefs start time.
     */
    public int durationHours;
    /**
     * Can go past 23, for example 47, meaning the next day; see computeEndHour.
     */
    public int endHour;
    public long date;
    private int sortOrder = -1;
    /**
     * Only true when tracking is enabled and the preference is set; see loadFromPreferences.
     */
    private boolean filterOn;

    /**
     * By default load from preferences
     */
    public FilterSettings() {
        // Every new instance reads preferences, which needs the Controller context to be
        // available.
        loadFromPreferences();
    }

    /**
     * Copy
     *
     * @return
     */
    public FilterSettings copy() {
        try {
            // The shallow clone still shares excludedIds with this object; only selectedIds is
            // copied.
            FilterSettings cloned = (FilterSettings) super.clone();
            // Ensure that we clone the selected ids set so that changes don't get applied back to the collection on the master filter object
            cloned.selectedIds = new HashSet<Long>(selectedIds);
            return cloned;
        } catch (CloneNotSupportedException ex) {
            // Ignore
        }
        // Only reached if cloning fails, so callers must handle null.
        return null;
    }

    /**
     * Set the start hour
     *
     * @param startHour
     */
    public void setStartHour(int startHour) {
        final Context context = Controller.getContext();
        this.startHour = startHour;
        ProximityFilter.setSelected(context, startHour);
    }

    /**
     * Add a selection and save the set
     *
     * @param id
     */
    public void addSelected(long id) {
        selectedIds.add(id);
        saveSelected();
    }

    /**
     * Set the date
     *
     * @param date
     * @param saveImmediately
     */
    public void setDate(long date, boolean saveImmediately) {
        this.date = date;
        if (saveImmediately) {
            TopFilter.setSelectedSerial(Controller
                    .getContext(), this.date);
        }
    }

    /**
     * Remove the given sets of Ids
     *
     * @param ids
     */
    public void removeSelected(Set<Long> ids) {
        selectedIds.removeAll(ids);
        saveSelected();
    }

    /**
     * Set the switch
     *
     * @param on
     */
    public void setFilterOn(boolean on) {
        filterOn = on;
        UserPrefs.getDefault().putBoolean("pref_schedule_filter_on", on);
    }

    /**
     * Get the date
     *
     * @return
     */
    public long getDate() {
        return date;
    }

    /**
     * Set from preferences
     */
    protected void loadFromPreferences() {
        Context context = Controller.getContext();
        date = TopFilter.getSelectedSerial(context);
        startHour = ProximityFilter.getSelected(context);
        durationHours = TimeFilterPrefs.getStartTime(context);
        // This uses the saved end time, else the default end time that reset() saves.
        endHour = UserPrefs.getDefault().getInt("com.selbero.azimov.model.TimeFilter.PREF_NAME_END_TIME", computeEndHour());
        selectedIds = EventCategory.loadSelection(context);
        sortOrder = PriceFilter.getSelected(context);
        // Even if the saved preference is true, the filter stays off when tracking is disabled.
        filterOn = ProductBase.getInstance().createTrackingHandler().isEnabled() && UserPrefs.getDefault().getBoolean("pref_schedule_filter_on", false);
    }

    /**
     * Return default end hour
     *
     * @return
     */
    private int computeEndHour() {
        // Add 24 unless the default end is the last hour of the day
        int end = TimeFilterPrefs.getDefaultEndTime(Controller.getContext());
        // For example, a default end of 18 becomes 42, which is 18:00 the next day, while 23 stays
        // 23.
        return end != 23 ? end + 24 : end;
    }

    /**
     * Set the duration hours
     *
     * @param durationHours
     */
    public void setDurationHours(int durationHours) {
        this.durationHours = durationHours;
        TimeFilterPrefs.setStartTime(Controller.getContext(), durationHours);
    }

    /**
     * Add an excluded item
     *
     * @param id
     */
    public void addExcluded(long id) {
        // Exclusions are not recorded in offline mode and are never saved to preferences.
        if (!ProductBase.getInstance().isOfflineMode()) {
            excludedIds.add(id);
        }
    }

    /**
     * Add all selected items
     *
     * @param ids
     */
    public void addAllSelected(Set<Long> ids) {
        selectedIds.addAll(ids);
        saveSelected();
    }

    /**
     * Reset saved values
     */
    public void reset() {
        Context context = Controller.getContext();

        // Reset the settings
        setDate(-1L, true);
        setStartHour(-1);
        setDurationHours(TimeFilterPrefs.getCurrentHour(context));
        // After reset, isDefault compares against these same values.
        setEndHour(computeEndHour());
        setSortOrder(-1);
        clearSelected();
        setFilterOn(false);
    }

    /**
     * Set end hour
     *
     * @param endHour
     */
    public void setEndHour(int endHour) {
        this.endHour = endHour;
        TimeFilterPrefs.setEndTime(Controller.getContext(), endHour);
    }

    /**
     * Set a cutoff value
     *
     * @param cutoff
     */
    public void setCutoff(long cutoff) {
        this.cutoff = cutoff;
    }

    /**
     * Return true is selected contains all Ids
     *
     * @param ids
     * @return
     */
    public boolean hasAllSelected(Set<Long> ids) {
        return selectedIds.containsAll(ids);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // This can return null when copy fails, instead of throwing.
        return copy();
    }

    /**
     * Set the sort order.
     *
     * @param sortOrder
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        PriceFilter.setSelected(Controller.getContext(), sortOrder);
    }

    /**
     * Remove the given selected id
     *
     * @param id
     */
    public void removeSelectedId(long id) {
        selectedIds.remove(id);
        saveSelected();
    }

    /**
     * Return the start hour
     *
     * @return
     */
    public int getStartHour() {
        return startHour;
    }

    /**
     * Build the filter query
     *
     * @param fromDate
     * @return
     */
    public EventQueryBuilder buildFilterQuery(long fromDate) {

        // Get all the local times
        final Calendar startDate = Calendar.getInstance(TimeZone
                .getTimeZone("UTC"));
        // Hours are added in UTC, so no daylight-saving shift changes the window.
        startDate.setTimeInMillis(fromDate);
        final Calendar endDate = (Calendar) startDate.clone();

        // If our end time is lower than our start move to tomorrow
        if (endHour < durationHours) {
            endDate.add(Calendar.DATE, 1);
        }

        startDate.add(Calendar.HOUR, durationHours);
        endDate.add(Calendar.HOUR, endHour);
        // Add the minutes - in case events are offset from the hour
        endDate.add(Calendar.MINUTE, 59);

        // Sort order
        final String sortOrder = AppConfig
                .getScheduleSortOrderOrDefault("event.time_start, event.name");

        Logger.debug("TIMES FILTER", "START " + startDate.getTime() + " END " + endDate.getTime());

        // Build the filter query
        final String orderBy = sortOrder.equals("0") ? "event.time_start, event.name" : sortOrder;
        final String ids = TextUtils.join(",", selectedIds);
        final String other = TextUtils.join(",", excludedIds);
        // The comma is only added when both lists are non-empty, so for example "1,2" and "5" give
        // "1,2,5".
        final String join = ids.length() > 0 && other.length() > 0 ? ids + "," : ids;
        // The start hour is passed as the radius and the sort order as the price filter, exactly
        // as stored.
        final EventQueryBuilder query = new EventQueryBuilder().setTopFilter(getDate()).setRadius((double) getStartHour())
                .setCategoryIds(join+other).setPriceFilter(getSortOrder())
                .setSpeakerIdArray(getFavoriteIds())
                .setWhatsOnOnly(true)
                .setOrderBy(orderBy);
        // Any value below 0 skips the parent category filter.
        if (cutoff > -1) {
            query.setParentCategory(cutoff);
        }
        // A fromDate of 0 or less sends no time window at all.
        if (fromDate > 0) {
            query.setStartDate(startDate.getTime());
            query.setEndDate(endDate.getTime());
        }
        return query;
    }

    /**
     * Save the current selected category IDs
     */
    protected void saveSelected() {
        EventCategory.saveSelection(Controller.getContext(), selectedIds);
    }

    /**
     * Return the favorite serials when the filter is on, otherwise null
     *
     * @return
     */
    private Long[] getFavoriteIds() {
        // Null means no filter on favorites.
        return filterOn ? FriendsDatabase.getInstance().getDistinctFavoriteSerials() : null;
    }

    /**
     * Return true if no filters have been set
     *
     * @return
     */
    public boolean isDefault() {
        // Any filter set
        Context context = Controller.getContext();
        // This must match the values set by reset; excludedIds and cutoff are not checked.
        return date == -1L
                && startHour == -1
                && durationHours == TimeFilterPrefs.getCurrentHour(context)
                && endHour == computeEndHour()
                && selectedIds.isEmpty()
                && sortOrder == -1
                && filterOn == false;
    }

    /**
     * Remove selected items
     */
    public void clearSelected() {
        selectedIds.clear();
        // This clears the saved selection directly instead of calling saveSelected.
        EventCategory.clearSelection(Controller.getContext());
    }

    /**
     * Return the duration in hours
     *
     * @return
     */
    public int getDurationHours() {
        return durationHours;
    }

    /**
     * Return the end hour
     *
     * @return
     */
    public int getEndHour() {
        return endHour;
    }

    /**
     * Return the sort order
     *
     * @return
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Toggle the filter
     */
    public void toggleFilter() {
        setFilterOn(!filterOn);
    }

    /**
     * Return true if the filter is on
     *
     * @return
     */
    public boolean isFilterOn() {
        return filterOn;
    }
}
