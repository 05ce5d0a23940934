/*
 * Turns a subclass's pass or fail decision on an access restriction into one of three visibility
 * states, so callers get enabled, disabled or invisible from a single validate call.
 */
package com.selbero.azimov.common;

import com.selbero.azimov.access.Visibility;
import com.selbero.azimov.navigation.AccessRestriction;

/**
 * Base of the access restriction validators: a subclass says whether the current user passes a
 * restriction, and this turns the answer into the access the row gets. A row the user may not
 * reach is disabled when the restriction's effect says "disable(d)", else hidden.
 */
public abstract class BaseValidator {

    /**
     * @return true when the current user passes the restriction
     */
    protected abstract boolean isValid(AccessRestriction restriction);

    public Visibility validate(AccessRestriction restriction) {
        if (isValid(restriction)) {
            return Visibility.enabled;
        }
        // The effect is only read on failure. It is trimmed and lower-cased before the prefix
        // test, so " Disabled" gives disabled, while null, blank or "hide" give invisible.
        String effect = restriction.getEffect();
        if (effect != null && effect.trim().toLowerCase().startsWith("disable")) {
            return Visibility.disabled;
        }
        return Visibility.invisible;
    }
}
