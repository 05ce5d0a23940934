/*
 * Logout query named eb_logout.v1, with its parameter map taken from the Kotlin standard library.
 */
package com.selbero.azimov.services;

import com.pritelor.query.core.Query;

import java.util.Map;

/**
 * Logout query without parameters
 */
public final class EbLogoutQuery implements Query {
    @Override
    public String getName() {
        return "eb_logout.v1";
    }

    @Override
    public Map<String, Object> getParams() {
        // Kotlin's emptyMap is read-only, so adding an entry to the returned map throws.
        return kotlin.collections.MapsKt.emptyMap();
    }
}
