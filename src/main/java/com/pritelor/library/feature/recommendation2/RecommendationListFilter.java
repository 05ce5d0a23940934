/*
 * Filters recommendations in up to three passes, all keeping the input order. The first decides
 * whether the list narrows to events on now, the second keeps allowed ids, and the third drops
 * access-restricted events. Each item is resolved to its data object through itemLookup, and the
 * time and access rules come from the configuration read at construction. The on-now toggle is
 * stored in preferences under a key derived from the scope, so filters for the same scope share
 * it.
 */
package com.pritelor.library.feature.recommendation2;

import com.pritelor.library.feature.recommendations.RecommendationsConfig;
import com.selbero.azimov.access.Visibility;
import com.selbero.azimov.common.BaseValidator;
import com.selbero.azimov.interfaces.Preferences;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.navigation.AccessRestriction;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Filters an ordered list of recommendations in various ways.
 */
public class RecommendationListFilter {
    /**
     * Key suffix of the preference indicating whether to show on now results only
     */
    private final String keySuffix = ".RecommendationFilter.ShowOnNow";
    /**
     * Consulted only for events that carry both restriction columns, and only when filterByAccess
     * is set.
     */
    private final BaseValidator accessChecker;
    /**
     * Only its current time is used. A Calendar does not advance on its own, so filter() judges
     * items at whatever instant it was last set to.
     */
    private final Calendar calendar;
    /**
     * Called once per item in the time pass and again in the access pass, so one item may be
     * resolved twice per filter() call.
     */
    private final Function1<RecommendationDTO, DataObject> itemLookup;
    /**
     * The preferences to use, with a preference key for onNow
     */
    private final Preferences preferences;
    /**
     * When true, we filter to show only on now objects, if they are available;
     */
    private boolean showOnNow;
    /**
     * True if the last filtering found some 'on now' results
     */
    private boolean hasResults;
    /**
     * The scope of this recommendation filter
     */
    private final String scope;
    /**
     * If set, then this is the list of allowed IDs - only elements matching
     * these IDs are allowed through
     */
    private List<String> allowedIds = null;

    /**
     * Margin in ms before an event's start from which the event counts as on now
     */
    private long sessionStartMargin;

    /**
     * Margin in ms before an event's end from which the event no longer counts as on now
     */
    private long sessionEndMargin;

    /**
     * Taken from the on-now setting of the configuration; when false, the time pass treats every
     * item as not on now.
     */
    private boolean excludeOverlapping;

    /**
     * Taken from respectsPermissions(); when false, access restrictions are not checked at all.
     */
    private boolean filterByAccess;

    /**
     * Constructor
     *
     * @param scope             the scope for this recommendation filter, this would be some namespace to
     *                          isolate the filter state, e.g. the view the items are shown on.
     * @param recommendationsConfig the current recommendation configuration
     * @param preferences       the preferences object to use
     * @param calendar          the calendar used to compute times
     * @param accessChecker     the checker for access restrictions of items
     * @param itemLookup        the dto-to-item resolver
     */
    public RecommendationListFilter(String scope,
                                 RecommendationsConfig recommendationsConfig,
                                 Preferences preferences,
                                 Calendar calendar,
                                 BaseValidator accessChecker,
                                 Function1<RecommendationDTO, DataObject> itemLookup) {
        this.calendar = calendar;
        this.accessChecker = accessChecker;

        this.preferences = preferences;
        this.itemLookup = itemLookup;
        // The preference is read with the scope as passed, before a blank scope is replaced by "",
        // so a null scope reads the key "null.RecommendationFilter.ShowOnNow" while setShowOnNow
        // later writes ".RecommendationFilter.ShowOnNow".
        this.showOnNow = preferences.getBoolean(scope + this.keySuffix, false);

        if (!Util.isNotBlank(scope)) {
            scope = "";
        }

        this.scope = scope;

        // The configuration values are copied once, so later configuration changes need a new
        // filter.
        this.excludeOverlapping = recommendationsConfig.isMatchesOnNowEnabled();
        this.sessionEndMargin = recommendationsConfig.getMatchesOnNowHideMillis();
        this.sessionStartMargin = recommendationsConfig.getMatchesOnNowShowBeforeStartOffsetMillis();
        this.filterByAccess = recommendationsConfig.respectsPermissions();

    }

    /**
     * A null allowed list lets every item through; an empty list lets none through.
     */
    private boolean isExcludedById(RecommendationDTO recDTO) {
        // Matching uses the DTO's object id with List.contains, so ids must be equal strings, case
        // included.
        return allowedIds != null && !allowedIds.contains(recDTO.getObjectId());
    }

