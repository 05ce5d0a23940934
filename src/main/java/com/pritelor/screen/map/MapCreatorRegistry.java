/*
 * Exposes the ordered MapCreator instances a map screen can choose from.
 */
package com.pritelor.screen.map;

import java.util.List;

public interface MapCreatorRegistry {
    List<MapCreator> getCreators();
}
