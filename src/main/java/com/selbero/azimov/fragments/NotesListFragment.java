/*
 * Merges four kinds of notes, namely event, event type, venue and, when available, attendee notes,
 * into one list, each fed by its own loader whose id is also a bit flag. loadData clears the round
 * state and restarts each loader, setting its bit in loadedMask. onLoadFinished swaps the cursor
 * into the matching adapter, clears that bit and records whether any cursor had rows. When the
 * mask returns to zero it sets the merged adapter, shows the list and makes the content visible
 * only if some rows arrived. Adapters are built once in onFragmentReady; later calls and bus
 * events only reload.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.AttendeeListAdapter;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.EventTypeRowAdapter;
import com.selbero.azimov.adapter.HeaderAdapter;
import com.selbero.azimov.adapter.RegistrationRowAdapter;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.favorites.NoteStore;
import com.selbero.azimov.navigation.FavoriteChange;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncTracker;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.QueryCursorLoader;

/**
 * fragment that displays the notes
 */
public class NotesListFragment extends BaseListFragment {

    /**
     * Empty until onFragmentReady copies the "type" argument; every note loader filters by this
     * array.
     */
    private String types[] = new String[]{};
    /**
     * One bit per loader still pending in the current round; zero means every started loader has
     * delivered.
     */
    private int loadedMask;
    /**
     * Set once any cursor of the current round had at least one row.
     */
    private boolean hasData;
    private androidx.loader.app.LoaderManager loaderManager;
    private EventTypeRowAdapter bookmarkAdapter;
    private EventAdapter notesAdapter;
    private HeaderAdapter eventAdapter;
    private AttendeeListAdapter feedbackAdapter;

    /**
     * Creates the attendee adapter at most once and appends it after the notes, bookmark and venue
     * adapters, so attendee notes come last in the list.
     */
    private void createFeedbackAdapter() {
        if (feedbackAdapter == null) {
            feedbackAdapter = new AttendeeListAdapter(getActivity());
            feedbackAdapter.setHeaderText(LocalizedStrings.getAttendeeListTitle());

            // map the adapter
            mergeAdapter.addAdapter(feedbackAdapter);
        }
    }

    /**
     * Posts an Event built from the row's serial to the action dispatcher.
     */
    private static void openEvent(View view) {
        long eventSerial = EventAdapter.getEventSerial(view);
        Event event = new Event(eventSerial);

        ActionDispatcher.post(event);
    }

    @Override
    public Drawable getIconDrawable() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // notesAdapter is set only by onFragmentReady, so a resume before that starts no loaders
        // whose results would reach unbuilt adapters.
        if (notesAdapter != null) {
            loadData();
        }
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        switch (id) {

            // Each case id equals its bit in loadedMask, so one constant names both the loader and
            // its flag.
            case NOTE_TYPE_ATTENDEE: {
                return NoteStore.attendeeNotesLoader(getActivity(), types);
            }
            case NOTE_TYPE_VENUE: {
                return NoteStore.venueNotesLoader(getActivity(), types);
            }
            case NOTE_TYPE_TYPE: {
                return NoteStore.eventTypeNotesLoader(getActivity(), types);
            }
            case NOTE_TYPE_EVENT: {
                return NoteStore.eventNotesLoader(getActivity(), types);
            }
        }

        // return an empty in any other cases
        return QueryCursorLoader.createEmpty(getAppContext());
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        // The loader id selects which adapter takes the cursor.
        switch (loader.getId()) {
            case NOTE_TYPE_EVENT: {
                notesAdapter.swapCursor(cursor);
                // XOR clears the bit set in loadData, e.g. a mask of 7 becomes 6 once the event
                // cursor arrives.
                this.loadedMask ^= NOTE_TYPE_EVENT;
                break;
            }
            case NOTE_TYPE_TYPE: {
                bookmarkAdapter.swapCursor(cursor);
                this.loadedMask ^= NOTE_TYPE_TYPE;
                break;
            }
            case NOTE_TYPE_VENUE: {
                eventAdapter.swapCursor(cursor);
                this.loadedMask ^= NOTE_TYPE_VENUE;
                break;
            }
            case NOTE_TYPE_ATTENDEE: {
                // The attendee bit is cleared only when an adapter exists to take the cursor.
                if (feedbackAdapter != null) {
                    feedbackAdapter.swapCursor(cursor);
                    this.loadedMask ^= NOTE_TYPE_ATTENDEE;
                }
                break;
            }
            default: {
                break;
            }
        }

        // Accumulates over the round, e.g. an empty event cursor followed by a two-row venue
        // cursor leaves hasData true; the list is shown only once the mask reaches zero.
        this.hasData |= cursor != null && cursor.getCount() > 0;

