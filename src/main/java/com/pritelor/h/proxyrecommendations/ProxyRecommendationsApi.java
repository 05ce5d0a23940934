/*
 * Recommendation source backed by the proxy server. canFetch decides whether a fetch is allowed,
 * and fetchRecommendations sends the GET built by createRequest with the listener from
 * createCallback. That listener parses the JSON with Gson and passes each entry through
 * parseRecommendation, which maps its object id to a local serial and drops entries of unknown
 * type. Only the first requested object type is sent, and single-item conversion through toSingle
 * is not supported.
 */
package com.pritelor.h.proxyrecommendations;

import android.util.Log;

import com.pritelor.core.app.PrefsProvider;
import com.pritelor.library.feature.recommendation.RecommendationObjectType;
import com.pritelor.library.feature.recommendation.source.DefaultRecommendation;
import com.pritelor.library.feature.recommendation.source.ApiRecommendation;
import com.pritelor.library.feature.recommendation.source.RecommendationSource;
import com.pritelor.library.feature.recommendation.source.UnsupportedRecommendationException;
import com.pritelor.remote.Endpoint;
import com.pritelor.remote.RequestFactory;
import com.pritelor.proxy.config.ProxyConfig;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.interfaces.EventCallback;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncPrefs;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public class ProxyRecommendationsApi implements RecommendationSource<ProxyRecommendationsResponse.ProxyRecommendationsData.ProxyRecommendation> {

    /**
     * Exposes the private TAG to the anonymous listener created in createCallback.
     */
    public static final Companion companion = new Companion();
    private static final String TAG = ProxyRecommendationsApi.class.getSimpleName();

    @Override
    public Completable toSingle(ApiRecommendation recommendation, boolean isAttendee) {
        // Always fails, so the library cannot resolve a single recommendation through this source.
        return Completable.error(new UnsupportedRecommendationException());
    }

    public static final class Companion {
        private Companion() {}
        public final String getTag() {
            return TAG;
        }
    }

    @Override
    public ApiRecommendation parseRecommendation(ProxyRecommendationsResponse.ProxyRecommendationsData.ProxyRecommendation proxyReco) {
        // Type and subtype from the proxy entry form the object type used both for the id lookup
        // and in the result.
        RecommendationObjectType recoObjectType = new RecommendationObjectType(proxyReco.getType(), proxyReco.getSubtype());
        String recommendationId = toRecommendationId(proxyReco.getObjectId(), recoObjectType);
        // An empty id means toRecommendationId did not recognise the type. Such entries, and those
        // typed invalid, yield null, which the listener filters out.
        if (recommendationId.length() != 0) {
            if (!(Intrinsics.areEqual("invalid", recoObjectType.getType()))) {
                return new DefaultRecommendation(recommendationId, recoObjectType, getSerialType(proxyReco.getObjectId(), recoObjectType), proxyReco.getPhrase(), null);
            }
        }
        return null;
    }

    protected EventCallback createCallback(RecommendationSource.Callback callback) {
        return new EventCallback() {
            @Override
            public final void onStringReady(boolean success, String response, boolean fromCache) {
                ProxyRecommendationsResponse proxyResponse;
                try {
                    // A malformed body is logged and treated like a missing one, so it ends in
                    // onError rather than throwing.
                    proxyResponse = new Gson().fromJson(response, ProxyRecommendationsResponse.class);
                } catch (JsonSyntaxException e) {
                    Log.d(ProxyRecommendationsApi.companion.getTag(), "Error when deserializing proxy recommendations response: " + e);
                    proxyResponse = null;
                }
                // Success needs the request flag, a body and no error_code. A body that Gson turns
                // into null also passes this test, but it finds no recommendations and drops
                // through to onError.
                if (!(!success || response == null || (proxyResponse != null ? proxyResponse.getErrorCode() : null) != null)) {
                    ProxyRecommendationsResponse.ProxyRecommendationsData data;
                    List<ProxyRecommendationsResponse.ProxyRecommendationsData.ProxyRecommendation> recommendations = null;
                    if (proxyResponse != null && (data = proxyResponse.getData()) != null) {
                        recommendations = data.getRecommendations();
                    }
                    if (recommendations != null) {
                        Iterable<ProxyRecommendationsResponse.ProxyRecommendationsData.ProxyRecommendation> proxyRecommendations = proxyResponse.getData().getRecommendations();
                        // Presizes the list to the number of entries, or to 10 if the iterable is
                        // not a collection.
                        Collection<ApiRecommendation> parsed = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(proxyRecommendations, 10));
                        for (ProxyRecommendationsResponse.ProxyRecommendationsData.ProxyRecommendation item : proxyRecommendations) {
                            parsed.add(ProxyRecommendationsApi.this.parseRecommendation(item));
                        }
                        // Unparseable recommendations come back as null and are left out
                        Collection<ApiRecommendation> destination = new ArrayList<>();
                        for (ApiRecommendation recommendation : parsed) {
                            if (recommendation != null) {
                                destination.add(recommendation);
                            }
                        }
                        List list = (List) destination;
                        callback.onSuccess(list);
                        return;
                    }
                }
                // Only server-reported errors are logged; transport failures and missing data
                // reach onError without a log line.
                if ((proxyResponse != null ? proxyResponse.getErrorCode() : null) != null) {
                    Log.d(ProxyRecommendationsApi.companion.getTag(), "Error " + proxyResponse.getErrorCode() + " returned from the proxy server: " + proxyResponse.getMsg());
                }
                // The message is the server's msg when the body parsed, otherwise null.
                callback.onError(proxyResponse != null ? proxyResponse.getMsg() : null);
            }
        };
    }

    protected String getSsoId() {
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // Logged-out users send the fixed id not_logged_in instead of a stored id, which matches
        // the logged-out fetches that canFetch can allow.
        return attendeeApi.isLoggedIn() ? SyncPrefs.getExternalUserId() : "not_logged_in";
    }

    protected String getSsoToken() {
        return SyncPrefs.getExternalToken();
    }

    protected String getSerialType(String originalSerial, RecommendationObjectType recommendationObjectType) {
        // Returns connection for every entry and ignores both arguments.
        return "connection";
    }

    /**
     * Maps the proxy key to a local numeric serial by type: a is looked up as an attendee, e as an
     * event and et as an event type, and the result is returned as a decimal string. Any other
     * type returns an empty string, which parseRecommendation treats as unparseable.
     */
    protected String toRecommendationId(String originalSerial, RecommendationObjectType recommendationObjectType) {
        long recoId;
        switch (recommendationObjectType.getType()) {
            case "a":
                recoId =  EventAttendee.getIdByKey(originalSerial);
                break;
            case "e":
                recoId = Event.serialFor(originalSerial);
                break;
            case "et":
                recoId = EventType.findSerial(originalSerial);
                break;
            default:
                return "";
        }
        return String.valueOf(recoId);
    }

    @Override
    public void fetchRecommendations(List<RecommendationObjectType> recommendationObjectTypes, RecommendationSource.Callback callback) {
        // A null list is reported through the callback instead of being passed on, because
        // createRequest reads the list.
        if (recommendationObjectTypes == null) {
            Log.d(TAG, "recommendationObjectTypes are null");
            callback.onError("recommendationObjectTypes are null");
        } else {
            createRequest(recommendationObjectTypes).setResponseListener(createCallback(callback)).send();
        }
    }

    @Override
    public boolean canFetch(List<RecommendationObjectType> list) {
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // Logged out users only get recommendations when enabled, and never attendee ones
        if (attendeeApi.isLoggedIn() || (new ProxyConfig().isRecommendationNotLoggedInProxyEnabled() && (list == null || !list.contains(new RecommendationObjectType("a", "a")))) == true) {
            // Beyond the login rule, only the first type is checked: it must be non-blank and its
            // subtype null or blank. For example, a logged-in user asking for [(e, null)] gets
            // true, while [(e, x)] or an empty list gets false.
            if (list != null && list.size() > 0) {
                if (StringsKt.isBlank(list.get(0).getType())) {
                    return false;
                }
                CharSequence subtype = list.get(0).getSubtype();
                if (subtype != null && !StringsKt.isBlank(subtype)) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public ApiRequest createRequest(List<RecommendationObjectType> recommendationObjectTypes) {
        RequestFactory factory = new RequestFactory(new ProxyConfig(), new PrefsProvider());
        HashMap parameters = new HashMap();
        parameters.put("sso_id", getSsoId());
        parameters.put("sso_token", getSsoToken());
        // Only the first object type is sent. An empty list sends just the credentials, and a null
        // subtype is sent as an empty string.
        if (recommendationObjectTypes.size() > 0) {
            parameters.put("type", recommendationObjectTypes.get(0).getType());
            String subtype = recommendationObjectTypes.get(0).getSubtype();
            parameters.put("subtype", subtype == null ? "" : subtype);
        }
        return factory.createRequest(Endpoint.RECOMMENDATIONS).get().setParams((Map) parameters);
    }
}
