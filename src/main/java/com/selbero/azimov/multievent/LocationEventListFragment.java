/*
 * List page for one sort order, chosen by the ARG_SORT argument. It asks for the fine location
 * permission, keeps a location client connected while started and, once connected, queries the
 * cache table for the matching events. The cursor goes to EventRowsLoader on the shared executor,
 * and the callback swaps the rows into a single RowAdapter placed after the banner, then refreshes
 * the status indicator. A distance query made without a connected client sets a waiting state
 * instead of a failure.
 */
package com.selbero.azimov.multievent;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.permission.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

public class LocationEventListFragment extends EventListFragment
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built in connectLocation when the permission is already granted in onViewCreated.
     */
    private GoogleApiClient googleApiClient;

    private RowAdapter rowAdapter;

    private PermissionRequest permissionHelper;

    private void connectLocation() {
        googleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Created once and reused, so populateData and the loader callback work on the same adapter
     * the list shows.
     */
    private RowAdapter getOrCreateAdapter(Context context) {
        if (rowAdapter == null) {
            rowAdapter = new RowAdapter(context, new ArrayList<Row>(), getRowHeight(), getColumnWidth());
        }
        return rowAdapter;
    }

    @Override
    public void populateData(Context ctx, com.commonsware.cwac.merge.MergeAdapter eventData) {
        super.populateData(ctx, eventData);
        rowAdapter = getOrCreateAdapter(ctx);
        // Added after the banner container from super.populateData, so the rows appear below the
        // banner.
        eventData.addAdapter(rowAdapter);
    }

    @Override
    public void onConnected(
            Bundle bundle) {
        // The load starts from the connection for every sort type, not just distance.
        onEventReady(getContext());
    }

    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        permissionHelper = new PermissionRequest(Manifest.permission.ACCESS_FINE_LOCATION);
        // Without the permission, a request is made with request code 5 and the client is not
        // built here.
        if (permissionHelper.isGranted()) {
            connectLocation();
        } else {
            final String title = getString(android.R.string.ok);
            final String ok = getString(android.R.string.ok);
            permissionHelper.request(ok, this, 5);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connected only while the page is started; the client exists once the location is granted.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        // Disconnects before super.onStop shuts down the executor.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onEventReady(Context ctx) {

        final Bundle args = getArguments();
        // The sort arrives as an ordinal int and is mapped back to the enum.
        final SortTab.SortType sort = SortTab.SortType.fromOrdinal(args.getInt("ARG_SORT"));

        final Cursor cursor;
        switch (sort) {
            case DISTANCE:
                // Distance needs a connected client; otherwise the cursor stays null, the loader
                // reports a failure, and the callback turns it into LOC_WAIT.
                if (googleApiClient.isConnected()) {
                    Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                    cursor = CachePidTable.getInstance(ctx).getNearbyEvents(lastLocation);
                } else {
                    cursor = null;
                }
                break;
            case DATE:
                cursor = CachePidTable.getInstance(ctx).getCurrentEvents(ctx);
                break;
            case ALPHABETICAL:
                cursor = CachePidTable.getInstance(ctx).getEventsByTitle(ctx);
                break;
            default:
                // NONE and any other type fall back to the featured events, with 0 as the second
                // argument.
                cursor = CachePidTable.getInstance(ctx).getFeaturedEvents(ctx, 0);
                break;
        }

        // getOrientation is passed as the loader's columns value, which decides between one and
        // two cards per row.
        executor.execute(new EventRowsLoader(sort.ordinal(), cursor, getOrientation(), handler, new EventRowsLoader.RowsCallback() {
            @Override
            public void onRowsLoaded(int sort, List<Row> rows) {
                // Runs on the handler's thread; setRows swaps in the list before the status
                // indicator is refreshed.
                state = PickerState.SUCCESS;
                getOrCreateAdapter(getAppContext()).setRows(rows);
                updateStatusIndicator();
            }

            @Override
            public void onLoadFailed(int sort) {
                if (SortTab.SortType.fromOrdinal(sort) == SortTab.SortType.DISTANCE) {
                    state = PickerState.LOC_WAIT;
                } else {
                    state = PickerState.FAILED;
                }
                updateStatusIndicator();
            }
        }, selectionListener));
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }
}
