/*
 * Adapts the repository's section row reader to a Kotlin Function1 for SequencesKt.map. Each call
 * turns the cursor's current row into a NavigationSection.
 */
package com.pritelor.core.navigation2;

import io.reactivex.FlowableEmitter;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import net.sqlcipher.Cursor;

final class NavigationSectionMapper extends Lambda implements Function1 {
    final Cursor cursor;
    final NavigationSectionSubscriber subscriber;
    final FlowableEmitter emitter;

    // Reads the row that the captured cursor currently points at.
    public final NavigationSection map(Cursor cursor) {
        NavigationRepository repository = this.subscriber.repository;


        // The argument is ignored. The captured cursor is the same object the cursor sequence
        // yields, so both always point at the same row.
        return NavigationRepository.readSectionOf(repository, this.cursor);
    }

    @Override
    public Object invoke(Object o) {
        return map((Cursor) o);
    }

    NavigationSectionMapper(Cursor cursor, NavigationSectionSubscriber subscriber, FlowableEmitter emitter) {
        super(1);
        this.cursor = cursor;
        this.subscriber = subscriber;
        this.emitter = emitter;
    }
}
