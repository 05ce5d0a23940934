/*
 * Fills an event list with two sections, each built by an EventRowsLoader task on the executor and
 * shown through its own RowAdapter. onEventReady queries two cursors, records each loader type in
 * pendingRequests and submits both tasks. populateData adds the two adapters to the merged list,
 * primary first. Results come back through onRowsLoaded or onLoadFailed, which update the shared
 * state field and the status indicator.
 */
package com.selbero.azimov.multievent;

import android.content.Context;
import android.database.Cursor;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.fragments.MultiEventPickerFragment.PickerState;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Event list with a featured events section and an all events section
 */
public class MultiEventCatalogFragment extends EventListFragment implements EventListFragment.EventRowsLoader.RowsCallback {

    private final static int LOADER_PRIMARY = 0;
    private final static int LOADER_SECONDARY = 1;

    private final static String TAG = MultiEventCatalogFragment.class.toString();
    private RowAdapter secondaryLoader;
    private RowAdapter primaryLoader;
    /**
     * Loader types still waiting for rows; the state becomes SUCCESS only once this list empties.
     */
    private List<Integer> pendingRequests = Collections.synchronizedList(new ArrayList<Integer>());

    /**
     * Created lazily so that onRowsLoaded and populateData share one adapter instance, whichever
     * of them runs first.
     */
    private RowAdapter getSecondaryAdapter(Context context) {
        if (secondaryLoader == null) {
            secondaryLoader = new RowAdapter(context, new ArrayList<>(), getRowHeight(), getColumnWidth());
        }
        return secondaryLoader;
    }

    private RowAdapter getPrimaryAdapter(Context context) {
        if (primaryLoader == null) {
            primaryLoader = new RowAdapter(context, new ArrayList<>(), getRowHeight(), getColumnWidth());
        }
        return primaryLoader;
    }

    @Override
    public void onRowsLoaded(final int loaderType, final List<Row> rows) {
        switch (loaderType) {
            case LOADER_PRIMARY:
                getPrimaryAdapter(getAppContext()).setRows(rows);
                break;
            case LOADER_SECONDARY:
                getSecondaryAdapter(getAppContext()).setRows(rows);
                break;
        }

        // indexOf turns the type into a position because remove(int) removes by position. The type
        // must have been added in onEventReady, since an index of -1 would throw.
        pendingRequests.remove(pendingRequests.indexOf(loaderType));
        // Reached only after both loaders have reported rows.
        if (pendingRequests.isEmpty()) {
            state = PickerState.SUCCESS;
        }
        updateStatusIndicator();
    }


    @Override
    public void populateData(final Context context, final MergeAdapter data) {
        super.populateData(context, data);

        // Register the row adapters with the data adapter
        primaryLoader = getPrimaryAdapter(context);
        // Added first, so the primary section appears above the secondary one in the merged list.
        data.addAdapter(primaryLoader);

        secondaryLoader = getSecondaryAdapter(context);
        data.addAdapter(secondaryLoader);
    }

    @Override
    public void onEventReady(final Context context) {
        // If the executor rejects the first task, the second is never submitted, and state stays
        // LOADING with entries still pending.
        try {
            state = PickerState.LOADING;
            final Cursor featuredEvents = CachePidTable.getInstance(context).getFeaturedEvents(context, 1);
            pendingRequests.add(LOADER_PRIMARY);
            final String allEventsHeader = LocalizedStrings.getMultiEventFeaturedHeader();
            executor.execute(new EventRowsLoader(LOADER_PRIMARY, allEventsHeader, featuredEvents, getOrientation(), handler, this, selectionListener));

            // All
            final Cursor allEvents = CachePidTable.getInstance(context).getFeaturedEvents(context, 0);
            pendingRequests.add(LOADER_SECONDARY);
            final String recentEventsHeader = LocalizedStrings.getMultiEventAllHeader();
            executor.execute(new EventRowsLoader(LOADER_SECONDARY, recentEventsHeader, allEvents, getOrientation(), handler, this, selectionListener));
        } catch (RejectedExecutionException e) {
            Logger.error(TAG, "Unable to submit tasks to executor");
        }
    }

    @Override
    public void onLoadFailed(int loaderType) {
        // The failed type stays in pendingRequests, so a later onRowsLoaded from the other loader
        // cannot empty the list, and the state remains FAILED.
        state = PickerState.FAILED;
        updateStatusIndicator();
    }
}
