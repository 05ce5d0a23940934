/*
 * Kotlin one-argument function that turns a JSON key into a pair of that key and the object's
 * optString value, so RecommendationsSettings.getPhraseMappings can build a map from the object's
 * keys.
 */
package com.pritelor.library.feature.recommendations;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Pair;
import kotlin.TuplesKt;

import org.json.JSONObject;

final class MatchMappingPairer extends Lambda implements Function1 {
    final JSONObject json;

    MatchMappingPairer(JSONObject json) {
        super(1);
        this.json = json;
    }

    public final Pair<String, String> toPair(String key) {
        return TuplesKt.to(key, json.optString(key));
    }

    @Override
    public Object invoke(Object o) {
        return toPair((String) o);
    }
}
