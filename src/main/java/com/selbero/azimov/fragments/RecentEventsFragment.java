/*
 * Lists the events the user opened recently, read from the access timestamps in CachePidTable.
 * onEventReady queries that list again, closes the cursor it replaces and sets the picker state
 * from the row count. A long press on a row asks for confirmation, clears that event's access
 * timestamp and queries again. Nothing is cached from JSON here, so onEventCached does nothing.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.data.CatalogEvent;
import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.multievent.EventCursorAdapter;
import com.selbero.azimov.util.CursorUtils;

public class RecentEventsFragment extends MultiEventPickerFragment {

    protected EventCursorAdapter adapter;

    @Override
    public void populateData(final Context context, com.commonsware.cwac.merge.MergeAdapter data) {
        // The adapter has no section title and starts without a cursor, so rows appear only after
        // onEventReady.
        adapter = new EventCursorAdapter(
                context,
                R.layout.row_2lines,
                null,
                null,
                this.retryListener,
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View view) {
                        // delete dialog
                        new AlertDialog.Builder(context)
                                .setMessage(getString(R.string.multievent_picker_recent_remove_confirm))
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The tag is read when OK is pressed, not when the row was
                                        // long-pressed, and rows without an event tag are skipped.
                                        final CatalogEvent evt = (CatalogEvent) view.getTag();
                                        if (null != evt) {
                                            // delete
                                            CachePidTable.getInstance(context).clearAccessTimestamp(evt.getPid());
                                            // Reloading at once drops the event from the list and
                                            // switches the picker to EMPTY if it was the last one.
                                            RecentEventsFragment.this.onEventReady(context);
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();

                        // Returning true consumes the long press so it is not also treated as a
                        // click.
                        return true;
                    }
                });
        data.addAdapter(adapter);
    }

    @Override
    public void onEventCached(Context context, String json) {
        // skip
    }

    @Override
    public void onEventReady(Context context) {
        // fragment destroy
        if (isDetached()) {
            return;
        }

        Cursor c = CachePidTable.getInstance(context).getRecentlyAccessed();

        // close old cursor
        CursorUtils.close(adapter.swapCursor(c));

        // The state depends only on the new cursor's row count: one or more rows is SUCCESS, zero
        // is EMPTY.
        state = (c.getCount() > 0 ? PickerState.SUCCESS : PickerState.EMPTY);
        updateStatusIndicator();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (adapter != null) {
            // The cursor the adapter still holds is closed when the view goes away, since it was
            // only read for this list.
            CursorUtils.close(adapter.getCursor());
        }
    }

}
