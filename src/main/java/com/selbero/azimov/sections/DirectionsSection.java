/*
 * Shows one tappable row that opens map directions to the item's venue, titled with the localized
 * directions action and subtitled with the venue's full address. The constructor resolves the
 * venue once and caches the title and subtitle, and createView builds the row from these cached
 * values. getVisibility shows the row only when the venue has a valid location.
 */
package com.selbero.azimov.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.util.ModelUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;

public class DirectionsSection extends DetailsSection {

    /**
     * Null when ModelUtils cannot map the item to a venue; the subtitle then stays empty and
     * getVisibility returns HIDDEN.
     */
    private Venue directionsSection = null;
    private String title = "";
    private String subtitle = "";

    @SuppressWarnings("unused")
    public DirectionsSection(Cursor cursor, DetailsCallbacks host, DataObject item) {
        super(cursor, host, item);

        directionsSection = ModelUtils.toVenue(item);
        title = LocalizedStrings.getVenueDirectionsAction();

        if (directionsSection != null) {
            subtitle = directionsSection.getFullAddress();
        }
    }


    @Override
    protected View createView(ViewGroup parent) {

        ViewUtils.RowBuilder builder = ViewUtils.RowBuilder.create(getContext(), title)
                .setIconResource(R.drawable.ic_menu_directions)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the venue's coordinates together with the cached address text.
                        Util.openMapDirections(context, directionsSection.getLatLng(), subtitle);
                    }
                });


        builder.setTitleColor(ThemeLookup.getColorResource(Controller.getContext(), R.color.details_row_title_textColor));

        // An empty address leaves the row with a title only and no subtitle color.
        if (!TextUtils.isEmpty(subtitle)) {
            builder.setSubtitle(subtitle);
            builder.setSubtitleColor(ThemeLookup.getColorResource(Controller.getContext(), R.color.details_row_subtitle_textColor));
        }


        return builder.build();
    }

    @Override
    public DetailsRow.VisibilityState getVisibility() {
        if (directionsSection != null && directionsSection.hasValidLocation()) {
            return DetailsRow.VisibilityState.VISIBLE;
        }
        return DetailsRow.VisibilityState.HIDDEN;
    }

}
