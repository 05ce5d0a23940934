/*
 * Dependency interface for the recommendations feature, built on AppComponent.
 * RecommendationsInitializer reads its config and API registry to register the default source, and
 * the other getters expose the hider, filtered provider and loader.
 */
package com.pritelor.library.feature.recommendations;

import com.pritelor.core.AppComponent;
import com.pritelor.library.feature.recommendation2.FilteredRecommendationsProvider;
import com.pritelor.library.feature.recommendation2.RecommendationHider;
import com.pritelor.library.feature.recommendation2.RecommendationLoader;
import com.pritelor.library.feature.recommendation.source.RecommendationManager;

public interface RecommendationsComponent extends AppComponent {
    RecommendationsConfig getConfig();

    RecommendationManager getApiRegistry();

    RecommendationHider getLocalStore();

    FilteredRecommendationsProvider getRecommendationsCache();

    RecommendationLoader getTrackingSource();
}
