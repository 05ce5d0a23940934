/*
 * Runs the base recommendations initializer, then registers ProxyRecommendationsApi as the source
 * under the key proxy.
 */
package com.pritelor.h.proxyrecommendations;

import com.pritelor.library.feature.recommendations.RecommendationsComponent;
import com.pritelor.library.feature.recommendations.RecommendationsInitializer;

public final class ProxyRecommendationsModule extends RecommendationsInitializer {

    @Override
    protected void execute(RecommendationsComponent component) {
        super.execute(component);
        component.getApiRegistry().registerSource("proxy", new ProxyRecommendationsApi());
    }

}