    /**
     * Returns true (excluded) for everything when on-now matching is disabled, for non-events and
     * for events without an end, so filter() then finds no on-now results.
     */
    private boolean isExcludedByTime(RecommendationDTO recDTO, long now) {
        if (!excludeOverlapping) {
            return true;
        }

        DataObject item = itemLookup.invoke(recDTO);
        if (!(item instanceof Event)) {
            return true;
        }

        final Event e = (Event) item;
        // Take a start margin of 10 minutes, an end margin of 5 minutes and an event from 10:00 to
        // 11:00. It counts as on now from 9:50 inclusive until 10:55 exclusive, because at 10:55
        // the end minus the margin equals now.
        Date eventStart = e.getStart();
        Date eventEnd = e.getEnd();

        if (eventEnd == null) {
            return true;
        }

        //event is in the past
        if (eventEnd.getTime() - sessionEndMargin <= now) {
            return true;
        }

        //event has no start or has not started yet
        if (eventStart == null || eventStart.getTime() - sessionStartMargin > now) {
            return true;
        }

        //event is ongoing
        return false;
    }

    /**
     * Only events that carry both an access_restriction and an access_effect column are checked;
     * everything else is never restricted.
     */
    private boolean isAccessRestricted(RecommendationDTO recDTO) {
        final DataObject item = itemLookup.invoke(recDTO);

        if (!(item instanceof Event)) {
            return false;
        }

        Event ev = (Event) item;
        String restriction = ev.getColumn("access_restriction");
        String effect = ev.getColumn("access_effect");
        if (!Util.isNotBlank(restriction) || !Util.isNotBlank(effect)) {
            return false;
        }

        // The event's serial identifies it to the checker along with its two column values.
        AccessRestriction ar = new AccessRestriction(ev.getSerial(), restriction, effect);
        Visibility accessResult = accessChecker.validate(ar);
        // Any visibility other than enabled, including null, counts as restricted.
        return accessResult != Visibility.enabled;

    }

    /**
     * Set filtered ids. A filter is kept for the duration of the
     * filter object. Only items that match one of the filtered ids are allowed
     * through in the next elements passed in to filter()
     */
    public void setAllowedIds(List<String> filteredIds) {
        // The list is kept by reference, so later changes by the caller affect the next filter()
        // call; passing null removes the restriction.
        this.allowedIds = filteredIds;
    }


    /**
     * Whether to only show things that are on now
     */
    public void setShowOnNow(boolean showOnNow) {
        // Nothing is refiltered here; the new choice takes effect on the next filter() call.
        this.showOnNow = showOnNow;
        // Persisted under the scoped key so the choice survives a new filter for the same scope.
        this.preferences.putBoolean(scope + this.keySuffix, showOnNow);
    }


    /**
     * Returns true if 'show on now' is activated
     */
    public boolean getShowOnNow() {
        // Returns the value held in memory, which starts as the stored preference read in the
        // constructor.
        return this.showOnNow;
    }

    /**
     * Filters the list by on now state, allowed ids and access restrictions
     *
     * @param source the matches to filter
     * @return list of filtered results
     */
    public List<RecommendationDTO> filter(List<RecommendationDTO> source) {
        // First pass only collects on-now items to decide which base list the later passes use.
        List<RecommendationDTO> onNow = new ArrayList<>();

        // Read once for the whole call, so every item is compared with the same instant.
        long now = calendar.getTimeInMillis();

        // With on-now matching disabled, isExcludedByTime returns before any lookup, so this pass
        // resolves no items.
        for (RecommendationDTO currentObject : source) {
            if (isExcludedByTime(currentObject, now)) {
                continue;
            }

            onNow.add(currentObject);
        }

        // Records whether any on-now item existed, independent of showOnNow, so the UI can offer
        // the toggle.
        hasResults = onNow.size() > 0;

        // Falls back to the full list when nothing is on now, even if showOnNow is set, so the
        // screen never goes empty because of the time filter alone.
        source = (onNow.size() == 0 ? source : (this.showOnNow ? onNow : source));

        //exclude objects not in filter list
        if (allowedIds != null) {
            // onNow is reused here as a scratch list and no longer holds only on-now items. Given
            // five items with two on now and showOnNow set, this pass starts from those two; with
            // none on now it starts from all five.
            onNow = new ArrayList<>();
            for (RecommendationDTO currentObject : source) {
                // An empty allowed list drops every item, so the result is empty.
                if (isExcludedById(currentObject)) {
                    continue;
                }

                onNow.add(currentObject);
            }
            source = onNow;
        }

        //exclude access-restricted objects
        if (filterByAccess) {
            // This pass runs last, so the access checker is only asked about items that survived
            // the time and id passes.
            onNow = new ArrayList<>();
            for (RecommendationDTO currentObject : source) {
                if (isAccessRestricted(currentObject)) {
                    continue;
                }

                onNow.add(currentObject);
            }
            source = onNow;
        }

        // Without allowed ids or access filtering, this may be the caller's own list rather than a
        // copy.
        return source;
    }

    /**
     * Returns true if 'on now' results were found in the last filtering
     *
     * @return whether there was some on now results
     */
    public boolean getHasResults() {
        // False until the first filter() call, and after that it reflects only the most recent
        // call.
        return this.hasResults;
    }

}
