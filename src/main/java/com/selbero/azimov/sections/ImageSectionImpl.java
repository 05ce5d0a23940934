/*
 * Shows the map tile image for a venue as a tappable detail row. The URL is worked out once when
 * the section is built, the image loads whenever the view is attached, and a tap posts a
 * navigation to the zoom-image screen with that URL. Items that are not venues get no URL, and the
 * row then reports itself NOT_ATTACHED.
 */
package com.selbero.azimov.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow.VisibilityState;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.MapRegion;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ModelUtils;

public class ImageSectionImpl extends DetailsSection {

    private String imageUrl;

    public ImageSectionImpl(Cursor cursor, DetailsCallbacks callbacks, DataObject item) {
        super(cursor, callbacks, item);
        loadImageUrl();
    }

    /**
     * When toVenue gives null, imageUrl is left unset, and getVisibility reads that as having no
     * image.
     */
    public void loadImageUrl() {
        Venue venue = ModelUtils.toVenue(item);
        if(venue != null) {
            // zoom url
            imageUrl = MapRegion.getTilesUrlForVenue(venue.getSerial());
        }
    }

    @Override
    protected View createView(ViewGroup root) {
        final ImageView imageView = new ImageView(getContext());
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Because loading is tied to attachment, a view that is detached and attached
                // again starts another load.
                ImageUtils.ImageLoader.load(imageView, imageUrl).start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        // on click
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav nav = new Nav("/zoom_image");
                nav.setImageUrl(imageUrl);
                ActionDispatcher.post(nav);
            }
        });

        return imageView;
    }

    @Override
    public VisibilityState getVisibility() {
        // An empty or null URL keeps the row out of the layout altogether.
        if (TextUtils.isEmpty(imageUrl)) {
            return VisibilityState.NOT_ATTACHED;
        } else {
            return VisibilityState.VISIBLE;
        }
    }
}
