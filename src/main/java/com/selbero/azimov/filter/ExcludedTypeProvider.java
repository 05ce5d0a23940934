/*
 * Decides once, at construction, which single display type to hide, based on the login state and
 * the configured list.
 */
package com.selbero.azimov.filter;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.services.AttendeeApi;

/**
 * The index display type that lists hide from users who are not logged in (the first of the
 * setting CONFIG_excluded_index_display_types_non_logged_in).
 */
public class ExcludedTypeProvider {

    private final String excludedType;

    public ExcludedTypeProvider() {
        // Logged-in users get no exclusion; the login state is read only here, so an instance made
        // before a login or logout keeps its earlier answer.
        String[] types = AttendeeApi.getInstance().isLoggedIn()
                ? null
                : AppConfig.getExcludedIndexDisplayTypesNonLoggedIn();
        excludedType = types != null && types.length > 0 ? types[0] : null;
    }

    /** Whether a type is excluded at all. */
    public boolean isEnabled() {
        return excludedType != null;
    }

    public String getExcludedType() {
        return excludedType;
    }
}
