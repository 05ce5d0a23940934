package com.pritelor.library.feature.recommendations.settings;

import com.pritelor.library.feature.match.viewmodel.BannerHeaderViewModel;

/**
 * Provides header info for recommendations per type
 */

public interface RecommendationHeaderProvider {

    /**
     * Returns header view model for the given object type
     */
    BannerHeaderViewModel getHeader(String objectType);

    /**
     * Resolves the instructions title
     */
    String getInstructionsTitle();

}
