/*
 * Error that RecommendationLoader.toSingle returns for every recommendation it is given.
 */
package com.pritelor.library.feature.recommendation.source;

public final class UnsupportedRecommendationException extends RuntimeException {
}
