/*
 * Shows the categories attached to a details item as a vertical list of rows separated by
 * one-pixel dividers. createView builds a ShowAllLayout whose ViewCreator asks the EventListItem
 * adapter for each row, then creates the adapter and starts the loader, and onCreateLoader asks
 * the item for its category query. When the load finishes, the cursor is swapped into the adapter.
 * The section is then shown or hidden by whether the adapter has rows, and the rows are rebuilt on
 * the view's message queue. The adapter field is shared by all of these steps.
 */
package com.selbero.azimov.sections;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventListItem;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.interfaces.ViewCreator;
import com.selbero.azimov.view.ShowAllLayout;

public class CategoriesSection extends DetailsSection {

    /**
     * Built by initAdapter with no cursor; the loader's cursor is swapped in later, and its row
     * count decides both visibility and how many child rows are built.
     */
    EventListItem adapter;

    @SuppressWarnings("unused")
    public CategoriesSection(Cursor cursor, DetailsCallbacks host, DataObject item) {
        super(cursor, host, item);
    }

    /**
     * Drops any rows already built, then asks the layout for one row per adapter row, from
     * position 0 up to the count; an empty cursor adds nothing.
     */
    private void refreshChildren(ShowAllLayout view) {
        if (view.getChildCount() > 0) {
            view.removeAllViews();
        }
        view.populate(0, adapter.getCount());
    }

    private void initAdapter() {
        // For example, an item of type event uses event_category, an event_type item uses
        // event_type_category, and any other item falls back to venue_category.
        String type;

        // pick the category type that matches the item's type
        if (item.isType("event")) {
            type = "event_category";
        } else if (item.isType("event_type")) {
            type = "event_type_category";
        } else {
            type = "venue_category";
        }

        adapter = new EventListItem(context, null, type);

        adapter.setDetailsMode();
    }

    private void updateVisibilityAndChildren() {
        // Nothing happens before createView has produced the view.
        if (view != null) {

            if (getVisibility() != DetailsRow.VisibilityState.VISIBLE) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }


            // The rebuild is posted to the view rather than run inline, and notifyChanged is
            // called only after the new rows exist.
            view.post(new Runnable() {
                @Override
                public void run() {
                    refreshChildren((ShowAllLayout) view);
                    notifyChanged();
                }
            });
        }

    }


    @Override
    public View createView(ViewGroup parent) {



        ShowAllLayout layout = new ShowAllLayout(getContext());
        layout.setViewCreator(new ViewCreator() {
            @Override
            public View createDivider() {
                Context context = Controller.getContext();
                View v = new View(context);
                v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                v.setBackgroundColor(ContextCompat.getColor(context, R.color.details_divider_line));
                return v;
            }

            @Override
            public View createView(int position, ViewGroup parent) {
                View view;
                Cursor cursor = adapter.getCursor();
                // A null or closed cursor gets an empty placeholder view, so the adapter is only
                // asked for a row while its cursor is open.
                if (cursor == null || cursor.isClosed()) {
                    view = new View(Controller.getContext());
                } else {
                    view = adapter.getView(position, null, parent);
                }
                return view;
            }
        });

        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        // The adapter must exist before the loader starts, because onLoadFinished swaps the cursor
        // into it without a null check.
        initAdapter();
        initLoader();
        return layout;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return item.buildCategoryQuery(context);
    }

    @Override
    public DetailsRow.VisibilityState getVisibility() {
        // Stays hidden until a load has put at least one row into the adapter, and also before
        // createView has built the adapter.
        DetailsRow.VisibilityState vs = DetailsRow.VisibilityState.HIDDEN;
        if (adapter != null && adapter.getCount() > 0) {
            vs = DetailsRow.VisibilityState.VISIBLE;
        }
        return vs;
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // Swapping in null stops the adapter from reading the cursor the loader is resetting.
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);

        adapter.swapCursor(data);

        // now that cursor has been swapped, hide/show view appropriately
        updateVisibilityAndChildren();
    }

}
