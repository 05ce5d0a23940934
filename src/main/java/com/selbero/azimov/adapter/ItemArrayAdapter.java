/*
 * Shows a list of mixed MeetingRowSource items in which each item builds its own row view. The
 * adapter only maps item classes to view type numbers so that recycled views go back to the same
 * kind of item.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selbero.azimov.interfaces.MeetingRowSource;
import com.selbero.azimov.navigation.CursorItem;
import com.selbero.azimov.navigation.DateItem;
import com.selbero.azimov.navigation.MeetingRowFactory;

import java.util.List;

public class ItemArrayAdapter extends ArrayAdapter<MeetingRowSource> {

    public ItemArrayAdapter(Context context, int textViewResourceId, List<MeetingRowSource> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public int getItemViewType(int position) {
        // Classes are tested in this order, so an item matching several classes gets the first
        // type. DateItem gives 3, CursorItem 1, MeetingRowFactory 2, and anything else 0.
        if (getItem(position) instanceof DateItem) {
            return 3;
        } else if (getItem(position) instanceof CursorItem) {
            return 1;
        } else if (getItem(position) instanceof MeetingRowFactory) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Reports 20 types although only 0 to 3 are returned; every returned type must stay below
        // this count.
        return 20;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The item gets the recycled view to reuse; the parent is not passed on.
        return getItem(position).getView(convertView);
    }
}
