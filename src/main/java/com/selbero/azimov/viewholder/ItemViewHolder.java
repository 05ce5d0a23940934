/*
 * Base for list rows that show a name, a subtitle and a thumbnail loaded from the item's picture
 * URL with the attendee placeholder. container is only declared here, so subclasses that use it
 * must assign it.
 */
package com.selbero.azimov.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ViewUtils;

public abstract class ItemViewHolder extends ClickableViewHolder {

    public LinearLayout container;
    public ImageView thumbnail;
    public TextView title;
    public TextView subtitle;

    public ItemViewHolder(View itemView) {
        super(itemView);
        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        title = (TextView) itemView.findViewById(R.id.title);
        subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        // Made visible once here; nothing in this class hides it again, so every row keeps space
        // for the thumbnail.
        thumbnail.setVisibility(View.VISIBLE);
    }

    private void loadThumbnail(String resourceURl) {
        ImageUtils.ImageLoader.with(thumbnail, resourceURl)
                .placeholder(ViewUtils.PlaceholderType.ATTENDEE)
                .into();
    }

    @Override
    public void bind(DataObject item, Activity activity) {
        // Stores the item first so the base click listener posts the item now shown.
        super.bind(item, activity);
        title.setText(item.getName());
        ViewUtils.setTextOrHide(subtitle, item.getSubtitle());
        // The thumbnail is reloaded on every bind, so a recycled row replaces the previous item's
        // image.
        loadThumbnail(item.getPictureUrl());
    }
}
