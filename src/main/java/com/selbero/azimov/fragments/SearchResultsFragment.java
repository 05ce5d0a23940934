package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.screen.search.tab.SearchTab;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.adapter.AttendeeListAdapter;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.EventTypeRowAdapter;
import com.selbero.azimov.adapter.HeaderAdapter;
import com.selbero.azimov.auth.CredentialHolder;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.SearchQueries;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncTracker;
import com.selbero.azimov.util.QueryCursorLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Search all results fragment
 */
public class SearchResultsFragment extends BaseSearchListFragment implements SearchTab {

    protected HeaderAdapter queryAdapter = null;

    protected List<EventTypeRowAdapter> cursorAdapters;

    protected String[] sectionTitles;

    private List<EventAdapter> eventAdapters = null;

    private String[] categoryNames;

    private Long contextId = -1L;

    private AttendeeListAdapter extraAdapter;

    public static SearchResultsFragment newInstance(long contextId) {
        // construct a new search results fragment and construct it for the
        // specific context
        SearchResultsFragment f = new SearchResultsFragment();
        // contextId is set on the instance and also stored in arguments.
        f.contextId = contextId;
        Bundle args = new Bundle();
        args.putLong("contextId", contextId);
        f.setArguments(args);
        return f;
    }

    private boolean isSearchEnabled() {
        return AppConfig.isEnableAttendeeSearch()
                && AttendeeApi.getInstance().isDbPresent();
    }

    /** add adapter to show attendee results */
    private void addExtraAdapter(com.commonsware.cwac.merge.MergeAdapter adapter) {
        extraAdapter = new AttendeeListAdapter(getActivity());
        adapter.addAdapter(extraAdapter);
    }

    /** add adapters for each event category in the table */
    private void addCategoryAdapters(com.commonsware.cwac.merge.MergeAdapter adapter) {
        // detect the categories
        if (AppConfig.isSearchShowEventCategory()) {
            categoryNames = Event.groupNames(getActivity());
        }
        else {
            categoryNames = null;
        }
        // Falls back to one generic section when categories are off or none exist. The loader ids
        // 100 + i depend on this list's length.
        if (categoryNames == null || categoryNames.length == 0) {
            categoryNames = new String[] {
                    LocalizedStrings.getSearchEventHeader()
            };
        }

        // add an adapter to handle each category
        eventAdapters = new ArrayList<EventAdapter>(categoryNames.length);
        for (int i = 0; i < categoryNames.length; i++) {
            // construct the adapter
            EventAdapter ad = EventAdapter.create(
                    getActivity(), null, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // detect which event was clicked on and cursor
                            long serial = EventAdapter.getEventSerial(v);
                            (new Event(serial)).loadAsync();
                        }
                    }, null
            );

            // configure it as alternative date format
            ad.setUseAltDateFormat(true);
            ad.setShowHeader(true);
            ad.setAlphabetIndexing(false);

            // add it to the list
            eventAdapters.add(ad);

