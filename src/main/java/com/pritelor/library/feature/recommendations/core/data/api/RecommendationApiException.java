/*
 * Unchecked exception that carries only a message and no cause, so API code can throw it without
 * declaring it.
 */
package com.pritelor.library.feature.recommendations.core.data.api;

/**
 * A recommendations API call could not be made or failed, for example because no recommendation
 * source is registered under the requested name.
 */
public final class RecommendationApiException extends RuntimeException {
    public RecommendationApiException(String message) {
        super(message);
    }
}
