/*
 * Read-only view of one recommendation: the recommended object's id and type, the kind of match,
 * an optional phrase and the serials that matched. DefaultRecommendation is the implementation
 * that ApiRecommendationLoader builds.
 */
package com.pritelor.library.feature.recommendation.source;

import com.pritelor.library.feature.recommendation.RecommendationObjectType;

import java.util.Collection;

public interface ApiRecommendation {
    public static final Companion COMPANION = Companion.INSTANCE;

    String getObjectId();

    RecommendationObjectType getObjectType();

    String getRecommendationType();

    String getRecommendationPhrase();

    Collection<String> getRecommendationSerials();

    public final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }

}