            // register it as a new adapter
            adapter.addAdapter(ad);
        }
    }

    @Override
    protected QueryCursorLoader createLoader(int id, String query) {
        // currently return a blank and keep it around
        if (TextUtils.isEmpty(query)) {
            // An empty query still gets a loader, an empty one, so the list shows nothing rather
            // than stale results.
            return QueryCursorLoader.createEmpty(getAppContext());
        }

        // check if this is an event query
        if (id >= 100 && id < 200) {
            // check if show category
            String category = AppConfig.isSearchShowEventCategory() ? categoryNames[id - 100] : null;
            return SearchQueries.eventQuery(getActivity(), query, contextId,
                    category);
        }

        // check if this is venue
        else if (id == 200) {
            return SearchQueries.searchQuery(
                    getActivity(), "", "", query);
        }
        // check if attendee id
        else if (id == 400) {
            return EventAttendee.searchAttendees(getAppContext(), query);
        }
        else if (id >= 300) {
            String group = AppConfig.isSearchShowEventTypeCategory() ? sectionTitles[id - 300] : null;

            // check if exclusions from non loggin
            String[] exclusion = AttendeeApi.getInstance().isLoggedIn()
                    ? null
                    : AppConfig.getExcludedIndexDisplayTypesNonLoggedIn();

            // check credential
            // check if index limit
            CredentialHolder credential = new CredentialHolder();
            // When a credential value exists, it replaces the login-based exclusion list entirely.
            if (credential.hasValue()) {
                exclusion = new String[] {
                        credential.getValue()
                };
            }

            return SearchQueries.eventTypeQuery(
                    getActivity(), query, contextId,
                    group,
                    exclusion);
        }
        return null;
    }

    @Override
    public void onViewCreated(View view,
            Bundle savedInstanceState) {
        if (getArguments() != null && getArguments().containsKey("contextId")) {
            contextId = getArguments().getLong("contextId");
        }
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        final int id = loader.getId();
        if (id >= 100 && id < 200) {
            // detect the adapter and swap it
            EventAdapter adapter = eventAdapters.get(id - 100);

            // check if adapter was disinitalized already
            if (adapter != null) {
                adapter.swapCursor(null);
            }
        }
        else if (id == 200 && queryAdapter != null) {
            // clear the venue query
            queryAdapter.swapCursor(null);
        }
        else if (id == 400 && extraAdapter != null) {
            extraAdapter.swapCursor(null);
        }
        else if (id >= 300) {
            // get the adapter and swap it
            EventTypeRowAdapter adapter = cursorAdapters.get(id - 300);
            if (adapter != null) {
                adapter.swapCursor(null);
            }
        }

    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader,
            Cursor data) {
        // Results are ignored when the fragment is not added.
        if (!isAdded()) {
            return;
        }

        // shown on results
        if (data != null) {
            // detect which loader
            final int id = loader.getId();
            if (id >= 100 && id < 200) {
                // detect the adapter and swap it
                int myId = id - 100;
                eventAdapters.get(myId).setHeaderText(
                        formatResultsHeader(data.getCount(), categoryNames[myId]));
                eventAdapters.get(myId).setLimited(false);
                eventAdapters.get(myId).swapCursor(data);

            }
            else if (id == 200) {
                // update the header
                queryAdapter.setHeaderText(
                        formatResultsHeader(data.getCount(), LocalizedStrings.getSearchVenueHeader()));
                // mark as unlimited view
                queryAdapter.setLimited(false);
                // swap the adapter
                queryAdapter.swapCursor(data);
            }
            else if (id == 400) {
                // update the header
                extraAdapter.setHeaderText(
                        formatResultsHeader(data.getCount(), LocalizedStrings.getAttendeeSearchHeader()));
                extraAdapter.swapCursor(data);
            }
            else if (id >= 300) {
                // get the adapter and swap it
                int cursoAdapterId = id - 300;

                // texts were grouped in a special way
                cursorAdapters.get(cursoAdapterId).setUseGroupColumns(false);
                cursorAdapters.get(cursoAdapterId).setSortColumn(
                        formatResultsHeader(data.getCount(), sectionTitles[cursoAdapterId]));
                cursorAdapters.get(cursoAdapterId).setLimited(false);
                cursorAdapters.get(cursoAdapterId).swapCursor(data);
            }
        }
    }

    @Override
    protected void setupAdapter(com.commonsware.cwac.merge.MergeAdapter adapter) {
        // add an adapter per event category
        if (AppConfig.isEnableEventSearch()) {
            addCategoryAdapters(adapter);
        }

        // add an adapter per section
        if (AppConfig.isEnableIndexSearch()) {
            // Adapters are added in this order, which sets the order of the result sections.
            addSectionAdapters(adapter);
        }

        // add an adapter including all fields
        if (AppConfig.isEnableVenueSearch()) {
            addQueryAdapter(adapter);
        }

        if (isSearchEnabled()) {
            addExtraAdapter(adapter);
        }
    }

    @Override
    protected int getMinQueryLength() {
        return AppConfig.getSearchMinChar();
    }

    protected void addQueryAdapter(com.commonsware.cwac.merge.MergeAdapter adapter) {
        queryAdapter = new HeaderAdapter(this, null);
        queryAdapter.setAlphabetIndexing(false);
        adapter.addAdapter(queryAdapter);
    }

    @Override
    protected void restartLoader(Bundle savedInstanceState) {
        // create the loader for each category of the event
        if (AppConfig.isEnableEventSearch()) {
            // restartLoader depends on setupAdapter having filled categoryNames and
            // sectionTitles; otherwise these loops throw a NullPointerException.
            for (int i = 0; i < categoryNames.length; i++) {
                getLoaderManager().restartLoader(i + 100, savedInstanceState, this);
            }
        }

        // create loader for venue
        if (AppConfig.isEnableVenueSearch()) {
            getLoaderManager().restartLoader(200, savedInstanceState, this);
        }

        // create a loader per section
        if (AppConfig.isEnableIndexSearch()) {
            for (int i = 0; i < this.sectionTitles.length; i++) {
                getLoaderManager().restartLoader(300 + i, savedInstanceState, this);
            }
        }

        // start any extra :P
        if (isSearchEnabled() && extraAdapter != null) {
            getLoaderManager().restartLoader(400, savedInstanceState, this);
        }
    }

    protected void addSectionAdapters(com.commonsware.cwac.merge.MergeAdapter adapter) {
        // get the types (depending on configuration)
        if (AppConfig.isSearchShowEventTypeCategory()) {
            sectionTitles = EventType.getGroupNames();
        }
        else {
            sectionTitles = null;
        }

        if (sectionTitles == null || sectionTitles.length == 0) {
            sectionTitles = new String[] {
                    LocalizedStrings.getSearchIndexHeader()
            };
        }
        // keep a list of all cursor adapters
        cursorAdapters = new ArrayList<EventTypeRowAdapter>(sectionTitles.length);

        // add an adapter to handle each category
        for (int i = 0; i < this.sectionTitles.length; i++) {
            // segmented cursor adapter
            EventTypeRowAdapter adapterInst = new EventTypeRowAdapter(getActivity(), true,
                    null);

            // disable alphabetical indexing
            adapterInst.setAlphabetIndexing(false);

            // keep track of it
            cursorAdapters.add(adapterInst);

            // register with pinned listview
            adapter.addAdapter(adapterInst);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bus subscription is held only between f and g, so registration and search events
        // reach this fragment only while it is between those two calls.
        EventHub.BusProvider.register(this);
    }

    @Override
    public void onStop() {
        EventHub.BusProvider.unregister(this);
        super.onStop();
    }

    @com.squareup.otto.Subscribe
    public void onRegistrationStateChanged(
            SyncTracker.StateChanged event) {
        if (eventAdapters == null || eventAdapters.isEmpty()) {
            return;
        }

        // refresh all event adapters
        for (BaseAdapter adapter : eventAdapters) {
            adapter.notifyDataSetChanged();
        }
    }

    @com.squareup.otto.Subscribe
    public void onSearchTextAvailable(SearchQuery event) {
        onQueryChanged(event);
    }

    // SearchTab: the search screen (screen/search/SearchPagerAdapter) shows this list as one of its
    // tabs and hands it the text typed in its search bar.
    @Override
    public void setActive(boolean active) {
        // the results stay loaded while another tab is shown
    }

    @Override
    public void setQuery(String query) {
        onQueryChanged(new SearchQuery(query));
    }

    @Override
    public Nav getSection() {
        return getNavigation();
    }

    @Override
    public boolean handleBack() {
        return false;
    }
}
