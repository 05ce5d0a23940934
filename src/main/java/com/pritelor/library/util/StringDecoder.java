/*
 * Java entry point to trimIndent; for example, "\n    a\n      b\n" becomes "a\n  b".
 */
package com.pritelor.library.util;

import kotlin.text.StringsKt;

/**
 * Turns text written indented inside the code (SQL, JSON) into its plain form: the common indent
 * of the lines and the blank first and last lines are removed, as Kotlin's String.trimIndent does.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String text) {
        return StringsKt.trimIndent(text);
    }
}
