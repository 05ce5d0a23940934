/*
 * Static factory that cannot be instantiated; every getInstance call builds a new
 * UserRoleValidator instead of caching one, so callers never share a validator.
 */
package com.selbero.azimov.providers;

import com.selbero.azimov.common.BaseValidator;
import com.selbero.azimov.validation.UserRoleValidator;

/**
 * Hands out the validator that checks the event DB's access restrictions against the current
 * user (ProductBase.getConfigSource, used to build the Allowed table).
 */
public final class ConfigSourceProvider {

    private ConfigSourceProvider() {
    }

    /**
     * A validator for the user's current roles; the roles are read when it is made, so each call
     * sees the roles of that moment.
     */
    public static BaseValidator getInstance() {
        return new UserRoleValidator();
    }
}
