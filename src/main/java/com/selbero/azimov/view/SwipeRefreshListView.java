/*
 * Wraps a ListView in a FrameLayout, which is the refresh layout's only child, and passes the
 * adapter, click, selection, count and empty-view calls on to that list. canChildScrollUp is
 * overridden because the layout's direct child is the frame, which never scrolls. The list
 * therefore decides whether a pull starts a refresh. An empty view that has no parent goes into
 * the same frame, so it fills the list's area while the list is hidden.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh list: a SwipeRefreshLayout around a ListView and its empty view.
 */
public class SwipeRefreshListView extends SwipeRefreshLayout {

    private final FrameLayout content;
    private final ListView listView;

    public SwipeRefreshListView(Context context) {
        this(context, null);
    }

    public SwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new FrameLayout(context);
        listView = new ListView(context);
        // The list takes the platform's list id, so lookups by android.R.id.list find it.
        listView.setId(android.R.id.list);
        content.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean canChildScrollUp() {
        // the list, not its frame, decides whether a pull starts a refresh
        return listView.canScrollList(-1);
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Turns the pull-to-refresh gesture off (true) or on (false).
     */
    public void setDisabled(boolean disabled) {
        // The flag is inverted: true disables the refresh gesture and false enables it.
        setEnabled(!disabled);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * Sets the view shown while the list is empty; a view without a parent is added beside the list.
     */
    public void setEmptyView(View emptyView) {
        // A view that already has a parent stays where it is, and null skips the add but is still
        // passed to the list.
        if (emptyView != null && emptyView.getParent() == null) {
            content.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        listView.setEmptyView(emptyView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setSelection(int position) {
        listView.setSelection(position);
    }

    public int getCount() {
        return listView.getCount();
    }
}
