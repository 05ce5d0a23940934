/*
 * Runs with a RecommendationsComponent, builds an ApiRecommendationLoader from the component's
 * config and registers it with the API registry under "eventbase". RecommendationsRepository falls
 * back to that namespace when the source is blank.
 */
package com.pritelor.library.feature.recommendations;

import kotlin.jvm.internal.Intrinsics;

import com.pritelor.core.ValueRunnable;
import com.pritelor.library.feature.recommendation.source.ApiRecommendationLoader;
import com.pritelor.library.feature.recommendation.source.RecommendationManager;

public class RecommendationsInitializer extends ValueRunnable<RecommendationsComponent> {
    @Override
    protected void execute(RecommendationsComponent component) {
        Intrinsics.checkParameterIsNotNull(component, "component");

        ApiRecommendationLoader source =
                new ApiRecommendationLoader(component.getConfig());

        RecommendationManager apiRegistry = component.getApiRegistry();
        apiRegistry.registerSource("eventbase", source);
    }
}
