/*
 * Auth token for the app's own server, built from explicit values or from a login JSON response,
 * and always reporting one fixed provider code.
 */
package com.pritelor.core.account;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerToken extends AuthToken {
    /**
     * Converts the numeric user id to its decimal string, so both constructors store userId as
     * text.
     */
    ServerToken(long userId, String accessToken, String refreshToken, long expiresAt) {
        this.userId = String.valueOf(userId);
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresAt = expiresAt;
    }

    public ServerToken(JSONObject jsonObject, long now) throws JSONException {
        this.accessToken = jsonObject.getString("token");
        // Expiry is stored as an absolute time: now plus the lifetime converted from seconds to
        // milliseconds. For example, now 1000 and seconds 3600 give 3,601,000. A missing key makes
        // getString, getInt or getJSONObject throw JSONException.
        this.expiresAt = now + TimeUnit.SECONDS.toMillis(jsonObject.getInt("seconds"));
        this.refreshToken = jsonObject.getString("refresh");
        JSONObject user = jsonObject.getJSONObject("user");
        this.userId = user.getString("id");
    }

    @Override
    public String getProvider() {
        return "eb";
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    @Override
    public String getAccessToken() {
        return this.accessToken;
    }

    @Override
    public String getRefreshToken() {
        return this.refreshToken;
    }

    @Override
    public long getExpiresAt() {
        return this.expiresAt;
    }
}
