/*
 * Base for detail sections whose content is a vertical list of rows built from a RowAdapter.
 * createView makes the LinearLayout, asks the subclass for its adapter, fills the layout and
 * starts the loader. onLoadFinished swaps in the new cursor, updates visibility and rebuilds the
 * rows. The layout field stays null until createView runs, which is why refreshView checks it
 * before rebuilding.
 */
package com.selbero.azimov.sections;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow.VisibilityState;

public abstract class BaseSection extends DetailsSection {
    private LinearLayout layout;
    protected RowAdapter adapter;

    public BaseSection(Cursor cursor, DetailsCallbacks listener, DataObject item) {
        super(cursor, listener, item);
    }

    @Override
    protected boolean shouldAddDecorations() {
        return true;
    }

    protected abstract RowAdapter createAdapter();

    protected void refreshView() {
        if (this.layout != null) {
            fillContainer();
            // The listener is called only when a layout exists and its rows have just been
            // rebuilt, while notifyChanged runs in either case.
            listener.onItemSelected(this);
        }
        notifyChanged();
    }

    protected void fillContainer() {
        this.layout.removeAllViews();
        // Every row is created fresh with no recycled view, since all children were just removed;
        // a null adapter leaves the layout empty.
        for (int i = 0; this.adapter != null && i < this.adapter.getCount(); i++) {
            View viewToAdd = this.adapter.getView(i, null, this.layout);
            this.layout.addView(viewToAdd);
        }
    }

    protected View getEmptyView() {
        return null;
    }

    /**
     * Fill the container with views, initialize the adapter
     *
     * @param container the container to attach to
     * @return the view to respond with
     */
    @Override
    protected View createView(final ViewGroup container) {
        // Falls back to the application-level context when the activity reference has been
        // cleared.
        Context context = activityRef.get();
        if (context == null) {
            context = Controller.getContext();
        }
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.layout = new LinearLayout(context);
        this.layout.setLayoutParams(layoutParams);
        this.layout.setOrientation(LinearLayout.VERTICAL);
        this.adapter = createAdapter();
        fillContainer();
        initLoader();
        return this.layout;
    }

    @Override
    public VisibilityState getVisibility() {
        VisibilityState detailsVisibility = VisibilityState.HIDDEN;
        if (this.adapter != null) {
            // Visible when there are rows or a subclass supplies an empty view; before an adapter
            // exists the section stays hidden.
            if (this.adapter.getCount() > 0
                    || (this.getEmptyView() != null)) {
                detailsVisibility = VisibilityState.VISIBLE;
            }
        }
        return detailsVisibility;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (this.adapter != null) {
            this.adapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        if (this.adapter != null) {
            this.adapter.swapCursor(data);
            // Visibility is updated before the rows are rebuilt and the listener is notified.
            updateVisibility();
            refreshView();
        }
    }
}
