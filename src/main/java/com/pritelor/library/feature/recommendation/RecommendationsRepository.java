/*
 * Streams recommendation lists from a local store and a remote API registry, hiding any whose
 * object id is in the "deleted_matches" preference set, and records deletions into that set.
 * getRecommendations concatenates getLocalRecommendations and getCombinedRecommendations, so
 * subscribers first get the filtered stored list and then the filtered remote list. The remote
 * records are also passed to the local store's getRecommendationsOrDefault. Each path takes only
 * the first Preferences emitted; if none is emitted, the streams complete without a list and
 * markAsDeleted completes without saving.
 */
package com.pritelor.library.feature.recommendation;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.pritelor.library.feature.recommendation.database.RecommendationRepository;
import com.pritelor.library.feature.recommendation.source.RecommendationManager;
import com.selbero.azimov.interfaces.Preferences;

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
    private final Observable<Preferences> preference;

    public RecommendationsRepository(
            RecommendationManager recommendationsApiRegistry,
            RecommendationRepository recommendationsLocalStore,
            Observable<Preferences> preference) {
        Intrinsics.checkParameterIsNotNull(recommendationsApiRegistry, "recommendationsApiRegistry");
        Intrinsics.checkParameterIsNotNull(recommendationsLocalStore, "recommendationsLocalStore");
        Intrinsics.checkParameterIsNotNull(preference, "preference");

        this.apiRegistry = recommendationsApiRegistry;
        this.localStore = recommendationsLocalStore;
        this.preference = preference;
    }

    /**
     * Converts an observable into an observable that
     * emits all of its items as a single list.
     */
    private <T> Observable<List<T>> toListObservable(Observable<T> observable) {
        // toList waits for completion, so the result emits one list only after the source
        // completes. It emits an empty list if the source had no items, and the error instead of a
        // list if the source fails.
        return observable.toList().toObservable();
    }

    public static final class Companion {
        private Companion() {}

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
    public static final RecommendationsRepository.Companion COMPANION =
            new RecommendationsRepository.Companion(null);

    @Override
    public io.reactivex.Completable markAsDeleted(List<Recommendation> recommendations) {
        Intrinsics.checkParameterIsNotNull(recommendations, "recommendations");

        return preference.firstElement().flatMapCompletable((Function) (new Function() {
            @Override
            public Object apply(Object o) {
                return this.saveDeletedMatches((Preferences) o);
            }

            public final io.reactivex.Completable saveDeletedMatches(Preferences it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // The stored set gets every given object id and is written back under the same
                // key. An id already present stays once because it is a Set, and an empty input
                // list writes the set back unchanged.
                Set deletedMatches = it.getStringSet("deleted_matches", new HashSet());
                Iterable iterable = recommendations;
                Collection objectIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (Recommendation recommendation : (Iterable<Recommendation>) iterable) {
                    String objectId = recommendation.getObjectId();
                    objectIds.add(objectId);
                }

                Iterator iterator = objectIds.iterator();

                while (iterator.hasNext()) {
                    String objectId = (String) iterator.next();
                    deletedMatches.add(objectId);
                }

                // The returned Completable is already complete, so completion does not wait on
                // anything after the put call.
                it.putStringSet("deleted_matches", deletedMatches);
                return io.reactivex.Completable.complete();
            }
        }));
    }

    @Override
    public Observable<List<Recommendation>> getRecommendations(String source, List<RecommendationObjectType> objectTypes) {
        Intrinsics.checkParameterIsNotNull(objectTypes, "objectTypes");
        // concatDelayError subscribes to the combined stream only after the local one completes,
        // so the local list arrives first. An error from the local stream is held back until the
        // combined stream ends, so a failing store does not block remote results.
        Observable recommendations = Observable.concatDelayError((Iterable) CollectionsKt.listOf((Observable[]) (new Observable[]{
                    this.getLocalRecommendations(source, objectTypes), this.getCombinedRecommendations(source, objectTypes)})));

        // First return local, then return combined (in that order).
        Intrinsics.checkExpressionValueIsNotNull(recommendations, "Observable.concatDelayEr\u2026)\n            )\n        )");
        return recommendations;
    }

    @Override
    public Observable<List<Recommendation>> getLocalRecommendations(String source,
                                                           List<RecommendationObjectType> objectTypes) {
        Intrinsics.checkParameterIsNotNull(objectTypes, "objectTypes");

        // LocalDeletedMatchesReader turns the first Preferences into the deleted-id set. That set
        // filters the stored recommendations for this source and these object types before they
        // are gathered into one list.
        return preference.firstElement().toObservable()
                .map((Function) LocalDeletedMatchesReader.INSTANCE)
                .flatMap((Function) (new Function() {
                    @Override
                    public Object apply(Object o) {
                        return this.excludeHidden((Set) o);
                    }

                    public final Observable<List<Recommendation>> excludeHidden(Set hiddenMatches) {
                        Intrinsics.checkParameterIsNotNull(hiddenMatches, "hiddenMatches");

                        Observable<Recommendation> localRecommendations = localStore.getRecommendations(source, objectTypes)
                                .filter((Predicate) (new Predicate() {
                                    @Override
                                    public boolean test(Object o) {
                                        return this.isNotHidden((Recommendation) o);
                                    }

                                    public final boolean isNotHidden(Recommendation it) {
                                        Intrinsics.checkParameterIsNotNull(it, "it");
                                        // The source is passed to the store as given here, while
                                        // the combined path first replaces a blank source with
                                        // "eventbase".
                                        return !hiddenMatches.contains(it.getObjectId());
                                    }
                                }));

                        Intrinsics.checkExpressionValueIsNotNull(localRecommendations, "recommendationsLocalStor\u2026s.contains(it.objectId) }");
                        return toListObservable(localRecommendations);
                    }
                }));
    }

    public Observable<List<Recommendation>> getCombinedRecommendations(String source,
                                                              List<RecommendationObjectType> objectTypes) {
        Intrinsics.checkParameterIsNotNull(objectTypes, "objectTypes");
        return this.preference.firstElement()
                .toObservable().map((Function) DeletedMatchesReader.INSTANCE)
                .flatMap((Function) (new Function() {
                    @Override
                    public Object apply(Object o) {
                        return this.excludeHidden((Set) o);
                    }

                    public final Observable<List<Recommendation>> excludeHidden(Set hiddenMatches) {
                        Intrinsics.checkParameterIsNotNull(hiddenMatches, "hiddenMatches");

                        CharSequence sourceText = source;
                        boolean isNullOrBlank = false;

                        String namespace;
                        // A null, empty or whitespace-only source falls back to "eventbase", the
                        // name RecommendationsInitializer registers its API source under. For
                        // example, "  " becomes "eventbase", while "sports" is kept.
                        if (sourceText == null || StringsKt.isBlank(sourceText)) {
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

                        // The registry result is flattened to single records, mapped to
                        // Recommendation values and filtered against the deleted set. share()
                        // multicasts this chain, so the merge below and the store's stream built
                        // from it draw on one upstream run while both are subscribed.
                        Observable remote = apiRegistry
                                .getRecommendations(namespace, objectTypes)
                                .toObservable().flatMap((Function) RecordListFlattener.INSTANCE)
                                .map((Function) RecordToRecommendationMapper.INSTANCE)
                                .filter((Predicate) (new Predicate() {
                                    @Override
                                    public boolean test(Object o) {
                                        return this.isNotHidden((Recommendation) o);
                                    }

                                    public final boolean isNotHidden(Recommendation it) {
                                        Intrinsics.checkParameterIsNotNull(it, "it");
                                        return !hiddenMatches.contains(it.getObjectId());
                                    }
                                }))
                                .share();

                        Intrinsics.checkExpressionValueIsNotNull(remote, "remote");
                        // ignoreElements keeps only the completion or error of the store call, so
                        // the final list holds remote recommendations alone while the store's
                        // stream still runs inside the merge.
                        Observable save = localStore.getRecommendationsOrDefault(namespace, objectTypes, remote)
                                .ignoreElements().toObservable();
                        // mergeDelayError subscribes to remote before save and waits for both. An
                        // error on either side surfaces only after the other ends, and
                        // toListObservable then emits that error instead of a list.
                        Observable merged = Observable.mergeDelayError((ObservableSource) remote, (ObservableSource) save);
                        Intrinsics.checkExpressionValueIsNotNull(merged, "Observable.mergeDelayError(remote, save)");
                        return toListObservable(merged);
                    }
                }));
    }
}
