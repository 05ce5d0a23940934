/*
 * Base class that holds the RegistrationDrawables given at construction, for subclasses to read
 * through getTheme, and exposes the name-index ids 1 and 2 through its companion.
 */
package com.pritelor.session;

import kotlin.jvm.internal.Intrinsics;

public abstract class SessionStateTheme {
    public static final Companion Companion = new Companion();
    /**
     * SessionStateBadgeBuilder compares an event's name index against these two values.
     */
    private static int almostFullId = 1;
    private static int fullId = 2;
    private final RegistrationDrawables theme;

    public static final class Companion {
        private Companion() {
        }

        public final int getAlmostFullId() {
            return SessionStateTheme.almostFullId;
        }

        public final int getFullId() {
            return SessionStateTheme.fullId;
        }
    }

    protected final RegistrationDrawables getTheme() {
        return this.theme;
    }

    public SessionStateTheme(RegistrationDrawables theme) {
        Intrinsics.checkParameterIsNotNull(theme, "theme");
        this.theme = theme;
    }
}
