package com.pritelor.routing.error;

import b.f.b.g;
import b.f.b.j;

/**
 * Reports that no route matched; the message is required and the cause may be null.
 */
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

    public RouteMatchNotFoundException(String message, Throwable cause) {
        j.b(message, "message");
        super(message, cause);
        this.message = message;
        this.cause = cause;
    }

    public RouteMatchNotFoundException(String message, Throwable cause, int mask, g marker) {
        // Bit 2 marks cause as omitted, so callers can pass only a message.
        if ((mask & 2) != 0) {
            cause = (Throwable)null;
        }

        this(message, cause);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof RouteMatchNotFoundException) {
                RouteMatchNotFoundException other = (RouteMatchNotFoundException)obj;
                // Value equality on message and cause, matching the other routing exceptions.
                if (j.a((Object)this.getMessage(), (Object)other.getMessage()) && j.a(this.getCause(), other.getCause())) {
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
