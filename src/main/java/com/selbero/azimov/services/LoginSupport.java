/*
 * Reads the login screen's help options from event settings: each getter fetches one Settings key
 * and falls back to "" or false when the key is absent, and each has* method turns the matching
 * getter into a yes/no check the screen can use to hide an option.
 */
package com.selbero.azimov.services;

import android.text.TextUtils;

import com.selbero.azimov.Settings;

/**
 * The account help offered on the login screen, as the event settings configure it: a support
 * page, a support email address, a sign-up page and the passwordless (emailed link) login.
 */
public class LoginSupport {

    /**
     * True only for a non-empty value; a missing key yields the "" default, so the option counts
     * as absent.
     */
    public boolean hasSupportUrl() {
        return !TextUtils.isEmpty(getSupportUrl());
    }

    /** The support page, or "" when the event has none. */
    public String getSupportUrl() {
        return Settings.getString("CONFIG_login_support_url", "");
    }

    public boolean hasSupportEmail() {
        return !TextUtils.isEmpty(getSupportEmail());
    }

    /** The support email address, or "" when the event has none. */
    public String getSupportEmail() {
        return Settings.getString("CONFIG_login_support_email", "");
    }

    public boolean hasSignupUrl() {
        return !TextUtils.isEmpty(getSignupUrl());
    }

    /** The sign-up page, or "" when the event has none. */
    public String getSignupUrl() {
        return Settings.getString("CONFIG_signup_url", "");
    }

    /** Whether a login link can be emailed instead of entering a password. */
    public boolean isPasswordlessEnabled() {
        return Settings.getBoolean("CONFIG_passwordless_login_enabled", false);
    }
}
