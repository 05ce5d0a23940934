/*
 * Immutable pair of a match flag and the parameter map a UrlMatcher extracted; the map reference
 * passed in is stored as is, and equality and hashing cover both fields.
 */
package com.pritelor.routing.uri;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class UrlMatchResult {
    private final boolean matched;
    private final Map<String, Object> params;

    public UrlMatchResult(boolean matched, Map<String, ? extends Object> params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        this.matched = matched;
        this.params = (Map<String, Object>) params;
    }

    public boolean getMatched() {
        return this.matched;
    }

    public Map<String, Object> getParams() {
        return this.params;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || ((obj instanceof UrlMatchResult) && getMatched() == ((UrlMatchResult) obj).getMatched() && Intrinsics.areEqual(getParams(), ((UrlMatchResult) obj).getParams()));
    }

    @Override
    public int hashCode() {
        // Maps matched to 1 or 0 before scaling: matched true with a params hash of 5 gives 1 * 31
        // + 5 = 36, and false gives 5.
        int matched = getMatched() ? 1 : 0;
        if (matched != 0) {
            matched = 1;
        }
        int hash = matched * 31;
        Object params = getParams();
        return hash + (params != null ? params.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "URLMatcherResult(matched=" + getMatched() + ", params=" + getParams() + ")";
    }
}
