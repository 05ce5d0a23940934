/*
 * Checked exception with a required message and a cause that may be null, given equality by value:
 * equals compares message and cause with null-safe checks, hashCode mixes the same two values, and
 * toString prints both.
 */
package com.pritelor.routing.error;

import kotlin.jvm.internal.Intrinsics;

public final class PipelineStageFailedException extends Exception {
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

    public PipelineStageFailedException(String message, Throwable cause) {
        super(message, cause);
        // Throws on a null message, but only after the superclass constructor has already received
        // it.
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.message = message;
        this.cause = cause;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PipelineStageFailedException) {
                PipelineStageFailedException other = (PipelineStageFailedException)obj;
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
        // Uses the same 31-based mix of message and cause, so an equal message and cause always
        // give an equal hash, which matches equals.
        int hash = (message != null ? message.hashCode() : 0) * 31;
        Throwable cause = this.getCause();
        return hash + (cause != null ? cause.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "PipelineStageFailedException(message=" + this.getMessage() + ", cause=" + this.getCause() + ")";
    }
}
