/*
 * Shows the game leaderboard list under an embedded GameHeaderFragment. The overridden
 * isAnalyticsEnabled hook builds the adapter from GameApi.getLeaderboard(), which sends a
 * leaderboard request and returns the stored or cached entries at once. When new entries arrive,
 * GameApi posts a GameActionList, and onLeaderboardUpdated swaps them into the adapter. Tapping a
 * row posts an EventAttendee for that entry's serial, but only while the attendee list is
 * available. The cursor-loader callbacks do nothing.
 */
package com.selbero.azimov.game;


import com.selbero.azimov.R;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.fragments.BaseCursorListFragment;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ActionDispatcher;

import java.util.ArrayList;

public class GameLeaderboardFragment extends BaseCursorListFragment {

	private LeaderboardAdapter adapter;

	/**
	 * Read by the row click listener. It is computed in onViewCreated and computed again after
	 * each attendee sync, so taps start working once the attendee database arrives.
	 */
	private boolean leaderboardEnabled = false;

	/**
	 * Check if attendees are enabled.
	 */
	private boolean isLeaderboardEnabled() {
		// Row taps open attendees only when the attendee database is present and the attendee
		// list is enabled.
		return AttendeeApi.getInstance().isDbPresent()
				&& AttendeeApi.getInstance().isAttendeeListEnabled();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_game_leaderboard,
				container, false);
		return v;
	}

	@Override
	public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return null;
	}

	@Override
	public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {

	}

	@Override
	public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// header
		GameHeaderFragment fragment = new GameHeaderFragment();
		// The header is put into the list layout's game_header container and shows the same stats
		// as the header on other game screens.
		getChildFragmentManager().beginTransaction().replace(R.id.game_header, fragment).commit();

		leaderboardEnabled = isLeaderboardEnabled();

		// Registered after the flag is computed and unregistered in onDestroyView, so the two
		// handlers run only while the view exists.
		BusProvider.register(this);
	}

	@Override
	protected void isAnalyticsEnabled() {
		ArrayList<LeaderboardEntry> entries = GameApi.getInstance()
				.getLeaderboard();
		adapter = new LeaderboardAdapter(entries);
		setListAdapter(adapter);

		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (leaderboardEnabled) {
					// The position indexes the adapter's current items, which may have been
					// replaced by onLeaderboardUpdated.
					LeaderboardEntry detailedItem = adapter.getItems().get(position);
					EventAttendee proxy = new EventAttendee(detailedItem.getSerial());
					ActionDispatcher.post(proxy);
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		BusProvider.unregister(this);

		super.onDestroyView();
	}

	@Subscribe
	public void onAttendeeDBDownload(AttendeeApi.SyncCompletedEvent event) {
		leaderboardEnabled = isLeaderboardEnabled();
	}

	@Subscribe
	public void onLeaderboardUpdated(GameActionList update) {
		// An update that comes before the adapter exists is skipped. GameApi has already stored
		// that list in its leaderboard field, so a later getLeaderboard call returns it.
		if (adapter == null) {
			return;
		}

		adapter.setItems(update.getActions());
		adapter.notifyDataSetChanged();
	}

}
