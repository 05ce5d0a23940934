/*
 * Runs the section query when a subscriber attaches and emits each section row inside a database
 * transaction. The cursor sequence advances the cursor, NavigationSectionMapper reads each row,
 * and items stop passing once the subscriber is cancelled. The finally block ends the stream with
 * onComplete even after a caught and logged SQLiteException.
 */
package com.pritelor.core.navigation2;

import com.pritelor.core.util.CursorUtil;
import com.pritelor.core.util.DatabaseQueriesKt;
import com.selbero.azimov.util.Logger;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.SequencesKt;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Observes [NavigationSection]s from the database.
 */
final class NavigationSectionSubscriber implements FlowableOnSubscribe<NavigationSection> {

    NavigationSectionSubscriber(SQLiteDatabase database, NavigationRepository repository) {
        this.repository = repository;
        this.database = database;
    }

    @Override
    public final void subscribe(final FlowableEmitter<NavigationSection> subscriber) {

        SQLiteDatabase db = this.database;
        Cursor cursor = (Cursor) null;

        db.beginTransaction();

        try {
            try {
                cursor = DatabaseQueriesKt.query(db, repository.getSectionQuery());

                // The chain is lazy, so each row is read before the cursor moves again. This is
                // needed because every element is the same cursor object.
                Iterator<?> iter = SequencesKt.filter(
                        SequencesKt.map(
                                NavigationRepository.cursorSequenceOf(repository, cursor),
                                new NavigationSectionMapper(cursor, this, subscriber)
                        ),
                        new Function1<NavigationSection, Boolean>() {

                            @Override
                            public Boolean invoke(NavigationSection it) {
                                // After cancellation, the remaining rows are still walked but none
                                // is emitted.
                                return !subscriber.isCancelled();
                            }
                        }
                ).iterator();

                while (iter.hasNext()) {

                    subscriber.onNext((NavigationSection) iter.next());
                }

                // This is reached only when the walk finished without an SQLiteException.
                // Otherwise endTransaction rolls back.
                db.setTransactionSuccessful();
            }
            catch (SQLiteException ex)
            {
                Logger.error(db.toString(), "SQLException:  " + ex.getMessage());
            }
        }
        finally
        {
            // The transaction ends before the cursor is closed. The cursor is null if the query
            // itself threw.
            db.endTransaction();
            if (cursor != null) {
                CursorUtil.closeQuietly(cursor);
            }
            subscriber.onComplete();
        }
    }

    final NavigationRepository repository;
    final SQLiteDatabase database;
}
