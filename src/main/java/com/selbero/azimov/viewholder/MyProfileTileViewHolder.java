/*
 * Tile in the profile grid bound from a GridItem, which supplies its minimum height, background,
 * click listener, title, title color and optional icon. The activity given at construction is
 * passed to the item to build the listener. unbind removes that listener so the tile keeps no
 * action from its previous item.
 */
package com.selbero.azimov.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.model.GridItem;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

public class MyProfileTileViewHolder extends RecyclerView.ViewHolder {
    public static final int layoutRes =  R.layout.my_profile_tile;

    private final TextView titleView;
    private final ImageView iconView;
    private  androidx.fragment.app.FragmentActivity activity;


    public MyProfileTileViewHolder(androidx.fragment.app.FragmentActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;

        titleView = (TextView)itemView.findViewById(R.id.my_profile_tile_title);
        iconView = (ImageView)itemView.findViewById(R.id.my_profile_tile_icon);
    }

    public void unbind() {
        itemView.setOnClickListener(null);
    }


    public void bind(final GridItem da) {
            // The item's height is converted to pixels by Util.toDimensionPx before it is used as
            // the minimum height.
            itemView.setMinimumHeight(Util.toDimensionPx(da.getHeight()));
            ResourceHelper.setBackground(itemView, da.getBackground());
            // The listener is rebuilt from the item on every bind, replacing the one from the
            // previous item.
            itemView.setOnClickListener(da.getClickListener(activity));
            titleView.setText(da.getTitle());
            titleView.setTextColor(da.getTitleColor());
            int imgResId = da.getIconRes();

            // A resource id of 0 means no icon, matching Android's convention that 0 is never a
            // valid resource id.
            if (imgResId != 0) {
                iconView.setVisibility(View.VISIBLE);
                // A failure here is logged and the tile keeps whatever image the view showed
                // before.
                try {
                    iconView.setImageResource(imgResId);

                } catch (Exception ex) {
                    Logger.error(this,"Weird image view error", ex);
                }
            } else {
                // Hidden here; a later item with an icon makes it visible again.
                iconView.setVisibility(View.GONE);
            }
    }

}
