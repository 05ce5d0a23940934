/*
 * Static accessors for OAuth client credentials, the redirect URI and custom host names, each read
 * from Settings by key with no default argument. The SSO prefix is the exception: it comes from an
 * app string resource through the Controller context instead of Settings.
 */
package com.pritelor.config;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;

/**
 * Manages data related to user auth and oauth.
 */
public class AuthConfig {

    public static String instagramClientId() {
        return Settings.getString("AUTH_instagram_client_id");
    }

    public static String instagramClientSecret() {
        return Settings.getString("AUTH_instagram_client_secret");
    }

    public static String instagramRedirectUri() {
        return Settings.getString("AUTH_instagram_redirect_uri");
    }

    public static String linkedinKey() {
        return Settings.getString("AUTH_linkedin_key");
    }

    public static String linkedinSecret() {
        return Settings.getString("AUTH_linkedin_secret");
    }

    public static String ssoPrefix() {
        // Reads a compiled string resource, so unlike the other values it cannot be changed
        // through a Settings key.
        return Controller.getContext().getString(R.string.sso_prefix);
    }

    public static String customApiHost() {
        return Settings.getString("AUTH_custom_api_host");
    }

    public static String customWebHost() {
        return Settings.getString("AUTH_custom_web_host");
    }

    public static String customWebHost2() {
        return Settings.getString("AUTH_custom_web_host_2");
    }
}
