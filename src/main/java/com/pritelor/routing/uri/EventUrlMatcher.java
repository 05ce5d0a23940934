/*
 * Matches event links: a URI counts as matched only when its host is "event" and it has at least
 * two path segments. baseURL and appCode are always returned. On a match it also adds the first
 * segment as eventCode, the rest of the link as rawPath, and each query parameter. The result is a
 * read-only copy wrapped in a UrlMatchResult.
 */
package com.pritelor.routing.uri;

import android.net.Uri;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.TuplesKt;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventUrlMatcher implements UrlMatcher {

    @Override
    public UrlMatchResult parse(URI url) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        boolean hasEvent = false;
        Uri uri = Uri.parse(url.toString());
        Intrinsics.checkExpressionValueIsNotNull(uri, "uri");
        if (Intrinsics.areEqual(uri.getHost(), "event")) {
            List<String> pathSegments = uri.getPathSegments();
            Intrinsics.checkExpressionValueIsNotNull(pathSegments, "uri.pathSegments");
            if (pathSegments.size() > 1) {
                hasEvent = true;
            }
        }
        Map params = MapsKt.mutableMapOf(TuplesKt.to("baseURL", url), TuplesKt.to("appCode", url.getScheme()));
        if (hasEvent) {
            String eventCode = uri.getPathSegments().get(0);
            Intrinsics.checkExpressionValueIsNotNull(eventCode, "eventCode");
            params.put("eventCode", eventCode);
            String asciiUrl = url.toASCIIString();
            Intrinsics.checkExpressionValueIsNotNull(asciiUrl, "url.toASCIIString()");
            params.put("rawPath", StringsKt.substringAfter(asciiUrl, "//event/" + eventCode, asciiUrl));
            if (url.getQuery() != null) {
                Map queryParams = new LinkedHashMap();
                for (String key : uri.getQueryParameterNames()) {
                    Object queryParameters;
                    Intrinsics.checkExpressionValueIsNotNull(key, "key");
                    // Keys that contain a question mark are skipped and never reach the result.
                    if (!StringsKt.contains(key, '?', false)) {
                        String query = url.getQuery();
                        Intrinsics.checkExpressionValueIsNotNull(query, "url.query");
                        // a key occurring more than once in the query is read as a list
                        if (StringsKt.split(query, new String[]{key + "="}, false, 0).size() > 2) {
                            // Reached when splitting the query on "key=" gives more than two
                            // pieces: "a=1&a=2" splits into "", "1&" and "2", so a maps to the
                            // list [1, 2], while "a=1" gives two pieces and a single string.
                            queryParameters = uri.getQueryParameters(key);
                            Intrinsics.checkExpressionValueIsNotNull(queryParameters, "uri.getQueryParameters(key)");
                        } else {
                            queryParameters = uri.getQueryParameter(key);
                            Intrinsics.checkExpressionValueIsNotNull(queryParameters, "uri.getQueryParameter(key)");
                        }
                        queryParams.put(key, queryParameters);
                    }
                }
                // Query keys are added last, so a parameter named baseURL, appCode, eventCode or
                // rawPath replaces the value set above.
                params.putAll(queryParams);
            }
        }
        return new UrlMatchResult(hasEvent, MapsKt.toMap(params));
    }
}
