/*
 * Abstract section that draws related objects as a vertical list of rows. createView makes the
 * container, calls the subclass hook createAdapter and builds the rows once. Later calls to
 * refreshView redraw them from whatever items holds at that moment.
 */
package com.selbero.azimov.sections;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A details section that shows a list of related objects, one row each (title and subtitle);
 * tapping a row opens that object. Subclasses load the objects into {@link #items} and call
 * {@link #refreshView()}.
 */
public abstract class ListBaseSection extends DetailsSection {

    /** The objects shown, in order. */
    protected List<? extends DataObject> items = new ArrayList<>();

    /**
     * Null until createView runs, and refreshView does nothing while it is null, so items loaded
     * earlier are drawn by the first createView.
     */
    private LinearLayout container;

    public ListBaseSection(Cursor cursor, DetailsCallbacks callbacks, DataObject item) {
        super(cursor, callbacks, item);
    }

    /** Prepares what the list needs once its view exists (e.g. starts its loader). */
    protected abstract void createAdapter();

    @Override
    protected View createView(ViewGroup parent) {
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // createAdapter runs before the first refreshView, so a subclass that fills items at once
        // sees them drawn immediately; an empty list leaves an empty container.
        createAdapter();
        refreshView();
        return container;
    }

    /** Rebuilds the rows from the items. */
    protected void refreshView() {
        if (container == null) {
            return;
        }
        // Every refresh removes all rows and rebuilds them, so rows are never duplicated: three
        // items followed by two leaves exactly two rows.
        container.removeAllViews();
        Context context = getContext();
        for (final DataObject object : items) {
            View row = ViewUtils.RowBuilder.create(context, object.getTitle())
                    .setSubtitle(object.getSubtitle())
                    .build();
            // Each listener captures its own object, so a tap opens that row's object even if
            // items is replaced later.
            row.setOnClickListener(v -> ActionDispatcher.refreshEntity(object));
            container.addView(row);
        }
    }
}
