/*
 * Adapts the repository's item row reader to a Kotlin Function1 so it can be passed to
 * SequencesKt.map. Each call turns the cursor's current row into a NavigationItem.
 */
package com.pritelor.core.navigation2;

import io.reactivex.FlowableEmitter;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import net.sqlcipher.Cursor;

final class NavigationItemMapper extends Lambda implements Function1 {
    final Cursor cursor;
    final NavigationItemSubscriber subscriber;
    final FlowableEmitter emitter;

    // Reads the row that the captured cursor currently points at.
    public final NavigationItem map(Cursor cursor) {
        NavigationRepository repository = this.subscriber.repository;

        // The argument is ignored. The captured cursor is the same object the cursor sequence
        // yields, so both point at the same row.
        return NavigationRepository.readItemOf(repository, this.cursor);
    }

    @Override
    public Object invoke(Object o) {
        return map((Cursor) o);
    }

    NavigationItemMapper(Cursor cursor, NavigationItemSubscriber subscriber, FlowableEmitter emitter) {
        super(1);
        this.cursor = cursor;
        this.subscriber = subscriber;
        this.emitter = emitter;
    }
}
