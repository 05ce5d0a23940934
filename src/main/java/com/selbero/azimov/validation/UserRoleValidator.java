package com.selbero.azimov.validation;

import android.text.TextUtils;

import com.selbero.azimov.common.BaseValidator;
import com.selbero.azimov.navigation.AccessRestriction;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.util.Logger;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validator that checks whether the current user has any of the roles
 */
public class UserRoleValidator extends BaseValidator {

    /**
     * Contains the roles for the current user
     */
    private List<String> allowedRoles;

    /**
     * Build, pulls the current roles for the active user
     */
    public UserRoleValidator() {
        // The role list is read once, at construction.
        allowedRoles = SyncPrefs.getUserRoles();
    }

    /**
     * Only keys whose value is the integer 1 are checked against the user's roles. Any other
     * value, or a non-numeric one, is ignored.
     */
    private boolean matchesObject(JSONObject object) {
        // empty objects mean "no restriction"
        if (object.length() == 0) {
            return true;
        }

        // if we find anything that grants us permissions, we're good
        Iterator<String> strings = object.keys();
        while (strings.hasNext()) {
            String thisRole = strings.next();
            if (object.optInt(thisRole) == 1) {
                if (allowedRoles.contains(thisRole)) {
                    return true;
                }
            }
        }
        return false;
    }



    @Override
    protected boolean isValid(AccessRestriction restriction) {
        // A null restriction passes, as does an empty restriction string.
        if (restriction != null) {
            // null value = permitted
            String role_list = restriction.getRestriction();
            if (TextUtils.isEmpty(role_list)) {
                return true;
            }
            try {
                // The array form is tried first. If the text is not an array, parsing falls back
                // to an object, then to a comma-separated list.
                JSONArray roles = new JSONArray(role_list);
                int itemCount = roles.length();

                // empty arrays mean "no restriction"
                if (itemCount == 0) {
                    return true;
                }

                // if we find anything that grants us permissions, we're good
                for (int q = 0; q < itemCount; ++q) {
                    // getString also accepts non-string elements and returns their string form.
                    String thisRole = roles.getString(q);
                    if (allowedRoles.contains(thisRole)) {
                        return true;
                    }
                }
                return false;
            } catch (JSONException ex) {
                Logger.debug("UserRoleValidator", ex.toString());
                try {
                    JSONObject roles = new JSONObject(role_list);
                    return matchesObject(roles);
                } catch (JSONException err) {
                    Logger.debug("UserRoleValidator", err.toString());
                    // try a comma separated list
                    String[] values = role_list.split(",");
                    for (String one : values) {
                        for (String match : allowedRoles) {
                            if (match.equalsIgnoreCase(one.trim())) {
                                return true;
                            }
                        }
                    }
                    return false;
                } // json object parsing fails
            } // json array parsing fails
        } // restriction exists
        return true;
    }
}
