package com.selbero.azimov.sections;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.DetailRow;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.interfaces.DetailsCallbacks;

/**
 * Class for creating a details row with a link that resolves to a URL
 * (a general URL or a feedback question URL).
 */
public class UrlDetailsSection extends BaseSection {

    /**
     * The key
     */
    protected String key = "";

    /**
     * Default constructor
     *
     * @param cursor   The cursor
     * @param callback The callback
     * @param item     The item data
     */
    public UrlDetailsSection(final Cursor cursor, final DetailsCallbacks callback,
                             final DataObject item) {
        // Column 3 is read only after super(...) has parsed the style options from the same cursor
        // row; the caller must leave the cursor positioned on that row.
        super(cursor, callback, item);

        // grab the link key from the cursor
        key = cursor.getString(3);
    }

    /**
     * Has no link data
     *
     * @return Returns if there is no link data
     */
    private boolean hasNoLinkData() {
        // A section with either a "url" or a "feedback_set" option builds its row from that option
        // and needs no query.
        return !(styleOptions.has("url") || styleOptions.has("feedback_set"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Loads the rows stored under this section's link key; only reached when initLoader passes
        // the hasNoLinkData check.
        return item.buildLoader(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        super.onLoadFinished(loader, cursor);
    }

    /**
     * Create the row for this section
     *
     * @return The row or null if there is no activity
     */
    protected DetailRow createItem() {
        // grab a reference to the activity
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }

        // Returns null when the activity is gone, and callers must handle that. The key is passed
        // in the table-name slot of the row.
        return new DetailRow(activity,
                null, //parent
                this.name, //title (name from the database)
                entityType, //display style
                false,//link
                "",//picture url
                this.key,//table name (the _key in model terms)
                styleOptions, //style options
                item //the item
        );
    }

    /**
     * @return the link key
     */
    public String getKey() {
        return key;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() {
        initLoader();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initLoader() {
        // Sections with a url or feedback_set option never start a loader, so refresh() is a no-op
        // for them.
        if (hasNoLinkData()) {
            super.initLoader();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected RowAdapter createAdapter() {
        DetailRow row = createItem();
        if (row == null) {
            return null;
        }
        row.setDetailsMode();

        MatrixCursor mCursor;
        // "url" wins over "feedback_set" when both are set. Either way a single synthetic row with
        // _id -1 carries the option text in the "value" column.
        if (styleOptions.has("url")) {
            mCursor = new MatrixCursor(new String[]
                    {"_id", "value", "title", "subtitle", "link",
                            "picture_url", "table_name", "serial_ref"},
                    1);
            mCursor.addRow(new Object[]{
                    -1,
                    styleOptions.optString("url", ""),
                    "",
                    "",
                    "",
                    "",
                    "",
                    item.getSerial()});
        } else if (styleOptions.has("feedback_set")) {
            mCursor = new MatrixCursor(new String[]
                    {"_id", "value", "title", "subtitle", "link",
                            "picture_url", "table_name", "serial_ref"},
                    1);
            mCursor.addRow(new Object[]{
                    -1,
                    styleOptions.optString("feedback_set", ""),
                    "",
                    "",
                    "",
                    "",
                    "",
                    item.getSerial()});
        } else {
            // With no link option the row is returned without a cursor; data arrives later through
            // the loader.
            return row;
        }
        row.swapCursor(mCursor);

        return row;
    }
}
