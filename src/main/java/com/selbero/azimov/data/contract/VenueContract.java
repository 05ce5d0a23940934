/*
 * Declares the key string for a venue's details display type as a constant.
 */
package com.selbero.azimov.data.contract;

import android.provider.BaseColumns;

public class VenueContract {

    public static final class DisplayTypeColumns implements BaseColumns {

        public static final Object DISPLAY_TYPE_KEY = "venue.details_display_type";
    }

}
