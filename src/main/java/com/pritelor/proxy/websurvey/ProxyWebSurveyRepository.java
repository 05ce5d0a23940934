/*
 * Fetches web surveys from the proxy backend and exposes them as a Flowable. Each subscription
 * builds a GET request for the web-survey endpoint, sending the stored SSO id and token as
 * parameters. The JSON callback parses data.surveys into WebSurvey objects, skips entries without
 * a name or url, and emits the rest before completing. A failed request, a null reply or a parse
 * exception reaches the subscriber as an error.
 */
package com.pritelor.proxy.websurvey;

import com.pritelor.core.app.PrefsProvider;
import com.pritelor.remote.Endpoint;
import com.pritelor.remote.RequestFactory;
import com.pritelor.proxy.config.ProxyConfig;
import com.pritelor.websurveys.model.WebSurvey;
import com.pritelor.websurveys.model.WebSurveyDataSource;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.SyncPrefs;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProxyWebSurveyRepository implements WebSurveyDataSource {

    /**
     * Empty holder; it carries no state or methods.
     */
    public static final ProxyWebSurveyRepositoryCompanion companion = new ProxyWebSurveyRepositoryCompanion(null);

    /**
     * Static bridge so the anonymous callback can reach the private parser.
     */
    public static final WebSurvey parseSurveyOf(ProxyWebSurveyRepository proxyWebSurveyRepository, JSONObject json) {
        return proxyWebSurveyRepository.parseSurvey(json);
    }

    /**
     * optString yields "" for missing keys, so entries without a name or url return null and are
     * dropped. The completed flag is true only for status exactly "completed":
     * {"name":"A","status":"done","url":"u"} becomes WebSurvey("A", false, "u").
     */
    private final WebSurvey parseSurvey(JSONObject json) {
        String title = json.optString("name");
        String status = json.optString("status");
        String url = json.optString("url");
        Intrinsics.checkExpressionValueIsNotNull(title, "title");
        if (title.length() > 0) {
            Intrinsics.checkExpressionValueIsNotNull(url, "url");
            if (url.length() > 0) {
                return new WebSurvey(title, Intrinsics.areEqual(status, "completed"), url);
            }
        }
        return null;
    }

    @Override
    public Flowable<WebSurvey> getSurveys() {
        // Nothing runs until subscription, and each subscriber triggers its own network request;
        // BUFFER queues items for slow consumers.
        Flowable surveyFlowable = Flowable.create((FlowableOnSubscribe) new FlowableOnSubscribe() {
            @Override
            public final void subscribe(FlowableEmitter source) {
                Intrinsics.checkParameterIsNotNull(source, "source");
                ApiRequest request = new RequestFactory(new ProxyConfig(), new PrefsProvider())
                        .createRequest(Endpoint.WEB_SURVEYS);
                // Credentials are read from SyncPrefs at subscription time, so a later change is
                // picked up by the next subscriber. If either value is null, the getter throws
                // inside subscribe, and Flowable.create routes that to the subscriber as an error.
                Map map = MapsKt.mapOf(TuplesKt.to("sso_id", ProxyWebSurveyRepository.this.getExternalUserId()), TuplesKt.to("sso_token", ProxyWebSurveyRepository.this.getExternalToken()));
                request.get().setParams(map)
                        .setJsonObjectCallback((ApiRequest.JsonObjectWithRequestCallback) new ApiRequest.JsonObjectWithRequestCallback() {
                    @Override
                    public final void onJsonObjectReady(boolean success, ApiRequest apiRequest, JSONObject json) {
                        try {
                            // An unsuccessful call or a null body becomes an error. The onComplete
                            // below then has no effect, because the emitter has already
                            // terminated.
                            if (success && json != null) {
                                JSONObject data = json.optJSONObject("data");
                                JSONArray surveys;
                                // A reply without "data" or "surveys" is not an error: the stream
                                // simply completes with no items.
                                if (data != null) {
                                    surveys = data.optJSONArray("surveys");
                                } else {
                                    surveys = null;
                                }
                                if (surveys != null) {
                                    // Iterates the indices 0 until length, so an empty array
                                    // yields an empty list.
                                    Iterable<Integer> indices = (Iterable) RangesKt.until(0, surveys.length());
                                    // All entries are parsed before any is emitted, so a malformed
                                    // entry fails the stream before any survey is delivered.
                                    Collection parsed = (Collection) new ArrayList<>();
                                    Iterator<Integer> iterator = indices.iterator();
                                    while (iterator.hasNext()) {
                                        int index = ((IntIterator) iterator).nextInt();
                                        ProxyWebSurveyRepository repository = ProxyWebSurveyRepository.this;
                                        // getJSONObject throws when an entry is not an object;
                                        // that exception is passed to the emitter.
                                        JSONObject surveyJson = surveys.getJSONObject(index);
                                        Intrinsics.checkExpressionValueIsNotNull(surveyJson, "jsonArray.getJSONObject(it)");
                                        WebSurvey survey = ProxyWebSurveyRepository.parseSurveyOf(repository, surveyJson);
                                        if (survey != null) {
                                            parsed.add(survey);
                                        }
                                    }
                                    for (WebSurvey survey : (List<WebSurvey>) parsed) {
                                        FlowableEmitter emitter = source;
                                        Intrinsics.checkExpressionValueIsNotNull(emitter, "source");
                                        // Once the subscriber cancels, the remaining surveys are
                                        // skipped instead of being pushed.
                                        if (!emitter.isCancelled()) {
                                            source.onNext(survey);
                                        }
                                    }
                                }
                            } else {
                                source.onError(new Exception("Failed to retrieve surveys"));
                            }
                            source.onComplete();
                        } catch (Throwable thrown) {
                            // Exceptions from the JSON calls are delivered to subscribers as errors.
                            source.onError(thrown);
                        }
                    }

                    // Rethrows checked exceptions without wrapping them.
                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                }).send();
            }
        }, BackpressureStrategy.BUFFER);
        Intrinsics.checkExpressionValueIsNotNull(surveyFlowable, "Flowable.create({ source…kpressureStrategy.BUFFER)");
        return surveyFlowable;
    }

    /**
     * Throws IllegalStateException if SyncPrefs has no id, instead of returning null.
     */
    public String getExternalUserId() {
        String externalUserId = SyncPrefs.getExternalUserId();
        Intrinsics.checkExpressionValueIsNotNull(externalUserId, "SyncPrefs.getExternalUserId()");
        return externalUserId;
    }

    /**
     * Same null rule as getExternalUserId, applied to the token.
     */
    public String getExternalToken() {
        String externalToken = SyncPrefs.getExternalToken();
        Intrinsics.checkExpressionValueIsNotNull(externalToken, "SyncPrefs.getExternalToken()");
        return externalToken;
    }

    public static final class ProxyWebSurveyRepositoryCompanion {
        private ProxyWebSurveyRepositoryCompanion() {
        }

        public ProxyWebSurveyRepositoryCompanion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
