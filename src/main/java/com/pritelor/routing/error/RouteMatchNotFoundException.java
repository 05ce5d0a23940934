/*
 * Checked exception holding a required message and an optional cause; equals, hashCode and
 * toString work from those two values alone, and the shorter constructors pass through to the
 * two-argument one.
 */
package com.pritelor.routing.error;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RouteMatchNotFoundException extends Exception {
    private final String message;
    private final Throwable cause;

    @Override
    public Throwable getCause() {
        return this.cause;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public RouteMatchNotFoundException(String message) {
        // Passes a null cause, so getCause returns null and equality then depends on the message
        // alone.
        this(message, (Throwable)null);
    }

    public RouteMatchNotFoundException(String message, Throwable cause) {
        super(message, cause);
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.message = message;
        this.cause = cause;
    }

    public RouteMatchNotFoundException(String message, Throwable cause, int mask, DefaultConstructorMarker marker) {
        // When bit 2 of mask is set, the supplied cause is dropped in favour of null; with mask 0
        // it passes through unchanged.
        this(message, (mask & 2) != 0 ? (Throwable)null : cause);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof RouteMatchNotFoundException) {
                RouteMatchNotFoundException other = (RouteMatchNotFoundException)obj;
                // Causes are compared with their own equals, so distinct cause objects without
                // value equality make two exceptions unequal even when the messages match.
                if (Intrinsics.areEqual(this.getMessage(), other.getMessage()) && Intrinsics.areEqual(this.getCause(), other.getCause())) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String message = this.getMessage();
        int hash = (message != null ? message.hashCode() : 0) * 31;
        Throwable cause = this.getCause();
        return hash + (cause != null ? cause.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "RouteMatchNotFoundException(message=" + this.getMessage() + ", cause=" + this.getCause() + ")";
    }
}
