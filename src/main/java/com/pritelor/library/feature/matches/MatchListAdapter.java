/*
 * Adapter that turns each match group into one row view. setGroups swaps in a new group list and
 * notifies the list. getView gets a row from RowFactory, which reuses the recycled view when it is
 * a MatchRow, hands the row its group and the three listeners, and has it rebuild its item views.
 * Item ids are just positions.
 */
package com.pritelor.library.feature.matches;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;


import java.util.ArrayList;
import java.util.List;

public class MatchListAdapter extends BaseAdapter {

    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private MatchItemView.RatingClickListener ratingListener;

    private final RowFactory rowFactory;

    /**
     * Starts empty so getCount is 0 until setGroups runs; setGroups keeps the caller's list
     * reference.
     */
    private List<com.pritelor.library.feature.match.viewmodel.MatchRow> groups = new ArrayList<com.pritelor.library.feature.match.viewmodel.MatchRow>();

    public MatchListAdapter(
        View.OnLongClickListener longClickListener,
        View.OnClickListener clickListener,
        MatchItemView.RatingClickListener ratingClickListener,
        RowFactory rowFactory){

        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.ratingListener = ratingClickListener;
        this.rowFactory = rowFactory;
    }

    public com.pritelor.library.feature.match.viewmodel.MatchRow getGroup(int position) {
        return groups.get(position);
    }

    public void setGroups(List<com.pritelor.library.feature.match.viewmodel.MatchRow> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Context context = parent.getContext();
        final MatchRow row = rowFactory.obtainRow(context, view);

        // The listeners must be set before bindItems, which copies them onto each item view it
        // adds.
        row.setGroup(groups.get(position));
        row.setItemLongClick(longClickListener);
        row.setItemClick(clickListener);
        row.setOnRatingClickListener(ratingListener);
        // Params are set on every call, so a reused row always gets MATCH_PARENT width and height.
        row.setLayoutParams(
            new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        );
        row.bindItems();
        row.setTag(row.hashCode());

        return row;
    }
}
