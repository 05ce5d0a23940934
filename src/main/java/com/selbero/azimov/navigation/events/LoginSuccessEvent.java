/*
 * Immutable bus event whose single flag, fixed at construction, tells subscribers how the login
 * ended.
 */
package com.selbero.azimov.navigation.events;

/**
 * Posted on the bus when a social login (LinkedIn) has finished and its token is saved.
 */
public class LoginSuccessEvent {

    public final boolean success;

    public LoginSuccessEvent(boolean success) {
        this.success = success;
    }
}
