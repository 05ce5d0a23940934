/*
 * Expands a URL template by swapping {:name:} tokens for the current user's ids, profile fields,
 * auth tokens and configured hosts. buildReplacements calls replaceToken once per known token.
 * When a token's value is blank, removeQueryParam removes the whole query parameter that holds it.
 * resolveTemplate, and expandUrl through it, then runs stripTemplateTokens to erase whatever
 * tokens remain.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.net.Uri;

import com.pritelor.config.AuthConfig;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.interfaces.Preferences;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncPrefs;

import java.util.Iterator;
import java.util.Set;

/**
 * Hold templates and interpret variables
 */

public class UrlTemplate {
    private String stripTemplateTokens(String url) {
        return url.replaceAll("\\{:(\\w+[\\.\\|]?\\w*)+:\\}", "");
    }

    /**
     * Drops the first query parameter whose value is exactly the token, together with its leading
     * & or ?. Trace: "?a=1&b={:user.Id:}" gives "?a=1", and "?b={:user.Id:}&a=1" also gives
     * "?a=1". A token inside a longer value matches no parameter here and is left for
     * stripTemplateTokens.
     */
    private String removeQueryParam(String url, final String paramName) {
        Uri templateUri = Uri.parse(url);
        Set<String> paramNames = templateUri.getQueryParameterNames();
        if (null != paramNames && !paramNames.isEmpty()) {
            for (String paramKey : paramNames) {
                String paramValue = templateUri.getQueryParameter(paramKey);
                if (paramValue != null && paramValue.equals(paramName)) {
                    url = url.replace("&" + paramKey + "=" + paramName, "");
                    url = url.replace("?" + paramKey + "=" + paramName + "&", "?");
                    url = url.replace("?" + paramKey + "=" + paramName, "");
                    break;
                }
            }
        }
        return url;
    }

    /**
     * Resolve a template and strip any tokens left unresolved
     *
     * @param context
     * @param value
     * @return
     */
    /**
     * The same as resolveTemplate.
     */
    public final String expandUrl(final Context context, final String value) {
        return resolveTemplate(context, value);
    }

    /**
     * Stripping has to come after the replacements, because it erases every token still in the
     * string.
     */
    public final String resolveTemplate(final Context context, final String value) {
        String result = buildReplacements(context, value);
        result = stripTemplateTokens(result);
        return result;
    }

    /**
     * Replace a single token in a URL; a blank replacement drops the query
     * parameter holding the token
     *
     * @param url           - the url to parse replacements on
     * @param tokenToSwap   - the token to replace
     * @param replaceValue  - the replacement
     * @return
     */
    protected String replaceToken(String url, final String tokenToSwap, final String replaceValue) {
        // String.replace swaps every occurrence of the token. A null or blank value, as judged by
        // Util.isNotBlank, removes the whole parameter instead of leaving an empty "b=" behind.
        if (url.contains(tokenToSwap)) {
            if (Util.isNotBlank(replaceValue)) {
                url = url.replace(tokenToSwap, replaceValue);
            } else {
                url = removeQueryParam(url, tokenToSwap);
            }
        }
        return url;
    }


    protected String buildReplacements(Context context, final String url) {
        String userId = ProductBase.getInstance().getExternalUserId();
        long attendeeId = AttendeeApi.getInstance().getAttendeeId();
        // An attendee id of -1 maps to null, so a URL holding {:user.Id:} loses that parameter.
        String userAuthId = attendeeId == -1 ? null : Long.toString(attendeeId);
        EventAttendee attendee = AttendeeApi.getInstance().getCachedProfile();
        Preferences prefs = SyncPrefs.getExternalPrefs();
        String updated = url;

        updated = replaceToken(updated, "{:user.Id:}", userAuthId);
        updated = replaceToken(updated, "{:user.name:}", attendee == null ? null : attendee.getName());
        updated = replaceToken(updated, "{:user.picture_url:}", attendee == null ? null : attendee.getPictureUrl());

        // The username token is replaced only when the key is stored. A stored empty name removes
        // the parameter. A missing key leaves the token for stripTemplateTokens, which leaves an
        // empty "key=" in the URL.
        if(prefs.contains("Sync_username")) {
            updated = replaceToken(updated, "{:user.user_name:}", prefs.getString("Sync_username", ""));
        }

        updated = replaceToken(updated, "{:user.original_serial:}", AttendeeApi.getInstance().getProfileName());

        updated = replaceToken(updated, "{:client_auth_token:}", ProductBase.getInstance().getExternalToken());
        updated = replaceToken(updated, "{:client_auth_user_id:}", ProductBase.getInstance().getExternalUserId());

        // userId was read once at the start from the same getter that fills client_auth_user_id
        // above.
        updated = replaceToken(updated, "{:auth.custom.sso_id:}", userId);
        updated = replaceToken(updated, "{:auth.custom.access_token:}", ProductBase.getInstance().getExternalToken());
        updated = replaceToken(updated, "{:auth.custom.email:}", SyncPrefs.getExternalPrefs().getString("external_user_profile_email", null));
        updated = replaceToken(updated, "{:auth.custom.sso_token:}", SyncPrefs.getExternalPrefs().getString("external_token", null));
        updated = replaceToken(updated, "{:auth.custom.host:}", AuthConfig.customApiHost());
        updated = replaceToken(updated, "{:auth.custom.web_host:}", AuthConfig.customWebHost());
        updated = replaceToken(updated, "{:auth.custom.web_host_2:}", AuthConfig.customWebHost2());

        updated = replaceToken(updated, "{:user.Id:}", userAuthId);
        updated = replaceToken(updated, "{:user.rsvp_token:}", SyncPrefs.getUserData("rsvp_token"));

        return updated;
    }
}
