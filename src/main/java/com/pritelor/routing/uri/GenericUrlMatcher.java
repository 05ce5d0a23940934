package com.pritelor.routing.uri;

import android.net.Uri;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.TuplesKt;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

public class GenericUrlMatcher implements UrlMatcher {

    @Override
    public UrlMatchResult parse(URI url) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        boolean isAMatch = url.getHost() == null;
        Map params = MapsKt.mutableMapOf(TuplesKt.to("baseURL", url), TuplesKt.to("appCode", url.getScheme()), TuplesKt.to("rawPath", url.toASCIIString()));
        if (url.getQuery() != null) {
            Uri uri = Uri.parse(url.toASCIIString());
            Map queryParams = new LinkedHashMap();
            Intrinsics.checkExpressionValueIsNotNull(uri, "uri");
            for (String key : uri.getQueryParameterNames()) {
                Object queryParameters;
                Intrinsics.checkExpressionValueIsNotNull(key, "key");
                if (!StringsKt.contains(key, '?', false)) {
                    String query = url.getQuery();
                    Intrinsics.checkExpressionValueIsNotNull(query, "url.query");
                    // a key occurring more than once in the query is read as a list
                    if (StringsKt.split(query, new String[]{key + "="}, false, 0).size() > 2) {
                        // Reached when splitting the query on "key=" gives more than two pieces;
                        // for example, "a=1&a=2" gives "", "1&" and "2", so a maps to [1, 2].
                        queryParameters = uri.getQueryParameters(key);
                        Intrinsics.checkExpressionValueIsNotNull(queryParameters, "uri.getQueryParameters(key)");
                    } else {
                        queryParameters = uri.getQueryParameter(key);
                        Intrinsics.checkExpressionValueIsNotNull(queryParameters, "uri.getQueryParameter(key)");
                    }
                    queryParams.put(key, queryParameters);
                }
            }
            // Added last, so a query parameter named baseURL, appCode or rawPath overrides the
            // value set above.
            params.putAll(queryParams);
        }
        return new UrlMatchResult(isAMatch, MapsKt.toMap(params));
    }
}
