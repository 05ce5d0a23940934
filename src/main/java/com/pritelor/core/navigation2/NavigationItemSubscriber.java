/*
 * Runs the item query when a subscriber attaches and emits each qualifying row inside a database
 * transaction. Rows move lazily through a chain: the repository's cursor sequence advances the
 * cursor, NavigationItemMapper reads the current row, items are dropped once the subscriber is
 * cancelled or when their link is empty, and the rest are emitted one by one. The finally block
 * ends the stream with onComplete even when an SQLiteException was caught and logged.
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
 * Observes [NavigationItem]s from the database.
 */
final class NavigationItemSubscriber implements FlowableOnSubscribe<NavigationItem> {

    @Override
    public final void subscribe(final FlowableEmitter<NavigationItem> subscriber) {

        SQLiteDatabase db = this.database;
        Cursor cursor = (Cursor) null;

        db.beginTransaction();

        try {
            try {
                cursor = DatabaseQueriesKt.query(db, repository.getItemQuery());

                // The chain is lazy, so each row is read and filtered before the cursor moves
                // again. This matters because every element is the same cursor object.
                Iterator<?> iter = SequencesKt.filter(
                        SequencesKt.filterNot(
                                SequencesKt.map(
                                        NavigationRepository.cursorSequenceOf(repository, cursor),
                                        new NavigationItemMapper(cursor, this, subscriber)
                                ),
                                new Function1<NavigationItem, Boolean>() {

                                    @Override
                                    public Boolean invoke(NavigationItem it) {
                                        // filterNot keeps an item only while the subscriber is not
                                        // cancelled. After cancellation the remaining rows are
                                        // still walked, but none is emitted.
                                        return subscriber.isCancelled();
                                    }
                                }
                        ),
                        NonEmptyLinkFilter.INSTANCE
                ).iterator();

                while (iter.hasNext()) {

                    subscriber.onNext((NavigationItem) iter.next());
                }

                // This is reached only if every row was walked without an SQLiteException.
                // Otherwise endTransaction below rolls the transaction back.
                db.setTransactionSuccessful();
            }
            catch (SQLiteException ex)
            {
                Logger.error(db.toString(), "SQLException:  " + ex.getMessage());
            }
        }
        finally
        {
            // The transaction ends before the cursor is closed. The cursor is still null if the
            // query itself threw.
            db.endTransaction();
            if (cursor != null) {
                CursorUtil.closeQuietly(cursor);
            }
            subscriber.onComplete();
        }

    }

    NavigationItemSubscriber(SQLiteDatabase database, NavigationRepository repository) {
        this.database = database;
        this.repository = repository;
    }
    final NavigationRepository repository;
    final SQLiteDatabase database;
}
