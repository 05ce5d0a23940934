/*
 * Keeps map creators in a string-keyed map that preserves insertion order and returns them as a
 * list copy; nothing in this class adds entries, so the list starts empty.
 */
package com.pritelor.screen.map;

import kotlin.collections.CollectionsKt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DefaultMapCreatorRegistry implements MapCreatorRegistry {
    private final Map<String, MapCreator> creators = new LinkedHashMap<>();

    @Override
    public List<MapCreator> getCreators() {
        return CollectionsKt.toList((Iterable) this.creators.values());
    }
}
