package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.PeopleAdapter;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.collection.JoinedAttendees;
import com.selbero.azimov.navigation.FavoriteChange;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Radar / network fragment
 */
public class RadarLiveFragment extends androidx.fragment.app.Fragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids; each must be distinct because the callbacks switch on the loader id.
     */
    private static final int CTL_COUNT_ATTENDEES = 16559;
    private static final int CTL_LIST_ATTENDEES = 16560;

    private static final int CTL_LIST_SPEAKERS = 16561;
    private static final int CTL_LIST_FAVORITES = 16562;

    private static final int CTL_LIST_SOCIAL = 16563;

    private boolean online = true;

    private JoinedAttendees joinedAttendees;

    private DataObject sessionObject;
    private String sessionSerial;

    private PeopleAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView radarList;

    private FrameLayout noInternetContainer;

    /**
     * Column 0 of each row is read as the id; the cursor is closed here after use.
     */
    private void bindSpeakers(Cursor data) {

        // Speakers type
        ArrayList<EventType> speakers = new ArrayList<>();

        // Loop through the data
        while (data.moveToNext()) {

            // Parse the speaker
            speakers.add(new EventType(data.getLong(0)));
        }

        // Close the cursor
        data.close();

        // Set the speakers
        adapter.setSpeakers(speakers);
    }

    /**
     * Toggle the proper layout based on the online status
     */
    private void setOfflineVisible(boolean visible) {

        radarList.setVisibility(ViewUtils.toVisibility(!visible));
        noInternetContainer.setVisibility(ViewUtils.toVisibility(visible));
    }

    /**
     * Check if the radar of the session was left
     */
    private boolean isLeftRadar() {
        // Once the radar is left, attendee, favorite and social loads return empty cursors.
        return SessionLiveApi.getInstance().isLeft(getSessionObject());
    }

    /**
     * Show no internet button
     */
    private void showNoInternet() {

        // Inflate the no internet button
        View button = LayoutInflater.from(getAppContext()).inflate(com.selbero.azimov.R.layout.no_internet, noInternetContainer, false);

        // Grab the reference to the retry button
        Button tryAgainButton = (Button) button.findViewById(com.selbero.azimov.R.id.btn_try_again);

        // Setup click listener
        tryAgainButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(
                    View v) {

                // Retry does nothing while still offline; with a connection it rebuilds the views
                // and reloads.
                if (hasConnection()) {

                    // Setup the views
                    setupViews();

                    // Load the radar
                    loadRadarDetails();
                }
            }
        });

        // Each call adds another button, so repeated offline setups stack views in the container.
        noInternetContainer.addView(button);
    }

    private Context getAppContext() {

        return getActivity().getApplicationContext();
    }

    private String getSessionSerial() {

        // Read lazily from the arguments and cached; the arguments must carry this key.
        if (sessionSerial == null) {

            // Parse the session id
            sessionSerial = getArguments().getString("details_session_id");
        }

        return sessionSerial;
    }

    private DataObject getSessionObject() {

        if (sessionObject == null) {

            // Parse the session data object
            sessionObject = SessionLiveApi.parseSession(getSessionSerial());
        }

        return sessionObject;
    }

    private void loadRadarPeople() {

        // Offline the adapter is never created, so loads are skipped to avoid binding into a null
        // adapter.
        if (online) {

            // Load the attendees
            getLoaderManager().restartLoader(CTL_LIST_ATTENDEES, null, this);

            // Load the favorites
            getLoaderManager().restartLoader(CTL_LIST_FAVORITES, null, this);

            // Load the social items
            getLoaderManager().restartLoader(CTL_LIST_SOCIAL, null, this);
        }

        // Ignore otherwise
    }

    /**
     * Everything is reloaded, including the count and speakers, unlike loadRadarPeople.
     */
    private void loadAll() {

        if (online) {

            // Load the attendee count
            getLoaderManager().restartLoader(CTL_COUNT_ATTENDEES, null, this);

            // Load the attendees
            getLoaderManager().restartLoader(CTL_LIST_ATTENDEES, null, this);

            // Load the speakers
            getLoaderManager().restartLoader(CTL_LIST_SPEAKERS, null, this);

            // Load the favorites
            getLoaderManager().restartLoader(CTL_LIST_FAVORITES, null, this);

            // Load the social items
            getLoaderManager().restartLoader(CTL_LIST_SOCIAL, null, this);
        }
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(
            int id, Bundle args) {

        // Current attendee ID
        String currentAttendeeId = Long.toString(AttendeeApi.getInstance().getAttendeeId());

        switch (id) {

            case CTL_LIST_ATTENDEES:

                // joinedAttendees starts as an empty list and is replaced once radar details
                // arrive from the server.
                if (shouldSkipLoad()) {

                    // Get an empty loader
                    return QueryCursorLoader.createEmpty(getAppContext());
                }

                // Load the other radar attendees
                return EventAttendee.queryAttendeesExcluding(
                    getActivity(),
                    -1L,
                    joinedAttendees.unlistedSerials(),
                    currentAttendeeId
                );

            // The count query result is never bound; the finish callback ignores this id.
            case CTL_COUNT_ATTENDEES:

                // Load the list of attendees in the radar
                return EventAttendee.queryAttendeesBySerials(getActivity(), currentAttendeeId);

            case CTL_LIST_FAVORITES:

                if (shouldSkipLoad()) {

                    // Get an empty cursor
                    return QueryCursorLoader.createEmpty(getAppContext());
                }

                // Get the list of favorites
                return EventAttendee.queryAttendeesExcluding(
                    getActivity(),
                    -1L,
                    joinedAttendees.selectedJoinedSerials(),
                    currentAttendeeId
                );

            // Only an Event session has a speaker list; any other session type gets an empty
            // cursor.
            case CTL_LIST_SPEAKERS:

                // Get the other attendee data
                DataObject sessionObject = this.getSessionObject();

                // Is a session?
                if (sessionObject instanceof Event) {

                    // Load the session details
                    return Event.class.cast(sessionObject).queryList(getActivity());

                }

                // Return an empty cursor
                return QueryCursorLoader.createEmpty(getAppContext());

            case CTL_LIST_SOCIAL:

                if (shouldSkipLoad()) {

                    // Get an empty cursor
                    return QueryCursorLoader.createEmpty(getAppContext());
                }

                String entryIds = joinedAttendees.blockedJoinedSerials();

                // Get the list of social
                return EventAttendee.queryAttendeesExcluding(
                    getActivity(),
                    -1L,
                    entryIds,
                    ""
                );
        }

        // Unknown ids yield no loader.
        return null;
    }

    /**
     * Skips when the radar was left, nothing has joined yet, or the fragment is detached.
     */
    private boolean shouldSkipLoad() {

        if (isLeftRadar()) {

            // Not in the radar anymore
            return true;
        }

        if (joinedAttendees == null) {

            // Nothing to load
            return true;
        }

        // Not attached to activity?
        return getActivity() == null;
    }

    @Override
    public void onLoaderReset(
            androidx.loader.content.Loader<Cursor> loader) {

        // Reset replaces each list with an empty one so the adapter drops rows tied to the old
        // cursor.
        switch (loader.getId()) {

            case CTL_COUNT_ATTENDEES:
                break;

            case CTL_LIST_ATTENDEES:

                // Reset the list
                adapter.setAttendeeItems(new ArrayList<EventAttendee>());

                break;

            case CTL_LIST_FAVORITES:

                adapter.setFavoriteItems(new ArrayList<EventAttendee>());
                break;

            case CTL_LIST_SPEAKERS:

                // Reset the list
                adapter.setSpeakers(new ArrayList<EventType>());

                break;

            case CTL_LIST_SOCIAL:

                adapter.setSocialItems(new ArrayList<EventAttendee>());
                break;

        }
    }

    @Override
    public void onLoadFinished(
            androidx.loader.content.Loader<Cursor> loader, Cursor data) {

        switch (loader.getId()) {

            case CTL_COUNT_ATTENDEES:
                break;

            case CTL_LIST_ATTENDEES:

                bindAttendees(data);
                break;

            case CTL_LIST_SPEAKERS:

                // Bind the list of speakers
                bindSpeakers(data);
                break;

            case CTL_LIST_FAVORITES:

                bindFavorites(data);
                break;

            case CTL_LIST_SOCIAL:

                bindSocialItems(data);
                break;
        }
    }

    private void bindSocialItems(Cursor data) {

        if (data != null) {

            // Attendee list
            ArrayList<EventAttendee> attendees = new ArrayList<>();

            // Loop through the data
            while (data.moveToNext()) {

                // Parse the social item
                attendees.add(new EventAttendee(data.getLong(0)));
            }

            // Close the cursor
            data.close();

            // Update the list of social interactions
            adapter.setSocialItems(attendees);
        }
    }

    private void bindFavorites(Cursor data) {

        // A null cursor leaves the current favorites in place.
        if (data == null) {
            return;
        }

        // Attendee list
        ArrayList<EventAttendee> favorites = new ArrayList<>();

        // Loop through the data
        while (data.moveToNext()) {

            // Parse the favorite
            favorites.add(new EventAttendee(data.getLong(0)));
        }

        // Close the cursor
        data.close();

        // Set the favorite items
        adapter.setFavoriteItems(favorites);
    }

    /**
     * Unlike the favorite and social binders, this does not check for null and expects a cursor.
     */
    private void bindAttendees(Cursor data) {

        // Setup the attendee list
        ArrayList<EventAttendee> attendees = new ArrayList<>();

        // Loop through the data
        while (data.moveToNext()) {

            // Parse the attendee
            attendees.add(new EventAttendee(data.getLong(0)));
        }

        // Close the cursor
        data.close();

        // Set the attendee items
        adapter.setAttendeeItems(attendees);
    }

    private void findViews(View view) {

        // Grab the reference to the views
        radarList = view.findViewById(com.selbero.azimov.R.id.rv_radar);
        noInternetContainer = view.findViewById(com.selbero.azimov.R.id.fl_no_internet);
        refreshLayout = view.findViewById(com.selbero.azimov.R.id.srl_refresh);
    }

    @Override
    public void onCreate(
            Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Setup the list of joined attendee serials
        this.joinedAttendees = new JoinedAttendees(new JSONArray());

        // Ensure we have the session object and the session serial
        getSessionObject();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(com.selbero.azimov.R.layout.fragment_radar_live, container, false);
    }

    @Override
    public void onViewCreated(
            View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Grab the references to the views
        findViews(view);

        // Setup views
        setupViews();
    }

    private boolean hasConnection() {

        return ApiAuth.isOnline();
    }

    private void setupViews() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getAppContext());
        // Sets the vertical orientation on the layout manager.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        radarList.setLayoutManager(layoutManager);

        if (hasConnection()) {

            // Set online
            online = true;

            // Toggle visibility of views
            setOfflineVisible(false);

            // Setup the adapter
            setupAdapter();

            // Add the swipe refresh
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {

                    // Pull to refresh only runs the login check and stops the spinner; it does not
                    // reload the lists.
                    AttendeeApi.getInstance().needsLoginOnStart(getActivity());

                    // Turn off the animation
                    refreshLayout.setRefreshing(false);
                }
            });

        } else {

            // No swipe refresh
            refreshLayout.setOnRefreshListener(null);

            // Set off line
            online = false;

            // Toggle the views
            setOfflineVisible(true);

            // Show the no internet view
            showNoInternet();
        }
    }

    private void setupAdapter() {

        // Create the adapter
        adapter = new PeopleAdapter(getActivity());

        // Set the adapter
        radarList.setAdapter(adapter);
    }

    /**
     * Load the session details from the API
     */
    protected void loadRadarDetails() {

        final SessionLiveApi api = SessionLiveApi.getInstance();

        // Start the syncing
        api.fetchRadarDetails(getSessionSerial(), new SessionLiveApi.RadarDetailsCallback() {

            // Failures are ignored; the lists keep whatever they last showed.
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(JSONArray items) {

                // We are joined
                joinedAttendees = new JoinedAttendees(items);

                // The callback may come after the fragment is gone, so loading is skipped unless
                // it is still alive.
                Util.runIfAlive(RadarLiveFragment.this, new Runnable() {

                    @Override
                    public void run() {

                        // Load the database items
                        loadAll();
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {

        // Registers before loading so join and sync events raised by these calls are received.
        super.onStart();

        // Register the event bus
        BusProvider.register(this);

        // Load the radar details
        loadRadarDetails();

        // Check if we need to join
        joinRadarIfNeeded();
    }

    @Override
    public void onStop() {

        // Un-register the event bus
        BusProvider.unregister(this);

        super.onStop();
    }

    /**
     * Join the radar if needed
     */
    private void joinRadarIfNeeded() {

        // Grab the API object
        SessionLiveApi api = SessionLiveApi.getInstance();

        // Uses the cached field, which a_ filled in through getSessionObject.
        if (sessionObject == null) {
            return;
        }

        // Are we in the radar joined?
        if (api.isJoined(sessionObject)) {
            return;
        }

        // Join the radar
        api.joinRadar(sessionObject);
    }

    /**
     * Called by the background sync task when database items are synced
     */
    @com.squareup.otto.Subscribe
    public void onAttendeeDBReady(AttendeeApi.SyncCompletedEvent event) {

        // Load the database items
        loadAll();
    }

    /**
     * Called when the current user joins
     */
    @com.squareup.otto.Subscribe
    public void onCurrentsUserJoined(SessionLiveApi.RadarJoinEvent event) {

        String sessionSerial = getSessionSerial();

        // Did we join on the current session?
        if (event.sessionSerial.equals(sessionSerial)) {

            // Reload the radar details
            loadRadarDetails();
        }
    }

    /**
     * Called when the current user leaves the radar
     */
    @com.squareup.otto.Subscribe
    public void onCurrentsUserLeft(SessionLiveApi.RadarLeaveEvent event) {

        String sessionSerial = getSessionSerial();

        // Did we leave the current session?
        if (event.sessionSerial.equals(sessionSerial)) {

            loadAll();
        }
    }

    /**
     * Called when a favorite is added or removed
     */
    @com.squareup.otto.Subscribe
    public void onFavoriteChange(FavoriteChange event) {

        loadRadarPeople();
    }
}
