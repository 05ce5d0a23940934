/*
 * Maps a Preferences value to its "deleted_matches" string set, so
 * RecommendationsRepository.getCombinedRecommendations can drop remote recommendations whose
 * object id the user already deleted; one stateless INSTANCE serves every call.
 */
package com.pritelor.library.feature.recommendation;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import com.selbero.azimov.interfaces.Preferences;

import java.util.HashSet;
import java.util.Set;

final class DeletedMatchesReader<T, R> implements Function<T, R> {
    public static final DeletedMatchesReader INSTANCE;

    public final Set<String> getDeletedMatches(Preferences it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.getStringSet("deleted_matches", new HashSet());
    }

    static {
        INSTANCE = new DeletedMatchesReader();
    }

    @Override
    public Object apply(Object o) {
        return this.getDeletedMatches((Preferences) o);
    }
}
