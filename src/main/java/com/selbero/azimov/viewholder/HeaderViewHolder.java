/*
 * Section header row that shows only the bound item's name and ignores taps.
 */
package com.selbero.azimov.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.view.HeaderView;

public class HeaderViewHolder extends ClickableViewHolder {
    private final TextView titleView;

    public HeaderViewHolder(HeaderView itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.detail_item_title);
    }

    @Override
    protected View.OnClickListener createClickListener() {
        // Returning null makes the base constructor clear the click listener, so a tap posts
        // nothing.
        return null;
    }

    /**
     * Because super.bind is skipped, the stored item stays null and getItem returns null for
     * header rows.
     */
    @Override
    public void bind(DataObject item, Activity activity) {
        //DO NOT CALL SUPER
        titleView.setText(item.getName());
    }
}
