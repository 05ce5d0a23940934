/*
 * Builds the matches API request and turns each returned JSON entry into a DefaultRecommendation.
 * createRequest sends the configured match criteria, a short_codes flag of 1 and, when object
 * types are given, a filters array of their type codes. RecommendationLoader then sends the
 * request and calls parseRecommendation once per array element.
 */
package com.pritelor.library.feature.recommendation.source;

import android.util.Log;

import com.pritelor.library.feature.recommendations.RecommendationsConfig;
import com.pritelor.library.feature.recommendation.RecommendationObjectType;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.EbApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRecommendationLoader extends RecommendationLoader {

    @Override
    public ApiRecommendation parseRecommendation(JSONObject recommendationJson) {

        ApiRecommendation recommendation = null;

        // A missing serial, type, match or match.type throws JSONException, which is logged and
        // leaves the result null, so the caller drops the entry.
        try {
            String objectId = recommendationJson.getString("serial");
            // The subtype is left null; only the type string from the JSON is kept.
            RecommendationObjectType objectCategory = new RecommendationObjectType(recommendationJson.getString("type"), null);

            JSONObject matchData = recommendationJson.getJSONObject("match");
            String type = matchData.getString("type");
            // phrase is read with optString, so a missing phrase does not fail the parse.
            String phrase = matchData.optString("phrase");
            List<String> matchingSerials = new ArrayList<>();
            JSONArray serials = matchData.optJSONArray("serials");
            // A missing serials array gives an empty list instead of an error.
            for (int i = 0; serials != null && i < serials.length(); i++) {
                matchingSerials.add(serials.optString(i));
            }

            recommendation = new DefaultRecommendation(objectId, objectCategory, type, phrase, matchingSerials);
        } catch (JSONException e) {
            Log.e(TAG, "JSON FAIL", e);
        }

        return recommendation;
    }

    @Override
    public ApiRequest createRequest(List<RecommendationObjectType> objectTypes) {
        ApiRequest request = EbApiRequest.create(ApiEndpoint.matches).get();

        Map<String, Object> params = new HashMap<>();
        params.put("criteria", new JSONArray(api.getMatchCriteria()));
        params.put("short_codes", 1);

        // Null or empty objectTypes send no filters key at all. Example: types "a" and "b" give
        // filters ["a","b"].
        if (objectTypes != null && objectTypes.size() > 0) {
            JSONArray filters = new JSONArray();
            for (RecommendationObjectType type : objectTypes) {
                filters.put(type.getType());
            }
            params.put("filters", filters);
        }

        request.setParams(params);

        return request;
    }


    public ApiRecommendationLoader(RecommendationsConfig api) {
        this.api = api;
    }

    /**
     * Supplies the match criteria, which are read again on every createRequest call.
     */
    private final RecommendationsConfig api;

    private static final String TAG = ApiRecommendationLoader.class.toString();
}
