/*
 * Inflates the deep map layout and shows a toast asking for the legacy configuration to be
 * upgraded. Its visibility is never VISIBLE, so getView passes false to ViewUtils.toVisibility for
 * the inflated view.
 */
package com.selbero.azimov.sections;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritelor.core.util.Logger;
import com.selbero.azimov.R;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.util.feedback.MessageFactory;

/**
 * Deep map section
 */

@Deprecated
public class LegacyDeepMapSection extends DetailsSection {

    /**
     * Default constructor
     *
     * @param cursor   The cursor
     * @param callback The callback
     * @param item     The item
     */
    public LegacyDeepMapSection(final Cursor cursor, final DetailsCallbacks callback,
                                final DataObject item) {
        // The base constructor reads columns 1, 2, 4 and 6 from the cursor's current row, so the
        // cursor must already be positioned on this section's row.
        super(cursor, callback, item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public VisibilityState getVisibility() {
        // This value ignores the item and the style options; getView and refresh both apply it to
        // the view.
        return VisibilityState.NOT_ATTACHED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View createView(final ViewGroup parent) {
        // log
        Logger.logDebug("DeepMapSection", "Init Deep Map Section");

        // inflate the view
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.details_deep_map, parent, false);

        // The toast appears on every createView call, which means on each getView call.
        MessageFactory.createToast().setMessage("Legacy Deep Maps is configured and needs to be upgraded").show();

        // return the view
        return view;
    }
}
