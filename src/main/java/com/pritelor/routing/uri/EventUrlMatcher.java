package com.pritelor.routing.uri;

import android.net.Uri;

import b.a.x;
import b.f.b.j;
import b.j.e;
import b.n;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventUrlMatcher implements UrlMatcher {

    @Override
    public UrlMatchResult parse(URI url) {
        j.b(url, "url");
        boolean hasEvent = false;
        Uri uri = Uri.parse(url.toString());
        j.a(uri, "uri");
        if (j.a(uri.getHost(), (Object) "event")) {
            List<String> pathSegments = uri.getPathSegments();
            j.a(pathSegments, "uri.pathSegments");
            if (pathSegments.size() > 1) {
                hasEvent = true;
            }
        }
        // baseURL and appCode are always present, even when the link does not match.
        Map params = x.b(n.a("baseURL", url), n.a("appCode", url.getScheme()));
        if (hasEvent) {
            String eventCode = (String) uri.getPathSegments().get(0);
            j.a(eventCode, "eventCode");
            params.put("eventCode", eventCode);
            String asciiUrl = url.toASCIIString();
            j.a(asciiUrl, "url.toASCIIString()");
            params.put("rawPath", e.a(asciiUrl, "//event/" + eventCode, null, 2, null));
            if (url.getQuery() != null) {
                Map queryParams = new LinkedHashMap();
                for (String key : uri.getQueryParameterNames()) {
                    Object queryParameters;
                    j.a(key, "key");
                    // Keys containing '?' are skipped.
                    if (!e.a((CharSequence) key, '?', false, 2, null)) {
                        String query = url.getQuery();
                        j.a(query, "url.query");
                        // a key occurring more than once in the query is read as a list
                        if (e.b((CharSequence) query, new String[]{key + "="}, false, 0, 6, null).size() > 2) {
                            queryParameters = uri.getQueryParameters(key);
                            j.a(queryParameters, "uri.getQueryParameters(key)");
                        } else {
                            queryParameters = uri.getQueryParameter(key);
                            j.a(queryParameters, "uri.getQueryParameter(key)");
                        }
                        queryParams.put(key, queryParameters);
                    }
                }
                params.putAll(queryParams);
            }
        }
        // The parameter map is copied before being returned, so later edits to params are not
        // seen.
        return new UrlMatchResult(hasEvent, x.b(params));
    }
}
