/*
 * Defines the routing states: Failed holds an error that may be null, while Succeeded, Cancelled,
 * Pending, Running, Matched and Initial each expose one shared INSTANCE. Those six do not override
 * equals, so they compare by identity, which works because their private constructors leave
 * INSTANCE as the only object. Failed compares by its error instead.
 */
package com.pritelor.routing.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class RoutingState {
    /**
     * Private; every nested subclass here reaches it through the public marker constructor, whose
     * argument is ignored.
     */
    private RoutingState() {
    }

    public RoutingState(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Failed extends RoutingState {
        private final Throwable error;

        public final Throwable getError() {
            return this.error;
        }

        public Failed(Throwable error) {
            super((DefaultConstructorMarker)null);
            this.error = error;
        }

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof Failed) {
                    Failed other = (Failed)obj;
                    // Compared with the error's own equals, so two Failed states with null errors
                    // are equal and hash to 0, and errors with value equality, such as the
                    // exceptions in the error package, match by message and cause.
                    if (Intrinsics.areEqual(this.error, other.error)) {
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
            Throwable error = this.error;
            return error != null ? error.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "Failed(error=" + this.error + ")";
        }
    }

    public static final class Succeeded extends RoutingState {
        public static final Succeeded INSTANCE = new Succeeded();

        private Succeeded() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class Cancelled extends RoutingState {
        public static final Cancelled INSTANCE = new Cancelled();

        private Cancelled() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class Pending extends RoutingState {
        public static final Pending INSTANCE = new Pending();

        private Pending() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class Running extends RoutingState {
        public static final Running INSTANCE = new Running();

        private Running() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class Matched extends RoutingState {
        public static final Matched INSTANCE = new Matched();

        private Matched() {
            super((DefaultConstructorMarker)null);
        }
    }

    /**
     * Initial is the state RoutingContext's mask constructor picks when bit 4 is set.
     */
    public static final class Initial extends RoutingState {
        public static final Initial INSTANCE = new Initial();

        private Initial() {
            super((DefaultConstructorMarker)null);
        }
    }
}
