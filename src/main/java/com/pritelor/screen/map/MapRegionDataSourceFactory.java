/*
 * Kotlin zero-argument function object that MapScreenModule hands to a lazy holder to build its
 * region source.
 */
package com.pritelor.screen.map;

import kotlin.jvm.internal.Lambda;

import com.pritelor.map.MapRegionRepository;

final class MapRegionDataSourceFactory extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final MapRegionDataSourceFactory INSTANCE = new MapRegionDataSourceFactory();

    MapRegionDataSourceFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        // Each call constructs a new MapRegionRepository, so caching depends entirely on the Lazy
        // that wraps this factory.
        return createRegionDataSource();
    }

    public final MapRegionRepository createRegionDataSource() {
        return new MapRegionRepository();
    }
}
