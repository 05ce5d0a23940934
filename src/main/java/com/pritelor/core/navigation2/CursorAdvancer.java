/*
 * Supplies the step function for a Kotlin generated sequence over a query result: each call moves
 * the shared cursor one row forward and returns it, or returns null after the last row, which ends
 * the sequence.
 */
package com.pritelor.core.navigation2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import net.sqlcipher.Cursor;

final class CursorAdvancer extends Lambda implements Function0 {
    final Cursor cursor;

    @Override
    public Object invoke() {
        return advanceOrNull();
    }

    public final Cursor advanceOrNull() {
        return this.cursor.moveToNext() ? this.cursor : (Cursor) null;
    }

    CursorAdvancer(Cursor cursor) {
        super(0);
        this.cursor = cursor;
    }
}
