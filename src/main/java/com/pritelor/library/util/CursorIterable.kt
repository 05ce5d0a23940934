/*
 * Lets a Cursor be walked in a for loop, and from Java as CursorIterable.toIterable(cursor); the
 * cursor is never closed here.
 */
@file:JvmName("CursorIterable")

package com.pritelor.library.util

import android.database.Cursor

/**
 * Walks the cursor's rows from the current position on: each step moves the cursor to its next
 * row and yields the cursor itself, so a row must be read before the next step.
 */
fun <C : Cursor> C.toIterable(): Iterable<C> = Iterable {
    // Every new iterator shares the one cursor, so a second loop continues from where the first
    // one stopped.
    object : Iterator<C> {
        private var advanced = false
        private var hasRow = false

        override fun hasNext(): Boolean {
            // The advanced flag makes repeated hasNext calls move the cursor only once per row.
            if (!advanced) {
                hasRow = moveToNext()
                advanced = true
            }
            return hasRow
        }

        override fun next(): C {
            if (!hasNext()) {
                throw NoSuchElementException()
            }
            advanced = false
            return this@toIterable
        }
    }
}
