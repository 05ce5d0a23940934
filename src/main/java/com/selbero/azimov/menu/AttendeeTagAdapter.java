/*
 * Lists the attendees who carry one tag, using two chained cursor loaders. onStart restarts loader
 * 1232; its cursor of serials is joined into a comma-separated string and passed in the arguments
 * of loader 122, whose attendee cursor feeds the list adapter. The header shows a TagView for the
 * tag with its click listener cleared. Most lifecycle and presenter callbacks are empty or forward
 * to the matching ListHeaderController method.
 */
package com.selbero.azimov.menu;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.library.feature.matches.MatchListPresenter;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.AttendeeListAdapter;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.AttendeeTagLinks;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.interfaces.ListHeaderController;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.TagView;

public class AttendeeTagAdapter implements LoaderManager.LoaderCallbacks<Cursor>, ListHeaderController, MatchListPresenter {

    private final LoaderManager loaderManager;
    private Tag tagSource;
    private final AttendeeListAdapter adapter;
    private final Context context;
    private final Nav tagStore;
    private AttendeeTagLinks tagDao;

    public AttendeeTagAdapter(LoaderManager loaderManager, Tag tagSource, BackHandler backHandler) {
        this.context = backHandler.getAppContext();
        this.tagStore = backHandler.getNavigation();
        this.adapter = new AttendeeListAdapter(backHandler.getActivity());
        this.tagDao = new AttendeeTagLinks();
        this.tagSource = tagSource;
        this.loaderManager = loaderManager;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void bindBottomBar(BottomBarView bottomBarView) {

    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onRestore(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveState(Bundle args) {

    }

    @Override
    public View getHeaderView() {
        // No ready-made header view; the header is built into a supplied container by
        // populateHeader instead.
        return null;
    }

    @Override
    public void populateHeader(ViewGroup headerView) {
        // Ten is converted to pixels and applied to all four sides of the header container.
        int padding = Util.toDimensionPx(10);
        headerView.setPadding(padding, padding, padding, padding);
        LayoutInflater inflater = LayoutInflater.from(context);

        // With attachToRoot true, inflate returns headerView itself, so the lookup below searches
        // the whole header.
        View v = inflater.inflate(R.layout.header_tag_list, headerView, true);
        ViewGroup holder = (ViewGroup) v.findViewById(R.id.layout_tag_holder);
        TagView tagView = new TagView(tagSource, this.tagStore, null);
        // Clears any click listener the TagView set, so tapping the header tag does nothing.
        tagView.setOnClickListener(null);
        holder.addView(tagView);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // 1232 loads the serials tagged with the tag, 122 the attendees for those serials
        switch (id) {
            case 122: {
                // Loader 122 must be started with arguments holding this key, as bindSerials does;
                // null args would throw here.
                String serial = args.getString("extra_serials");
                return EventAttendee.queryAttendeesBySerials(context, serial);
            }
            case 1232: {
                return this.tagDao.queryAttendeesByTag(tagSource);
            }
            default:
                // Unknown ids get no loader.
                return null;
        }

    }

    @Override
    public void onStart() {
        // restartLoader rather than initLoader, so every start runs the tag query again and
        // discards earlier results.
        loaderManager.restartLoader(1232, null, this);
    }

    protected void bindSerials(final Cursor result) {
        // Joins column 0 of each row with commas, e.g. rows "17" and "42" give "17,42"; an empty
        // cursor gives "" and still restarts loader 122.
        String serials = "";
        while (result.moveToNext()) {
            if (serials.length() != 0) {
                serials += ",";
            }
            serials = serials + result.getString(0);
        }
        Bundle args = new Bundle();
        args.putString("extra_serials", serials);
        // Restarting replaces any attendee query still running for an earlier serial list.
        loaderManager.restartLoader(122, args, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 122: {
                if (adapter != null) {
                    // The attendee cursor becomes the adapter's data, which refreshes the list.
                    adapter.changeCursor(data);
                }
                break;
            }
            case 1232:
                bindSerials(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 122: {
                if (adapter != null) {
                    // Drops the adapter's cursor while loader 122 resets; loader 1232 needs
                    // nothing here, because its cursor is read only in bindSerials.
                    adapter.changeCursor(null);
                }
                break;
            }
            default:
                break;
        }
    }

    // ---- MatchListPresenter: the tag-match list screen drives this presenter ----

    /** The list has no empty view of its own. */
    @Override
    public View getEmptyView() {
        return null;
    }

    @Override
    public void bindHeader(ViewGroup container) {
        // Presenter calls are forwarded to the ListHeaderController methods, so both interfaces
        // share one implementation.
        populateHeader(container);
    }

    @Override
    public void setBottomBar(BottomBarView bottomBarView) {
        bindBottomBar(bottomBarView);
    }

    /** Rows are not selectable here, so there is no selection to clear. */
    @Override
    public void clearSelection() {
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        onSaveState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        onRestore(savedInstanceState);
    }

    @Override
    public void onStop() {
    }
}
