/*
 * Auth token for an external sign-in provider that holds only the provider name and the user id
 * passed to its constructor.
 */
package com.pritelor.core.account;

public class ProviderToken extends AuthToken {
    private final String provider;

    public ProviderToken(String provider, String userId) {
        this.provider = provider;
        this.userId = userId;
    }

    @Override
    public String getProvider() {
        return this.provider;
    }
}
