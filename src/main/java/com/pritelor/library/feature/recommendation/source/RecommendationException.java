/*
 * Unchecked error that RecommendationManagerImpl emits when a source reports a fetch failure; it
 * carries the source's message.
 */
package com.pritelor.library.feature.recommendation.source;

public final class RecommendationException extends RuntimeException {
    public RecommendationException(String detailMessage) {
        super(detailMessage);
    }
}
