package com.pritelor.library.feature.match.viewmodel;

import android.text.TextUtils;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.model.EntityType;

import java.util.Collection;

/**
 * Defines a view model for a match view
 */

public interface MatchViewModel {

    /**
     * The type of Match
     */
    enum MatchType {

        /**
         * A phrase match
         */
        CELL,

        /**
         * Invalid Match Type
         */
        INVALID,

        /**
         * A tag match type
         */
        TAG,

        EMPTY,

        TILE;

        public static MatchType fromString(String str) {
            if(TextUtils.isEmpty(str)) {
                return INVALID;
            } else {
                switch (str.toLowerCase()) {
                    case "cell":
                    case "phrase":
                        return CELL;
                    case "tag":
                        return TAG;
                    case "tile":
                        return TILE;
                    case "empty":
                        return EMPTY;
                }
                return INVALID;
            }
        }
    }

    /**
     * Get the serial of the data object
     */
    String getSerial();

    /**
     * The title
     */
    String getTitle();

    /**
     * The data object
     */
    DataObject getDataObject();

    /**
     * The tags for this match
     *
     * @return list of tags
     */
    Collection<String> getTags();

    /**
     * Get the type of model
     *
     * @return data object type
     */
    EntityType getType();

    /**
     * The view match type
     */
    MatchType getViewType();

    /**
     * The label of the viewmodel
     */
    String getLabel();

    /**
     * Determine is this is a valid item
     */
    boolean isValid();

    /**
     * The number of matches this spans when added to the gallery
     */
    int getSpan();
}
