/*
 * Lists favorite events for an attendee, using a query that FriendsDatabase builds for the item.
 * initLoader builds that query on a background thread and stores it in the loader field. It then
 * runs the inherited loader start on the main thread, where onCreateLoader wraps the stored query
 * in a QueryCursorLoader. Each FavoriteChange posted on the bus rebuilds the query and restarts
 * loading, and tapping a row starts an asynchronous load of that event.
 */
package com.selbero.azimov.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.storage.FriendsDatabase;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.navigation.FavoriteChange;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.Util;

public class FavoriteSection extends BaseSection implements LifecycleListener {

    /**
     * Written on the background thread in initLoader and read by onCreateLoader on the main
     * thread; the assignment happens before the main-thread post that starts the loader.
     */
    public SqlQuery loader;


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The serial is read back from the tapped row view through EventAdapter.
            long serial = EventAdapter.getEventSerial(v);
            Event event = new Event(serial);
            event.loadAsync();

        }
    };

    public FavoriteSection(Cursor cursor, DetailsCallbacks host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveState(Bundle data) {

    }

    @Override
    public void onRestoreState(Bundle data) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStopLoading() {

    }

    /**
     * Registration is what lets onFavoriteChange receive FavoriteChange posts; unregisterBus
     * removes it again.
     */
    @Override
    public void registerBus() {
        BusProvider.register(this);
    }

    @Override
    public void unregisterBus() {

        BusProvider.unregister(this);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {


        return new QueryCursorLoader(Controller.getContext(), loader);
    }

    @Override
    public DetailsRow.VisibilityState getVisibility() {
        // Returns the inherited visibility unchanged.
        DetailsRow.VisibilityState visibilityState = super.getVisibility();
        return visibilityState;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    protected RowAdapter createAdapter() {

        // Returns null when the section has no activity.
        FragmentActivity fromCtx = getActivity();
        if (fromCtx == null) {
            return null;
        }

        return new EventAdapter(fromCtx, null, clickListener, "");
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onFavoriteChange(final FavoriteChange event) {
        initLoader();
    }

    @Override
    protected void initLoader() {

        // build the query off the main thread, then start the loader on it
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cast assumes the item is an EventAttendee. The query is built off the main
                // thread, and the loader starts on the main thread only after it is assigned.
                loader = FriendsDatabase.getInstance().buildFavoriteEventsQuery((EventAttendee) item);

                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The qualified super call reaches the inherited initLoader rather than
                        // this override, which would start yet another thread.
                        FavoriteSection.super.initLoader();
                    }
                });


            }
        }).start();

    }


}
