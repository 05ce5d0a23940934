/*
 * Variant of the category list that orders events by distance from the device's last known
 * location. When the view is created it checks the fine-location permission. If granted it builds
 * a Google API client; otherwise it asks for the permission with request code 5. On denial it
 * shows an indefinite snackbar whose action asks again. The client connects in onResume and
 * disconnects in onPause, and onConnected reruns onEventReady so the list is queried again with a
 * location. A null cursor from the nearby query puts the picker into the location-wait state.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.selbero.azimov.R;
import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.filter.FilterRule;
import com.selbero.azimov.permission.PermissionRequest;
import com.selbero.azimov.util.CursorUtils;

/**
 * Shows the events of a category sorted by the distance to the current location.
 */
public class NearbyEventsFragment
		extends CategoryEventsFragment
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Built only once the permission is granted, so the lifecycle methods check it for null.
	 */
	private GoogleApiClient locationClient;

	private PermissionRequest locationPermission;
	private Snackbar permissionSnackbar;


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		locationPermission = new PermissionRequest(Manifest.permission.ACCESS_FINE_LOCATION);

		if (locationPermission.isGranted()) {
			// The client is only built here; onResume connects it.
			connectLocationClient();
			setPermissionSnackbarVisible(false);
		} else {
			markLoadFailed();
		}
	}

	private void markLoadFailed() {
		String message = getString(R.string.error_message_location_required_distance);
		// 5 is the request code that onRequestPermissionsResult matches.
		locationPermission.request(message, getActivity(), 5);
	}

	private void connectLocationClient(){
		locationClient = new GoogleApiClient.Builder( getContext() )
				.addConnectionCallbacks( this )
				.addOnConnectionFailedListener( this )
				.addApi( LocationServices.API )
				.build();
	}

	@Override
	protected boolean onForeground() {
		return true;
	}

	@Override
	public void onEventReady(Context context) {
		if (isDetached()) {
			return;
		}
		Location currentLocation = null;
		// Without a connected client the location stays null, and null is passed to the nearby
		// query.
		if( locationClient != null && locationClient.isConnected() ) {
			currentLocation = LocationServices.FusedLocationApi.getLastLocation( locationClient );
		}

		Cursor newCursor = CachePidTable.getInstance(context).getNearbyEventsByCategory(categoryId, currentLocation);

		eventsAdapter.changeCursor(newCursor);

		// A null cursor selects LOC_WAIT rather than EMPTY, and changeCursor with null leaves the
		// list empty.
		if( newCursor == null ) {
			state = MultiEventPickerFragment.PickerState.LOC_WAIT;
		} else if (newCursor.getCount() <= 0) {
			state = MultiEventPickerFragment.PickerState.EMPTY;
		} else {
			state = MultiEventPickerFragment.PickerState.SUCCESS;
		}

		updateStatusIndicator();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only a single-permission result for fine location with request code 5 is handled here.
		if (requestCode == 5 && permissions.length == 1 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) ) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// A client built here is connected at once instead of waiting for the next
				// onResume.
				connectLocationClient();
				//Location has been granted.
				locationClient.connect();
				setPermissionSnackbarVisible(false);
			} else {
				setPermissionSnackbarVisible(true);
			}
		}
	}

	/**
	 * Called when the location client is connected
	 */
	@Override
	public void onConnected(Bundle bundle) {
		// Once connected a last location can be read, so the list is queried again.
		onEventReady(getContext());
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	public void setPermissionSnackbarVisible(boolean visible) {
		if (visible) {
			// A snackbar already on screen is reused; a new one is made only when none is shown.
			if (permissionSnackbar == null || !permissionSnackbar.isShown()) {
				permissionSnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.error_message_location_required_distance, Snackbar.LENGTH_INDEFINITE).setAction(R.string.enable, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						markLoadFailed();
					}
				});
			}
			permissionSnackbar.show();
		} else if (permissionSnackbar != null) {
			permissionSnackbar.dismiss();
			// Dropping the reference makes the next show build a fresh snackbar.
			permissionSnackbar = null;
		}
	}
	@Override
	public void onResume() {
		//locationClient exists only once the location permission has been granted
		if(locationClient != null) {
			locationClient.connect();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if( locationClient != null ) {
			locationClient.disconnect();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (eventsAdapter != null) {
			CursorUtils.closeCursor(eventsAdapter.getCursor());
		}
	}

	@Subscribe
	public void onPermissionClicked(FilterRule rule) {
		// Only a NEGATIVE rule shows the snackbar; other rules leave it as it is.
		if (rule.polarity == FilterRule.Polarity.NEGATIVE) {
			setPermissionSnackbarVisible(true);
		}
	}
}
