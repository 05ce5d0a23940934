/*
 * Implements ProfileCompat by parsing the authenticate response body as JSON and turning it into a
 * ServerToken. It then merges that single token through mergeAccounts, using the id parsed from
 * userId and StorageManager's database name.
 */
package com.pritelor.library.http;

import com.pritelor.core.account.AuthToken;
import com.pritelor.core.account.ServerToken;
import com.pritelor.core.account.UserSyncManager;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.services.ProfileCompat;
import com.selbero.azimov.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;

import okhttp3.Response;

/**
 * Stores the new server token of a successful authenticate response ({token, seconds, refresh,
 * user}) in the user's sync state, so later requests are sent with it. The response body is
 * peeked, not consumed.
 */
public class ServerTokenProfileCompat implements ProfileCompat {
    private final UserSyncManager userManager;

    public ServerTokenProfileCompat(UserSyncManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public void save(String userId, Response response) {
        try {
            // peekBody with Long.MAX_VALUE reads the whole body into memory.
            JSONObject json = new JSONObject(response.peekBody(Long.MAX_VALUE).string());
            ServerToken token = new ServerToken(json, System.currentTimeMillis());
            // userId must be a decimal long; a value such as "abc" ends in NumberFormatException,
            // and nothing is stored.
            userManager.mergeAccounts(Long.parseLong(userId), StorageManager.getDbName(),
                    Collections.<AuthToken>singletonList(token));
        } catch (IOException | JSONException | NumberFormatException e) {
            // Only these three failures are logged and swallowed, so the caller goes on without
            // the new token; any other exception still propagates.
            Logger.warn("ServerTokenProfileCompat", "The authenticate response could not be saved", e);
        }
    }
}
