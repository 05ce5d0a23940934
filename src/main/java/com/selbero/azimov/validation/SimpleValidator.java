package com.selbero.azimov.validation;

import android.text.TextUtils;

import com.selbero.azimov.common.BaseValidator;
import com.selbero.azimov.navigation.AccessRestriction;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.util.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Checks whether the current user has any of the "simple" permissions
 */
public class SimpleValidator extends BaseValidator {

    private final Set<String> allowedValues;

    /**
     * Permissions are copied into a set once, at construction, so later permission changes are not
     * seen by this instance.
     */
    public SimpleValidator() {
        allowedValues = new HashSet<>(SyncPrefs.getUserPermissions());
    }

    /**
     * Array form: the restriction passes if any element, read as a string, is one of the user's
     * permissions. Matching is exact and case-sensitive.
     */
    private boolean matchesArray(JSONArray array) throws JSONException {
        int itemCount = array.length();
        // empty arrays mean "no restriction"
        if (itemCount == 0) {
            return true;
        }

        // if we find anything that grants us permissions, we're good
        for (int q = 0; q < itemCount; ++q) {
            String thisRole = array.getString(q);
            if (allowedValues.contains(thisRole)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Object form: only keys whose value is the integer 1 count. For example, {"a":1,"b":0} passes
     * for a user holding "a" but not for one holding only "b".
     */
    private boolean matchesObject(JSONObject object) {
        // empty objects mean "no restriction"
        if (object.length() == 0) {
            return true;
        }

        // if we find anything that grants us permissions, we're good
        Iterator<String> strings = object.keys();
        // A non-numeric value gives 0 from optInt, so that key never grants access.
        while (strings.hasNext()) {
            String thisRole = strings.next();
            if (object.optInt(thisRole) == 1) {
                if (allowedValues.contains(thisRole)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean isValid(AccessRestriction restriction) {
        String restriction_text = restriction.getRestriction();

        // null value = permitted
        if (TextUtils.isEmpty(restriction_text)) {
            return true;
        }

        // if the value is a valid json string, it may be either a json object or list
        try {
            // nextValue may return a plain string or a number. Those fall through to the
            // comma-separated check below.
            Object json = new JSONTokener(restriction_text).nextValue();
            if (json instanceof JSONObject) {
                return matchesObject((JSONObject) json);
            } else if (json instanceof JSONArray) {
                return matchesArray((JSONArray) json);
            }
        } catch (JSONException e) {
            // A parse failure is only logged. The text is then treated as a comma-separated list.
            Logger.debug("SimpleValidator", e.toString());
        }

        // if we're here, we have a simple comma separated list of accepted values
        String[] values = restriction_text.split(",");
        for (String one : values) {
            for (String match : allowedValues) {
                if (match.equalsIgnoreCase(one.trim())) {
                    return true;
                }
            }
        }

        // This exact-match fallback is reached only when no list entry matched.
        return allowedValues.contains(restriction_text);
    }

}
