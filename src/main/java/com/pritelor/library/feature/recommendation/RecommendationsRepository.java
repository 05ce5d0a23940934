package com.pritelor.library.feature.recommendation;

import a.a.e.g;
import a.a.e.i;
import a.a.r;
import a.a.v;

import b.a.h;
import b.f.b.j;
import b.j.e;

import com.pritelor.library.feature.recommendation.database.RecommendationRepository;
import com.pritelor.library.feature.recommendation.source.RecommendationManager;
import com.selbero.azimov.database.Preferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Recommendations repository that emits the locally stored
 * recommendations first and the remote ones second, saving
 * the remote results locally.
 *
 */
public final class RecommendationsRepository implements RecommendationsDataSource {

    private final RecommendationManager apiRegistry;
    private final RecommendationRepository localStore;
    private final r<Preferences> preference;

    public RecommendationsRepository(
            RecommendationManager recommendationsApiRegistry,
            RecommendationRepository recommendationsLocalStore,
            r<Preferences> preference) {
        j.b(recommendationsApiRegistry, "recommendationsApiRegistry");
        j.b(recommendationsLocalStore, "recommendationsLocalStore");
        j.b(preference, "preference");

        this.apiRegistry = recommendationsApiRegistry;
        this.localStore = recommendationsLocalStore;
        this.preference = preference;
    }

    /**
     * Converts an observable into an observable that
     * emits all of its items as a single list.
     */
    private <T> r<List<T>> toListObservable(r<T> observable) {
        // The observable must complete, or the list is never emitted.
        return observable.n().d();
    }

    public static final class Companion {
        private Companion() {}

        public Companion(b.f.b.g marker) {
            this();
        }
    }
    public static final RecommendationsRepository.Companion COMPANION =
            new RecommendationsRepository.Companion(null);

    @Override
    public a.a.b_2 markAsDeleted(List<Recommendation> recommendations) {
        j.b(recommendations, "recommendations");

        // Deleted ids are added to the stored set, so earlier deletions are kept and a repeated id
        // is stored once.
        return preference.h().b((g) (new g() {
            @Override
            public Object apply(Object o) {
                return this.saveDeletedMatches((Preferences) o);
            }

            public final a.a.b_2 saveDeletedMatches(Preferences it) {
                j.b(it, "it");
                // An absent set starts empty.
                Set deletedMatches = it.getStringSet("deleted_matches", (Set) (new HashSet()));
                Iterable iterable = (Iterable) recommendations;
                // The 10 is only an initial capacity hint when the size of the input is unknown.
                Collection objectIds = (Collection) (new ArrayList(h.a(iterable, 10)));
                for (Recommendation recommendation : (Iterable<Recommendation>) iterable) {
                    String objectId = recommendation.getObjectId();
                    objectIds.add(objectId);
                }

                Iterator iterator = ((List) objectIds).iterator();

                while (iterator.hasNext()) {
                    String objectId = (String) iterator.next();
                    deletedMatches.add(objectId);
                }

                // The set is written back whole under the same key both readers use.
                it.putStringSet("deleted_matches", deletedMatches);
                return a.a.b_2.a();
            }
        }));
    }

    @Override
    public r<List<Recommendation>> getRecommendations(String source, List<RecommendationObjectType> objectTypes) {
        j.b(objectTypes, "objectTypes");
        // Local results are emitted before remote ones, and an error in the local stream is
        // delayed until the combined stream has also run.
        r recommendations = r.a((Iterable) h.a((r[]) (new r[]{
                    this.getLocalRecommendations(source, objectTypes), this.getCombinedRecommendations(source, objectTypes)})));

        // First return local, then return combined (in that order).
        j.a(recommendations, "Observable.concatDelayEr\u2026)\n            )\n        )");
        return recommendations;
    }

    @Override
    public r<List<Recommendation>> getLocalRecommendations(String source,
                                                           List<RecommendationObjectType> objectTypes) {
        j.b(objectTypes, "objectTypes");

        // Hidden ids are read once from preferences before the local store is queried.
        return preference.h().c()
                .e((g) LocalDeletedMatchesReader.INSTANCE)
                .c((g) (new g() {
                    @Override
                    public Object apply(Object o) {
                        return this.excludeHidden((Set) o);
                    }

                    public final r<List<Recommendation>> excludeHidden(Set hiddenMatches) {
                        j.b(hiddenMatches, "hiddenMatches");

                        r<Recommendation> localRecommendations = localStore.getRecommendations(source, objectTypes)
                                .a((i) (new i() {
                                    @Override
                                    public boolean test(Object o) {
                                        return this.isNotHidden((Recommendation) o);
                                    }

                                    public final boolean isNotHidden(Recommendation it) {
                                        j.b(it, "it");
                                        // Any recommendation whose object id was marked as deleted
                                        // is dropped.
                                        return !hiddenMatches.contains(it.getObjectId());
                                    }
                                }));

                        j.a(localRecommendations, "recommendationsLocalStor\u2026s.contains(it.objectId) }");
                        return toListObservable(localRecommendations);
                    }
                }));
    }

    public r<List<Recommendation>> getCombinedRecommendations(String source,
                                                              List<RecommendationObjectType> objectTypes) {
        j.b(objectTypes, "objectTypes");
        return this.preference.h()
                .c().e((g) DeletedMatchesReader.INSTANCE)
                .c((g) (new g() {
                    @Override
                    public Object apply(Object o) {
                        return this.excludeHidden((Set) o);
                    }

                    public final r<List<Recommendation>> excludeHidden(Set hiddenMatches) {
                        j.b(hiddenMatches, "hiddenMatches");

                        CharSequence sourceText = (CharSequence) source;
                        boolean isNullOrBlank = false;

                        String namespace;
                        // A null, empty or whitespace-only source falls back to the default
                        // namespace.
                        if (sourceText == null || e.a(sourceText)) {
                            isNullOrBlank = true;
                        }

                        if (isNullOrBlank) {
                            namespace = null;
                        } else {
                            namespace = source;
                        }

                        if (namespace == null) {
                            namespace = "eventbase";
                        }

                        // The remote stream is shared so the filter and the save below see the
                        // same emissions without a second request.
                        r remote = apiRegistry
                                .getRecommendations(namespace, objectTypes)
                                .c().c((g) RecordListFlattener.INSTANCE)
                                .e((g) RecordToRecommendationMapper.INSTANCE)
                                .a((i) (new i() {
                                    @Override
                                    public boolean test(Object o) {
                                        return this.isNotHidden((Recommendation) o);
                                    }

                                    public final boolean isNotHidden(Recommendation it) {
                                        j.b(it, "it");
                                        return !hiddenMatches.contains(it.getObjectId());
                                    }
                                }))
                                .k();

                        j.a(remote, "remote");
                        // Saving only completes and emits nothing, so the merged list holds the
                        // remote recommendations alone.
                        r save = localStore.getRecommendationsOrDefault(namespace, objectTypes, remote)
                                .i().d();
                        // With errors delayed, a failed save does not cut off remote results
                        // already emitted.
                        r merged = r.c((v) remote, (v) save);
                        j.a(merged, "Observable.mergeDelayError(remote, save)");
                        return toListObservable(merged);
                    }
                }));
    }
}
