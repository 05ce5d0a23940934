package com.pritelor.library.feature.recommendation.source;

import a.a.m_2;
import a.a.n_2;
import a.a.p;

import b.a.h;
import b.f.b.j;

import com.pritelor.library.feature.recommendation.RecommendationObjectType;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Holds sources by name and wraps a callback-style fetch in a Maybe with a 30-second timeout.
 */
public final class RecommendationManagerImpl implements RecommendationManager {
    @Override
    public m_2<List<ApiRecommendation>> getRecommendations(final String source, final List<RecommendationObjectType> categories) {
        j.b(source, "source");
        // Deferred, so the source lookup and request run once per subscription, not when this
        // method is called.
        m_2<List<ApiRecommendation>> maybe = m_2.a(new Callable() {
            public final m_2<List<ApiRecommendation>> createMaybe() {
                return m_2.a(new p() {
                    @Override
                    public final void subscribe(final n_2 emitter) {
                        j.b(emitter, "emitter");
                        RecommendationSource recommendationSource = RecommendationManagerImpl.this.getSource(source);
                        // An unknown source, or one that refuses these categories, completes empty
                        // instead of erroring.
                        if (recommendationSource != null && recommendationSource.canFetch(categories)) {
                            recommendationSource.fetchRecommendations(categories, new RecommendationSource.Callback() {
                                @Override
                                public void onError(String error) {
                                    n_2 checkedEmitter = emitter;
                                    j.a(checkedEmitter, "emitter");
                                    // Once disposed, including after the timeout, a late callback
                                    // is dropped.
                                    if (!checkedEmitter.isDisposed()) {
                                        emitter.a((Throwable) new RecommendationException(error));
                                    }

                                }

                                @Override
                                public void onSuccess(List<ApiRecommendation> recommendations) {
                                    n_2 checkedEmitter = emitter;
                                    j.a(checkedEmitter, "emitter");
                                    if (!checkedEmitter.isDisposed()) {
                                        // A null list from a source is emitted as an empty list so
                                        // subscribers never get null.
                                        emitter.a(recommendations != null ? recommendations : h.a());
                                    }

                                }
                            });
                        } else {
                            emitter.a();
                        }

                    }
                });
            }

            @Override
            public Object call() {
                return this.createMaybe();
            }
        }).a(30L, TimeUnit.SECONDS);
        j.a(maybe, "Maybe.defer {\n          \u2026out(30, TimeUnit.SECONDS)");
        return maybe;
    }

    @Override
    public RecommendationSource<?> getSource(String sourceType) {
        j.b(sourceType, "source");
        return (RecommendationSource) sources.get(sourceType);
    }

    /**
     * The first registration for a name wins; later ones with the same name are ignored.
     */
    @Override
    public void registerSource(String source, RecommendationSource<?> api) {
        j.b(source, "source");
        j.b(api, "api");
        if (!sources.containsKey(source)) {
            sources.put(source, api);
        }

    }
    /**
     * Plain HashMap with no synchronization, so registration and lookup are expected on the same
     * thread.
     */
    private final HashMap<String, RecommendationSource<?>> sources = new HashMap<>();
}
