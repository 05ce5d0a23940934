package com.pritelor.library.feature.recommendations.settings;

import com.pritelor.library.feature.recommendations.RecommendationsComponent;
import com.pritelor.library.feature.matches.MatchHeaderFactory;
import com.pritelor.library.feature.matches.Refreshable;
import com.pritelor.screen.ScreenSpec;
import com.selbero.azimov.interfaces.BackHandler;

/**
 * An interface for the recommendations module.
 */

public interface RecommendationsModule extends ScreenSpec {

    /**
     * Creates the controller for this module.
     */
    Refreshable createController(BackHandler backHandler);

    /**
     * Creates a new header factory.
     */
    MatchHeaderFactory createDataSource();

    /**
     * Returns the strings for the match screen.
     */
    MatchSemantics getStrings();

    /**
     * Returns the settings for the cells.
     */
    RecommendationCellSettings getSettings();

    /**
     * Returns the app component.
     */
    RecommendationsComponent getComponent();

}
