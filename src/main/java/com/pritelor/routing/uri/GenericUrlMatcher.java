package com.pritelor.routing.uri;

import android.net.Uri;

import b.a.x;
import b.f.b.j;
import b.j.e;
import b.n;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Matches only URIs without a host, such as "app:/path"; the parameters are filled in either way.
 */
public class GenericUrlMatcher implements UrlMatcher {

    @Override
    public UrlMatchResult parse(URI url) {
        j.b(url, "url");
        boolean isAMatch = url.getHost() == null;
        // rawPath here is the whole ASCII URI, with nothing stripped.
        Map params = x.b(n.a("baseURL", url), n.a("appCode", url.getScheme()), n.a("rawPath", url.toASCIIString()));
        if (url.getQuery() != null) {
            Uri uri = Uri.parse(url.toASCIIString());
            Map queryParams = new LinkedHashMap();
            j.a(uri, "uri");
            for (String key : uri.getQueryParameterNames()) {
                Object queryParameters;
                j.a(key, "key");
                // Query keys that contain '?' are left out of the parameters.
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
        return new UrlMatchResult(isAMatch, x.b(params));
    }
}
