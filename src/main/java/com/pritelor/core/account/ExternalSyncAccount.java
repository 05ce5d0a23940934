/*
 * A concrete token whose provider id is chosen by the caller rather than fixed by the class, so
 * one type serves any external provider.
 */
package com.pritelor.core.account;

/**
 * The token of an external sign-in provider (e.g. an SSO partner) the user logged in with.
 */
public class ExternalSyncAccount extends AuthToken {

    private final String providerId;

    public ExternalSyncAccount(String providerId, String userId, String accessToken, String refreshToken,
                               long expiresAt) {
        // All fields are set here because AuthToken declares no constructor of its own.
        this.providerId = providerId;
        this.userId = userId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresAt = expiresAt;
    }

    @Override
    public String getProvider() {
        return providerId;
    }
}
