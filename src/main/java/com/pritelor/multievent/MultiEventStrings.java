/*
 * Looks up the user-visible text for the multi-event list, sort controls, sections, refresh errors
 * and search from string resources. Each getter queries the context on every call, so results
 * follow the current locale and configuration, and nothing is held apart from the Context.
 */
package com.pritelor.multievent;

import android.content.Context;

import com.selbero.azimov.R;

public class MultiEventStrings
{
    private final Context context;

    public MultiEventStrings(Context context)
    {
        this.context = context;
    }

    /**
     * Titles for the full and recently viewed tabs, followed by the texts shown when the full list
     * is empty.
     */
    public String getAllTitle()
    {
        return context.getString(R.string.SEMANTICS_multi_event_list_all_title);
    }

    public String getRecentTitle()
    {
        return context.getString(R.string.SEMANTICS_multi_event_list_recent_title);
    }

    public String getEmptyTitle()
    {
        return context.getString(R.string.SEMANTICS_multi_event_list_empty_title);
    }

    public String getEmptySubtitle()
    {
        return context.getString(R.string.SEMANTICS_multi_event_list_empty_subtitle);
    }

    public String getEmptyButton()
    {
        return context.getString(R.string.SEMANTICS_multi_event_list_empty_button);
    }

    /**
     * Texts for an empty recently viewed list.
     */
    public String getRecentEmptyTitle()
    {
        return context.getString(R.string.SEMANTICS_multi_event_list_recent_empty_title);
    }

    public String getRecentEmptySubtitle()
    {
        return context.getString(R.string.SEMANTICS_multi_event_list_recent_empty_subtitle);
    }

    /**
     * Labels for the date, distance and alphabetical sort options.
     */
    public String getSortDateTitle()
    {
        return context.getString(R.string.SEMANTICS_multi_event_list_sort_date_title);
    }

    public String getSortDistanceTitle()
    {
        return context.getString(R.string.SEMANTICS_multi_event_list_sort_distance_title);
    }

    public String getSortAlphabeticalTitle()
    {
        return context.getString(R.string.SEMANTICS_multi_event_list_sort_alphabetical_title);
    }

    /**
     * Rationale text tied to the distance sort option.
     */
    public String getSortDistancePermissionRationale()
    {
        return context.getString(R.string.SEMANTICS_multi_event_list_sort_distance_permission_rationale);
    }

    /**
     * Section headers for featured, current, upcoming and past events.
     */
    public String getSectionFeatured()
    {
        return context.getString(R.string.SEMANTICS_multi_event_section_featured);
    }

    public String getSectionCurrent()
    {
        return context.getString(R.string.SEMANTICS_multi_event_section_current);
    }

    public String getSectionUpcoming()
    {
        return context.getString(R.string.SEMANTICS_multi_event_section_upcoming);
    }

    public String getSectionPast()
    {
        return context.getString(R.string.SEMANTICS_multi_event_section_past);
    }

    /**
     * Message for a failed refresh.
     */
    public String getRefreshErrorMessage()
    {
        return context.getString(R.string.SEMANTICS_multi_event_refresh_error_message);
    }

    /**
     * Empty-result texts and the input hint for search.
     */
    public String getSearchEmptyTitle()
    {
        return context.getString(R.string.SEMANTICS_multi_event_search_empty_title);
    }

    public String getSearchEmptySubtitle()
    {
        return context.getString(R.string.SEMANTICS_multi_event_search_empty_subtitle);
    }

    public String getSearchHint()
    {
        return context.getString(R.string.SEMANTICS_multi_event_search_hint);
    }
}
