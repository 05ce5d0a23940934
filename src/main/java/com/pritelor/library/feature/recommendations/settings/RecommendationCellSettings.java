package com.pritelor.library.feature.recommendations.settings;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Settings for the recommendation cell.
 */

public interface RecommendationCellSettings {

    /**
     * Is the favorite shown?
     */
    boolean isFavoriteShown();

    /**
     * Returns the subtypes for which a thumbnail is shown
     */
    List<String> getThumbnailSubtypes();

    /**
     * Should the time be shown in the cell?
     */
    boolean isTimeShown();

    /**
     * Should the venue be shown in the cell?
     */
    boolean isVenueShown();

    /**
     * Should the matching phrase be shown in the cell?
     */
    boolean isPhraseShown();

    /**
     * Returns the subtypes for which the rating button is shown
     */
    List<String> getRatingButtonSubtypes();

    /**
     * Returns the drawable used for the rating button
     */
    Drawable getRatingIcon();

}
