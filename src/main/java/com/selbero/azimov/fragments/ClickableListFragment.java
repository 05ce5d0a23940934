package com.selbero.azimov.fragments;

import android.view.View;

import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.util.ActionDispatcher;

/**
 * A fragment containing a clickable list view
 *
 */
public abstract class ClickableListFragment extends CursorListFragment {
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long id = EventAdapter.getEventSerial(v);

            // Only positive serials open an item; views without one are ignored.
            if (id > 0) {
                // compute the actual selectedPosition in the list view
                if (getListView() != null) {
                    selectedPosition = getListView().getPositionForView(v);
                    // discount the header view
                    selectedPosition -= getListView().getHeaderViewsCount();
                }
                openItemById(id);
            }
        }
    };

    protected void openItemById(long id) {
        ActionDispatcher.post(new com.selbero.azimov.data.Event(id));
    }
}
