/*
 * Maps a Preferences value to the "deleted_matches" string set, passing a new empty HashSet as the
 * default; RecommendationsRepository.getLocalRecommendations uses the shared INSTANCE to hide
 * stored recommendations the user deleted.
 */
package com.pritelor.library.feature.recommendation;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import com.selbero.azimov.interfaces.Preferences;

import java.util.HashSet;
import java.util.Set;

final class LocalDeletedMatchesReader<T, R> implements Function<T, R> {
    public static final LocalDeletedMatchesReader INSTANCE;

    public final Set<String> getDeletedMatches(Preferences it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.getStringSet("deleted_matches", new HashSet());
    }

    static {
        INSTANCE = new LocalDeletedMatchesReader();
    }

    @Override
    public Object apply(Object o) {
        return this.getDeletedMatches((Preferences) o);
    }
}
