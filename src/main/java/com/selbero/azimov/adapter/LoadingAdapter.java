/*
 * Holds one row view given through setRow and reports one item only while visible and a row has
 * been set. hide is one-way, since nothing sets visible back. Every position is disabled, so the
 * row cannot be clicked or selected.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A one-row adapter for a "loading..." row that stays in the list until {@link #hide()} is
 * called.
 */
public class LoadingAdapter extends BaseAdapter {

    private View row;
    private boolean visible = true;

    public LoadingAdapter(Context context) {
    }

    /**
     * Sets the row view to show.
     */
    public void setRow(View row) {
        this.row = row;
        notifyDataSetChanged();
    }

    /**
     * Takes the row out of the list.
     */
    public void hide() {
        if (visible) {
            visible = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Before setRow the count is 0 even while visible, so the list never asks getView for a
        // null row.
        return visible && row != null ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return row;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored: the same single view is returned every time.
        return row;
    }
}
