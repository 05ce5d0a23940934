/*
 * Lists the social login providers; each constant carries the lowercase string that toString()
 * returns, and NONE returns an empty string.
 */
package com.selbero.azimov.services;

/**
 * Social Network Types
 */
public enum SocialNetwork {
    NONE(""),
    FACEBOOK("facebook"),
    LINKEDIN("linkedin");

    private final String name;

    private SocialNetwork(final String s) {
        name = s;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
