/*
 * Base for JSON-array recommendation sources. fetchRecommendations builds a request with the
 * subclass's createRequest, sends it, and on reply parses each array element with
 * parseRecommendation before handing the list to the callback. canFetch gates fetching on login
 * state, and toSingle always fails for these sources.
 */
package com.pritelor.library.feature.recommendation.source;

import io.reactivex.Completable;

import com.pritelor.library.feature.recommendation.RecommendationObjectType;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RecommendationLoader implements RecommendationSource<JSONObject> {
    private final void deliverResults(Callback callback, boolean success, ApiRequest request, JSONArray rootJson) {

        if (success) {
            // A successful reply with no array is treated as empty, so onSuccess gets an empty
            // list rather than nothing.
            if (rootJson == null) {
                rootJson = new JSONArray();
            }

            List<ApiRecommendation> recommendations = new ArrayList<>();
            int i = 0;

            for (int end = rootJson.length(); i < end; ++i) {
                JSONObject json = rootJson.optJSONObject(i);
                // Non-object elements and entries that fail to parse are dropped silently, and the
                // rest of the reply is kept.
                if (json != null) {
                    ApiRecommendation recommendation = this.parseRecommendation(json);
                    // entries whose object type is "invalid" are skipped
                    if (recommendation != null && !"invalid".equals(recommendation.getObjectType().getType())) {
                        recommendations.add(recommendation);
                    }
                }
            }

            callback.onSuccess(recommendations);
        } else {
            // Failure passes no message, so RecommendationManagerImpl builds a
            // RecommendationException with a null message.
            callback.onError(null);
        }

    }

    @Override
    public Completable toSingle(ApiRecommendation recommendation, boolean success) {
        // Returns an error Completable whatever the arguments are.
        return Completable.error(new UnsupportedRecommendationException());
    }

    @Override
    public void fetchRecommendations(List<RecommendationObjectType> objectTypes, RecommendationSource.Callback callback) {
        final RecommendationLoader loader = this;
        // The request is rebuilt on every call, so values that createRequest reads are taken fresh
        // for each fetch.
        ApiRequest request = loader.createRequest(objectTypes);
        request.setJsonArrayCallback((ApiRequest.JsonArrayWithRequestCallback) (success, completedRequest, rootJson) -> {
            loader.deliverResults(callback, success, completedRequest, rootJson);
        }).send();
    }

    @Override
    public boolean canFetch(List<RecommendationObjectType> objectTypes) {
        // Example: when logged in with types [a] and the attendee list off, this gives false; with
        // [a, b] or null it gives true; when logged out it is always false.
        AttendeeApi api = AttendeeApi.getInstance();
        // a lone "a" filter additionally needs the attendee list to be enabled
        return api.isLoggedIn() && (objectTypes == null || objectTypes.size() != 1 || !objectTypes.get(0).getType().equals("a") || api.isAttendeeListEnabled());
    }
}
