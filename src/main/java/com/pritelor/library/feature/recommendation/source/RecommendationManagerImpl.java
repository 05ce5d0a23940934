/*
 * Keeps a name-to-source map and turns a source's callback-based fetch into an RxJava Maybe.
 * getRecommendations defers all work until subscription, then looks up the source, asks canFetch,
 * and bridges onSuccess and onError to the emitter. A source must be registered before
 * subscription to be found. The map is a plain HashMap with no locking.
 */
package com.pritelor.library.feature.recommendation.source;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.pritelor.library.feature.recommendation.RecommendationObjectType;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class RecommendationManagerImpl implements RecommendationManager {
    @Override
    public Maybe<List<ApiRecommendation>> getRecommendations(final String source, final List<RecommendationObjectType> categories) {
        Intrinsics.checkParameterIsNotNull(source, "source");
        // Because of defer, each subscription repeats the lookup and fetch, and a source
        // registered after this call but before subscription is still used. The 30-second timeout
        // covers the whole deferred Maybe and fails it with a TimeoutException if the source never
        // calls back.
        Maybe<List<ApiRecommendation>> maybe = Maybe.defer(new Callable() {
            public final Maybe<List<ApiRecommendation>> createMaybe() {
                return Maybe.create(new MaybeOnSubscribe() {
                    @Override
                    public final void subscribe(final MaybeEmitter emitter) {
                        Intrinsics.checkParameterIsNotNull(emitter, "emitter");
                        RecommendationSource recommendationSource = RecommendationManagerImpl.this.getSource(source);
                        // An unknown source or a canFetch refusal completes empty instead of
                        // failing, so subscribers see no value and no error.
                        if (recommendationSource != null && recommendationSource.canFetch(categories)) {
                            recommendationSource.fetchRecommendations(categories, new RecommendationSource.Callback() {
                                @Override
                                public void onError(String error) {
                                    MaybeEmitter checkedEmitter = emitter;
                                    Intrinsics.checkExpressionValueIsNotNull(checkedEmitter, "emitter");
                                    // A result that arrives after disposal, for example after the
                                    // 30-second timeout has fired, is dropped instead of being
                                    // sent to a disposed emitter.
                                    if (!checkedEmitter.isDisposed()) {
                                        emitter.onError(new RecommendationException(error));
                                    }

                                }

                                @Override
                                public void onSuccess(List<ApiRecommendation> recommendations) {
                                    MaybeEmitter checkedEmitter = emitter;
                                    Intrinsics.checkExpressionValueIsNotNull(checkedEmitter, "emitter");
                                    if (!checkedEmitter.isDisposed()) {
                                        // A null list becomes an empty list, so on success
                                        // subscribers always get a non-null value.
                                        emitter.onSuccess(recommendations != null ? recommendations : CollectionsKt.emptyList());
                                    }

                                }
                            });
                        } else {
                            emitter.onComplete();
                        }

                    }
                });
            }

            @Override
            public Object call() {
                return this.createMaybe();
            }
        }).timeout(30L, TimeUnit.SECONDS);
        Intrinsics.checkExpressionValueIsNotNull(maybe, "Maybe.defer {\n          \u2026out(30, TimeUnit.SECONDS)");
        return maybe;
    }

    @Override
    public RecommendationSource<?> getSource(String sourceType) {
        Intrinsics.checkParameterIsNotNull(sourceType, "source");
        // Returns null for a name that was never registered.
        return sources.get(sourceType);
    }

    @Override
    public void registerSource(String source, RecommendationSource<?> api) {
        Intrinsics.checkParameterIsNotNull(source, "source");
        Intrinsics.checkParameterIsNotNull(api, "api");
        // The first registration wins: a later call with the same name is ignored rather than
        // replacing the source.
        if (!sources.containsKey(source)) {
            sources.put(source, api);
        }

    }
    private final HashMap<String, RecommendationSource<?>> sources = new HashMap<>();
}
