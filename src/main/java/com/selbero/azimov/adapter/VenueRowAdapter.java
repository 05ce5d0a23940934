/*
 * Schedule rows whose layout and binding depend on showVenue. When it is off, the base layout is
 * used, the date row is hidden and the time range is written to the name view. When it is on,
 * time_and_place_row adds a venue block with its title, thumbnail and favorite, tagged with the
 * venue serial. The outer content layout gives up its click so that, when shown, only the venue
 * block is clickable. showVenue changes only through setShowVenue, which ignores true when the
 * config shows times only.
 */
package com.selbero.azimov.adapter;


import com.selbero.azimov.R;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.services.FeatureFlags.AccessLevel;
import com.selbero.azimov.util.TextViewUtils;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.ViewUtils.PlaceholderType;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewCache;

public class VenueRowAdapter extends PastEventCursorAdapter {
    /**
     * Read by getLayoutId, bindView, bindSubtitle and bindName, which must agree, since the venue
     * ids they look up exist only in time_and_place_row.
     */
    private boolean showVenue;

    public VenueRowAdapter(final FragmentActivity activity, final View.OnClickListener listener) {
        super(activity, listener);
        // Turns off the base header for every row.
        showHeader = false;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        super.bindView(view, context, cursor);

        // content layout is not clickable
        final View venueLayout = view.findViewById(R.id.content_layout);
        // Runs after super.bindView, so these settings override any listener or clickable state
        // the base bound on the content layout.
        venueLayout.setOnClickListener(null);
        venueLayout.setClickable(false);

        if (showVenue) {
            // venue content
            final View venueContentLayout = view.findViewById(R.id.venue_content_layout);
            // prepare the venue title
            final TextView venueTitleView = (TextView) view.findViewById(R.id.venue_title);
            TextViewUtils.applyStyle(venueTitleView);

            // set row background
            Drawable bg = getRowBackground(context);

            // With no row background the venue block keeps its existing background.
            if (bg != null) {
                ResourceHelper.setBackground(venueContentLayout, bg);
            }

            // bind the venue tag
            final long serial = cursor.getLong(Event.columns().indexOf("venue.serial"));
            // Stored as a boxed Long, read through Event.columns() rather than by cursor column
            // name.
            venueContentLayout.setTag(serial);

            FavoriteView favorite = (FavoriteView) view.findViewById(R.id.venue_favorite);

            // A Venue is built from the serial and loaded on each bind, then given to the favorite
            // view with the "venue" separator setting.
            Venue venue = new Venue(serial);
            venue.load();

            favorite.bindWithRefresh(venue, "", fragmentActivity, AppConfig.isEnableFavoriteSeparatorFor("venue"));

            // bind click listener
            venueContentLayout.setOnClickListener(clickListener);
            // The venue block takes the clicks the content layout gave up above.
            venueContentLayout.setClickable(true);
        }
    }

    /**
     * The third argument to formatTimeRange is the index column value passed in by the caller.
     */
    @Override
    protected void bindDate(final Event event, final String indexColumn, final ViewCache holder) {
        // bind times
        final String times = Event.formatTimeRange(event.getStart(), event.getEnd(), indexColumn);

        // cast
        final TextView nameView = (TextView) holder.getView(R.id.name);

        // set
        setText(nameView, times);
    }

    /**
     * The event subtitle is always hidden here; only the venue block may carry extra text.
     */
    @Override
    protected void bindSubtitle(final AccessLevel level, final ViewCache holder, final Context context,
                                final String eventName, final String venue, final String venuePicUrl) {
        // hide subtitle
        setVisible(holder.getView(R.id.subtitle), false);

        if (showVenue) {
            // An empty or null venue hides the entire venue block even when showVenue is true.
            if (!TextUtils.isEmpty(venue)) {
                setVisible(holder.getView(R.id.venue_content_layout), true);
                // set venue
                final TextView venueTitleView = (TextView) holder.getView(R.id.venue_title);
                setText(venueTitleView, venue);

                // load the thumbnail
                if (AppConfig.isShowVenueRowThumbnail()) {
                    // Loads only when both the config flag and a non-empty URL are present;
                    // otherwise the venue thumbnail view is left unchanged.
                    if (!TextUtils.isEmpty(venuePicUrl)) {
                        loadImage((AzimovImageView) holder.getView(R.id.venue_thumbnail), venuePicUrl, ViewUtils.getPlaceholder(
                                context, PlaceholderType.VENUE));
                    }
                }

                getRowId(venueTitleView);

            } else {
                setVisible(holder.getView(R.id.venue_content_layout), false);
            }
        }
    }

    @Override
    protected void bindName(final ViewCache holder, final String eventName) {
        // hide date
        setVisible(holder.getView(R.id.date), false);

        // With showVenue off the whole date row is hidden, not just the date view.
        if (!showVenue) {
            setVisible(holder.getView(R.id.ll_date_row), false);
        }
    }

    @Override
    protected int getLayoutId(final Cursor cursor) {
        if (showVenue) {
            return R.layout.time_and_place_row;
        } else {
            return super.getLayoutId(cursor);
        }
    }

    /**
     * @return the showVenue
     */
    public boolean isShowVenue() {
        return showVenue;
    }

    /**
     * @param showVenue the showVenue to set
     */
    public void setShowVenue(final boolean showVenue) {
        // For example, setShowVenue(true) while the time-only config is true stores false, so
        // time_and_place_row is never used.
        this.showVenue = showVenue && !AppConfig.isEventDetailsScheduleEventShowTimeOnly();
    }
}
