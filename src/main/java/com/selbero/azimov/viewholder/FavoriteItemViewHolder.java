/*
 * Extends the item row with a favorite control and a top-right strip. bind clears the strip, then
 * adds an optional drawable named by the item's top_right_image_resource extension. It then checks
 * the favorites database on a new thread and, if the item is a favorite, appends a heart on the
 * main thread. boundSerial holds the serial of the latest bound item, so a late database answer
 * for a recycled holder is dropped. The item must be an EventAttendee, because the background
 * check casts it.
 */
package com.selbero.azimov.viewholder;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.favorites.EventFavorites;
import com.selbero.azimov.storage.FriendsDatabase;
import com.selbero.azimov.view.FavoriteView;

public class FavoriteItemViewHolder extends ItemViewHolder {

    private final ImageView topRightImage;
    public FavoriteView favoriteView;
    /**
     * Written in bind and read only inside the runnable posted to container, so both accesses
     * happen on the main thread; the background thread only captures its own copy of the serial.
     */
    private long boundSerial;

    public FavoriteItemViewHolder(View itemView) {
        super(itemView);
        // ItemViewHolder declares container but does not assign it, so this constructor must set
        // it before topRightImage is created from its context.
        container = (LinearLayout) itemView.findViewById(R.id.ll_top_right);
        favoriteView = (FavoriteView) itemView.findViewById(R.id.favorite);
        // One ImageView is reused for the heart across binds, instead of a new one per answer.
        topRightImage = new ImageView(container.getContext());
    }

    private void updateFavoriteIcon(final DataObject item) {
        final long serial = item.getSerial();
        boundSerial = serial;
        // Each bind starts its own thread, so the database query never blocks the UI; several
        // threads may be in flight for one holder after fast scrolling.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String ignoreColumns = EventFavorites.columnNames();
                boolean isFavorite = FriendsDatabase.getInstance().
                        hasFavoriteInSerials((EventAttendee) item, ignoreColumns);

                // Non-favorites post nothing, so the strip keeps only what loadThumbnail added.
                if (isFavorite) {
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            // Compares against the serial of the item bound most recently; if the
                            // holder has since been bound to another item, the heart is not added.
                            if (serial == boundSerial) {
                                // Removing first avoids the IllegalStateException that addView
                                // throws for a view that already has a parent. It also keeps a
                                // single heart when two answers for the same serial arrive.
                                container.removeView(topRightImage);
                                topRightImage.setImageResource(R.drawable.heart_cannes);
                                container.addView(topRightImage);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private void loadThumbnail(String resourceURl) {
        // A null or empty resource key adds no view.
        if (!TextUtils.isEmpty(resourceURl)) {
            Drawable drawable = ResourceHelper.getDrawableResource(Controller.getContext(), resourceURl);
            ImageView thumbnail = new ImageView(container.getContext());
            thumbnail.setImageDrawable(drawable);
            container.addView(thumbnail);
        }
    }

    @Override
    public void bind(DataObject item, Activity activity) {
        super.bind(item, activity);
        // Clears the previous item's thumbnail and heart before rebuilding, so the new thumbnail
        // always sits before any heart.
        container.removeAllViews();
        favoriteView.bind(item, "", activity);
        loadThumbnail(item.getDataExtensionByKey("top_right_image_resource"));
        // Runs last so that boundSerial is updated only after the strip has been rebuilt for this
        // item.
        updateFavoriteIcon(item);
    }

    public void setFavorite(boolean isFavorite) {
        // Only toggles the favorite view's separator; the heart in the strip is untouched.
        favoriteView.setSeparatorVisible(isFavorite);
    }
}
