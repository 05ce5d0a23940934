/*
 * Binds an EventType row: the name as title, a subtitle taken from the subtitle, role or category
 * names, an optional event-count line, an optional cropped thumbnail, a background, and the
 * favorite control. bind stores the item through super.bind first, because each helper reads it
 * back through getDetailItem, which casts it to EventType. Any other DataObject therefore fails
 * with a ClassCastException in the first helper. AppConfig flags decide which optional parts
 * appear, and the highlighted flag picks between two backgrounds for rows that are not
 * simple-display.
 */
package com.selbero.azimov.viewholder;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.FavoriteView;

public class DetailRowViewHolder extends ClickableViewHolder  {

    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView secondarySubtitleView;
    private final FavoriteView favoriteView;
    private final ImageView thumbnailView;
    private final ViewGroup contentLayout;

    /**
     * Read only by resolveBackground; when true, the row gets details_row_bg instead of the row
     * selector drawable.
     */
    private boolean highlighted;

    public DetailRowViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView)itemView.findViewById(R.id.title);
        subtitleView = (TextView)itemView.findViewById(R.id.subtitle);
        secondarySubtitleView = (TextView) itemView.findViewById(R.id.subtitle2);
        favoriteView = (FavoriteView)itemView.findViewById(R.id.favorite);
        thumbnailView = (ImageView)itemView.findViewById(R.id.thumbnail);
        contentLayout = (ViewGroup)itemView.findViewById(R.id.content_layout);
    }

    /**
     * Routes getItem through the EventType cast, so callers of this holder get the same checked
     * object the bind helpers use.
     */
    @Override
    protected DataObject getItem() {
        return getDetailItem();
    }

    protected EventType getDetailItem() {
        return (EventType)super.getItem();
    }

    @Override
    public void bind(DataObject item, Activity activity) {
        // Must run first, because every helper below reads the item back from the base class
        // rather than from the parameter.
        super.bind(item, activity);

        titleView.setText(item.getName());

        bindSubtitle();
        bindEventCount();
        bindThumbnail();
        applyBackground();
        bindFavorite(activity);
    }

    /**
     * Set the background of this view
     */
    private void applyBackground() {
        // Simple-display items always get the index highlight color, whatever highlighted says;
        // all other items go through resolveBackground.
        if (getDetailItem().isSimpleDisplay()) {
            contentLayout.setBackgroundDrawable(ThemeLookup.DrawableBuilder.create(Controller.getContext())
                    .withResId(R.color.index_row_highlight)
                .getDrawable());

        } else {
            contentLayout.setBackgroundDrawable(resolveBackground());
        }
    }

    /**
     * Resolves which type of backround a detail row has
     */
    private Drawable resolveBackground() {
        if(highlighted) {
            return ThemeLookup.getDrawableResource( Controller.getContext(),
                    R.drawable.details_row_bg);
        }
        return ThemeLookup.getDrawableResource(Controller.getContext(), R.drawable.row_bg_selector);
    }

    /**
     * Binds the thumbnail to this detail row
     */
    private void bindThumbnail() {
        EventType item = getDetailItem();

        // Visibility is set in both branches, so a recycled row never keeps the previous item's
        // thumbnail state; the placeholder follows the item's display kind.
        if(AppConfig.isShowRowThumbnail(item.getDetailsDisplayType())) {
            thumbnailView.setVisibility(View.VISIBLE);
            ImageUtils.ImageLoader.with(thumbnailView, item.getPictureUrl())
                    .placeholder(item.getDisplayKind())
                    .crop()
                    .into();
        } else {
            thumbnailView.setVisibility(View.GONE);
        }
    }

    /*
    Binds the event count to this detail row
     */
    private void bindEventCount() {
        // Starting from an empty string clears the second line when either option is off or there
        // are no events, so a recycled row never shows the old count.
        String eventCountText = "";

        if (AppConfig.isShowIndexRowSubtitle2()) {
            if (AppConfig.isIndexShowEventCount()) {
                EventType item = getDetailItem();
                int eventCount = item.countEvents();
                // Zero or negative counts leave the line empty.
                if (eventCount > 0) {
                  // x_events is a plain string, so the count is its format argument only.
                  eventCountText =  Controller.getContext().getString(R.string.x_events,eventCount);
                }
            }
        }

        // Unlike the subtitle, this view stays in the layout with empty text rather than being
        // hidden.
        secondarySubtitleView.setText(eventCountText);
    }

    /*
    Binds the subtitle, falling back to the role and then the categories
     */
    private void bindSubtitle() {
        EventType item = getDetailItem();
        // Fallback order is explicit subtitle, then role, then the category names; the result
        // stays empty if the subtitle option is off.
        String subtitle = "";
        if(AppConfig.isShowIndexRowSubtitle()) {
            //SUBTITLE  if it's defined use explicitly
            subtitle  = item.getSubtitle();
            if (TextUtils.isEmpty(subtitle)) {
                // if no subitle , fall back in turn to role
                subtitle = item.getRole();
                if (TextUtils.isEmpty(subtitle)) {
                    // Resets a null or empty role to "" so the joining loop below can append to
                    // it.
                    subtitle = "";
                    //fall back to categories
                    String categoryNames = item.getCategoryNames();
                    if (!TextUtils.isEmpty(categoryNames)) {
                        // A comma is added only once the subtitle is non-empty. Leading empty
                        // pieces are therefore dropped, and split drops trailing ones. Example:
                        // ",A,B," gives pieces "", "A", "B"; the first adds nothing, then "A",
                        // then ",B", giving "A,B".
                        for (String category : categoryNames.split(",")) {
                            if (!TextUtils.isEmpty(subtitle)) {
                                subtitle += ",";
                            }
                            subtitle += category;
                        }
                    }
                }
            }
        }

        // An empty subtitle, from any branch above, goes to setTextOrHide.
        ViewUtils.setTextOrHide(subtitleView, subtitle);
    }

    private  void bindFavorite(Activity activity) {
        // The favorite view is bound with null as its second argument, unlike
        // FavoriteItemViewHolder, which passes an empty string.
        favoriteView.bind(getDetailItem(), null, activity);
    }
}
