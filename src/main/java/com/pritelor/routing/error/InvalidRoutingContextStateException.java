/*
 * Checked exception with a required message and a cause that may be null, given equality by value:
 * two instances are equal when their messages and causes match, and hashCode and toString use the
 * same two values. The one-argument and mask constructors both pass through to the two-argument
 * one, which keeps message and cause in its own fields for the getters to return.
 */
package com.pritelor.routing.error;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class InvalidRoutingContextStateException extends Exception {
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

    public InvalidRoutingContextStateException(String message) {
        this(message, (Throwable)null);
    }

    public InvalidRoutingContextStateException(String message, Throwable cause) {
        // The superclass gets message before the non-null check below runs, so a null message
        // throws only after Exception has been built.
        super(message, cause);
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.message = message;
        this.cause = cause;
    }

    public InvalidRoutingContextStateException(String message, Throwable cause, int mask, DefaultConstructorMarker marker) {
        // If bit 2 of mask is set, the given cause is ignored and null is used, so mask 2 behaves
        // like the one-argument constructor; marker is not read.
        this(message, (mask & 2) != 0 ? (Throwable)null : cause);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof InvalidRoutingContextStateException) {
                InvalidRoutingContextStateException other = (InvalidRoutingContextStateException)obj;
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
        // Computes 31 * hash(message) + hash(cause), using 0 for a null part; message "a" (hash
        // 97) with a cause whose hash is 5 gives 3007 + 5 = 3012.
        int hash = (message != null ? message.hashCode() : 0) * 31;
        Throwable cause = this.getCause();
        return hash + (cause != null ? cause.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "InvalidRoutingContextStateException(message=" + this.getMessage() + ", cause=" + this.getCause() + ")";
    }
}
