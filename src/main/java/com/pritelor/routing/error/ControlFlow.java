/*
 * Holds two checked exceptions, Cancellation and Interruption; each has a private constructor, so
 * its shared INSTANCE is the only object of that type.
 */
package com.pritelor.routing.error;

public abstract class ControlFlow {

    public static final class Cancellation extends Exception {
        public static final Cancellation INSTANCE = new Cancellation();

        private Cancellation() {
        }
    }

    public static final class Interruption extends Exception {
        public static final Interruption INSTANCE = new Interruption();

        private Interruption() {
        }
    }
}
