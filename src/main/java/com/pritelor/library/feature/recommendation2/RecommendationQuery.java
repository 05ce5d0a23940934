/*
 * Declares a query's key, its object-type items and whether it is active.
 */
package com.pritelor.library.feature.recommendation2;

import java.util.List;

/**
 * Describes a recommendation query.
 */

public interface RecommendationQuery {

    String getKey();

    List<ObjectTypeDTO> getItems();

    boolean isActive();

}
