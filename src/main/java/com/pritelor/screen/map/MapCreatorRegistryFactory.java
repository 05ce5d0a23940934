/*
 * Kotlin zero-argument function object used as the lazy initializer for the map screen's creator
 * registry; each invoke builds a new, empty DefaultMapCreatorRegistry.
 */
package com.pritelor.screen.map;

import kotlin.jvm.internal.Lambda;

final class MapCreatorRegistryFactory extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final MapCreatorRegistryFactory INSTANCE = new MapCreatorRegistryFactory();

    MapCreatorRegistryFactory() {
        // Arity 0 matches Function0, so the lazy holder calls invoke with no arguments.
        super(0);
    }

    @Override
    public Object invoke() {
        return createRegistry();
    }

    public final DefaultMapCreatorRegistry createRegistry() {
        return new DefaultMapCreatorRegistry();
    }
}
