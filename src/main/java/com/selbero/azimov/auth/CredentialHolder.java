/*
 * Reads the setting once, when the holder is constructed. hasValue is false for a null or empty
 * setting, and getValue returns the setting unchanged.
 */
package com.selbero.azimov.auth;

import android.text.TextUtils;

import com.selbero.azimov.Settings;

/**
 * The index display type a search is limited to by the event's credential setting
 * (CONFIG_search_credential_display_type); when set it replaces the login-based exclusions.
 */
public class CredentialHolder {

    private final String value = Settings.getString("CONFIG_search_credential_display_type");

    public boolean hasValue() {
        return !TextUtils.isEmpty(value);
    }

    public String getValue() {
        return value;
    }
}
