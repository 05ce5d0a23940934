/*
 * Acts as a details row that shows nothing: it reports NOT_ATTACHED and has no loader, view,
 * title, subtitle or style options, and its remaining callbacks do nothing. It can be held
 * wherever a DetailsRow is expected, in place of a real section.
 */
package com.selbero.azimov.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.content.Loader;

import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.interfaces.DetailsRow.VisibilityState;
import com.selbero.azimov.favorite.ItemSelectionListener;

import org.json.JSONObject;

public class NullSection implements DetailsRow {

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns no loader; the load callbacks below ignore their arguments as well.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public VisibilityState getVisibility() {
        // NOT_ATTACHED marks the row as one that is never placed, unlike a hidden row.
        return VisibilityState.NOT_ATTACHED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursor) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSelectionListener(ItemSelectionListener itemSelectionListener) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(ViewGroup viewGroup) {
        // Returns null instead of a view, in line with the NOT_ATTACHED state above.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSubtitle() {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isClickable() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return "";
    }

    /**
     * @return FALSE always
     */
    @Override
    public boolean isDividerEnabled()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isExpandable() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getPosition() {
        // Returns -1 as its sort position; SectionGroup, by comparison, returns -2.
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject getStyleOptions() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {

    }
}
