/*
 * Screen spec for the map screen that also exposes a creator registry and a region source.
 */
package com.pritelor.screen.map;

import com.pritelor.map.MapRegionSource;
import com.pritelor.screen.ScreenSpec;

public interface MapScreen extends ScreenSpec {
    MapCreatorRegistry getCreatorRegistry();

    MapRegionSource getRegionDataSource();
}
