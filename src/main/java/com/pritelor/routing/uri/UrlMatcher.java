/*
 * Contract for turning a java.net.URI into a UrlMatchResult; its Companion is an empty singleton.
 */
package com.pritelor.routing.uri;

import java.net.URI;

public interface UrlMatcher {
    public static final Companion Companion = UrlMatcher.Companion.INSTANCE;

    public static final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }

    UrlMatchResult parse(URI url);
}
