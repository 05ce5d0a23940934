/*
 * Holds one provider credential. Subclasses supply the provider and fill the protected fields.
 * Identity rests only on the concrete class, provider id and user id, so two tokens that differ
 * only in access token, refresh token or expiry are equal and hash alike.
 */
package com.pritelor.core.account;

/**
 * A credential of the signed-in user at one provider: the provider id, the user's id there and
 * the access/refresh tokens with their expiry (epoch milliseconds). Two tokens are equal when
 * they are of the same kind, provider and user.
 */
public abstract class AuthToken {

    protected String userId;
    protected String accessToken;
    protected String refreshToken;
    protected long expiresAt;

    public abstract String getProvider();

    /**
     * The provider this token belongs to; the key of the token in a sync state.
     */
    public String getProviderId() {
        // Routes through the abstract getProvider, so a subclass overrides one method and both
        // accessors stay in step.
        return getProvider();
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getToken() {
        return getAccessToken();
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Comparing getClass rather than using instanceof keeps two different subclasses with the
        // same provider and user unequal, and keeps equals symmetric.
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        AuthToken token = (AuthToken) other;
        return equal(getProviderId(), token.getProviderId()) && equal(getUserId(), token.getUserId());
    }

    @Override
    public int hashCode() {
        String provider = getProviderId();
        String user = getUserId();
        // Uses the same two fields as equals, with null counting as 0; for example, provider null
        // and user "a" gives 0 * 31 + 97 = 97.
        return (provider != null ? provider.hashCode() : 0) * 31 + (user != null ? user.hashCode() : 0);
    }

    private static boolean equal(String a, String b) {
        // Two nulls count as equal here, matching the 0 that hashCode uses for null.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(provider=" + getProviderId() + ", userId=" + getUserId() + ")";
    }
}