        // we have loaded all the masks
        if (this.loadedMask == 0x0) {

            // map the adapter
            setListAdapter(mergeAdapter);

            // show the list
            setListShown(true);

            // show/hide the fragment
            setContentVisible(this.hasData);
        }
    }

    @Override
    protected void loadData() {
        // Both values are reset so a new round starts with no pending loaders and no rows seen.
        this.hasData = false;
        this.loadedMask = 0x0;

        // Loaders start only while the fragment is attached (isAdded()). Otherwise the mask stays 0 and
        // nothing is delivered.
        if (isAdded()) {

            // Each restart is followed by setting its bit; with three loaders the mask is 7, and
            // 15 when attendee notes are included.
            loaderManager.restartLoader(NOTE_TYPE_EVENT, null, this);
            this.loadedMask |= NOTE_TYPE_EVENT;

            loaderManager.restartLoader(NOTE_TYPE_TYPE, null, this);
            this.loadedMask |= NOTE_TYPE_TYPE;

            loaderManager.restartLoader(NOTE_TYPE_VENUE, null, this);
            this.loadedMask |= NOTE_TYPE_VENUE;

            // The attendee adapter can be created here when the list becomes available after
            // onFragmentReady; the notesAdapter check makes sure the merge adapter has already
            // been built.
            if (isAttendeeListAvailable()) {
                if (notesAdapter != null) {
                    createFeedbackAdapter();
                }
                loaderManager.restartLoader(NOTE_TYPE_ATTENDEE, null, this);
                this.loadedMask |= NOTE_TYPE_ATTENDEE;
            }
        }
    }

    /**
     * protected constant to distinguish among the different mask
     */
    private static final int NOTE_TYPE_ATTENDEE = 8;
    /**
     * Each id is a distinct power of two (8, 4, 2, 1), so all four fit one int mask without
     * overlap.
     */
    private static final int NOTE_TYPE_VENUE = 4;
    private static final int NOTE_TYPE_TYPE = 2;
    private static final int NOTE_TYPE_EVENT = 1;

    /**
     * whether the attendee list is available, so attendee notes are loaded too
     */
    public boolean isAttendeeListAvailable() {
        // Attendee notes need the API to be ready and the attendee list to be enabled.
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        return attendeeApi.isReadyToUse() && attendeeApi.isAttendeeListEnabled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept from onCreate and used by loadData for every restart.
        loaderManager = androidx.loader.app.LoaderManager.getInstance(this);
    }

    @Override
    protected QueryCursorLoader createLoader() {
        // Not requested here: loadData and onCreateLoader are overridden, so the base class loader
        // path is bypassed.
        return null;
    }

    /**
     * create the adapter for the list view
     */
    @Override
    public void onFragmentReady() {
        // Adapters are built only on the first call; later calls go straight to loadData.
        if (notesAdapter == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // extract the type
                types = bundle.getStringArray("type");
            }

            // on prepare
            onPrepareList();

            // create the section adapter
            mergeAdapter = new com.commonsware.cwac.merge.MergeAdapter();

            // create the notes adapter
            notesAdapter = RegistrationRowAdapter.createAdapter(getActivity(), null, (view) -> openEvent(view), null);
            // Event notes use time headers with the standard date format.
            notesAdapter.setShowTimeHeaders(true);
            notesAdapter.setUseAltDateFormat(false);
            mergeAdapter.addAdapter(notesAdapter);

            // the bookmarks adapter
            bookmarkAdapter = new EventTypeRowAdapter(getActivity(), true, null);

            // In default-header mode group columns are off and the search index header is used as
            // the sort column; otherwise the favorites index settings decide grouping and tier
            // headers.
            if (AppConfig.isFavNotesIndexUseDefaultHeader()) {
                bookmarkAdapter.setUseGroupColumns(false);
                bookmarkAdapter.setSortColumn(LocalizedStrings.getSearchIndexHeader());
            } else {
                bookmarkAdapter.setUseGroupColumns(AppConfig.isFavoritesIndexShowAutoHeader());
                bookmarkAdapter.setShowHeaders(AppConfig.isFavoritesIndexShowTierHeader());
            }

            // add the bookmarks adapter
            mergeAdapter.addAdapter(bookmarkAdapter);

            // create the event adapter
            eventAdapter = new HeaderAdapter(this, null);
            // Venue notes sit under the search venue header.
            eventAdapter.setHeaderText(LocalizedStrings.getSearchVenueHeader());
            mergeAdapter.addAdapter(eventAdapter);

            // create the attendee notes adapter
            if (isAttendeeListAvailable()) {
                // Attendee notes join only when available at build time; loadData adds them later
                // if they become available.
                createFeedbackAdapter();
            }

            // map the adapter
            setListAdapter(mergeAdapter);

            //Hide the list
            setListShown(false);
        }

        //load data
        loadData();
    }

    @Override
    public String getEmptyTitle() {
        return getString(R.string.no_notes_title);
    }

    @Override
    public String getEmptySubtitle() {
        return getString(R.string.no_notes_subtitle);
    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    @com.squareup.otto.Subscribe
    public void onNoteChanged(NoteStore.NotesChangedEvent changedEvent) {
        // Any note change reloads all note kinds, not only the changed one.
        loadData();
    }

    @com.squareup.otto.Subscribe
    public void onRegistrationStateChanged(SyncTracker.StateChanged change) {
        // Only redraws the event notes, since registration state affects their rows and needs no
        // query.
        if (notesAdapter != null) {
            notesAdapter.notifyDataSetChanged();
        }
    }

    @com.squareup.otto.Subscribe
    public void onStatusChange(FavoriteChange status) {
        // refresh() calls the overridden loadData, so all note loaders restart.
        refresh();
    }
}
