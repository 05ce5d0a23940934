/*
 * Shows the attendees in the player's network as a grid, queried from local attendee data by the
 * ids in an AttendeesTab. onViewCreated sets up the adapter and the empty view, then starts loader
 * 0. onCreateLoader joins the tab's ids into a comma-separated list for the query, and
 * onLoadFinished hands the resulting cursor to NetworkAttendeeAdapter. A GameTabHolder event with
 * the same tab key replaces the tab and restarts the loader, so the grid follows the updated ids.
 */
package com.selbero.azimov.game;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.R;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.fragments.AbstractScreenFragment;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ViewUtils;

public class MyNetworkFragment extends AbstractScreenFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private AttendeesTab tab;

    private NetworkAttendeeAdapter adapter;

    public static MyNetworkFragment newInstance(AttendeesTab tab) {
        MyNetworkFragment f = new MyNetworkFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_GAME_TAB_MY_NETWORK", tab);
        f.setArguments(args);

        return f;
    }

    private void loadAttendees() {
        // restartLoader drops any earlier load with id 0 and calls onCreateLoader again, so a
        // replaced tab's ids are queried.
        getLoaderManager().restartLoader(0, null, this);
    }

    private void bindEmptyView(View empty) {
        // The empty view explains the cause. With the attendee list enabled it shows the
        // empty-network icon and title. Otherwise it shows the attendee placeholder and a
        // no-permission message.
        final boolean isAttendeeListEnabled = AttendeeApi.getInstance().isAttendeeListEnabled();

        // When there are no attendees, show empty message
        // Image
        Drawable d = isAttendeeListEnabled
                ? ThemeLookup.DrawableBuilder
                    .create(getContext())
                    .withResId(R.drawable.game_my_network_empty_icon)
                    .getDrawable()
                : ViewUtils.getPlaceholder(getContext(), ViewUtils.PlaceholderType.ATTENDEE);

        ((ImageView) empty.findViewById(R.id.empty_picture))
                .setImageDrawable(d);

        // Message
        int titleText = isAttendeeListEnabled
                ? R.string.game_my_network_empty_title
                : R.string.no_permission_attendee_list;

        ((TextView) empty.findViewById(R.id.empty_title))
                .setText(titleText);

        // Subtitle
        empty.findViewById(R.id.empty_subtitle).setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_my_network, container, false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // For ids 12 and 34 this builds the string "12,34".
        String attendeeIds = TextUtils.join(",", tab.getAttendeeIds());

        return EventAttendee.queryAttendeesBySerials(getAppContext(), attendeeIds);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final GridView attendees = view.findViewById(R.id.game_my_network_attendee_grid);
        adapter = new NetworkAttendeeAdapter(this);
        attendees.setAdapter(adapter);

        View empty = view.findViewById(R.id.game_my_network_empty);
        bindEmptyView(empty);
        // The GridView shows this view whenever the adapter has no rows.
        attendees.setEmptyView(empty);

        loadAttendees();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // Detaches the loader's cursor from the adapter when the loader is reset.
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A non-empty result gets one blank row appended, and the adapter treats the last row as
        // this filler and draws it invisible. For example, 3 attendees make 4 bound rows, and
        // index 3 is hidden. The filler's columns follow the order the adapter reads by index: id,
        // first name, last name, picture URL, subtitle.
        if (data != null && data.getCount() > 0) {
            // Hack: Padding
            MatrixCursor empty = new MatrixCursor(new String[] { "_id", "first_name", "last_name", "picture_url", "subtitle" });
            empty.addRow(new Object[] { -1, "", "", "", "" });

            adapter.swapCursor(new MergeCursor(new Cursor[] { data, empty }));
        } else {
            // Empty or null results pass through without padding, so the count stays 0 and the
            // empty view appears.
            adapter.swapCursor(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tab = getArguments().getParcelable("ARG_GAME_TAB_MY_NETWORK");
    }

    @Override
    public boolean usesBus() { return true; }

    @com.squareup.otto.Subscribe
    public void onGameTabUpdated(GameTabHolder event) {
        if (getView() == null) { return; }

        // Same tab: take the updated data
        if (tab.getKey().equals(event.getTab().getKey())) {
            // A tab with the same key is expected to be an AttendeesTab.
            tab = (AttendeesTab) event.getTab();
            loadAttendees();
        }
    }
}
