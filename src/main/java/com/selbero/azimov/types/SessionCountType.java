/*
 * Lower-case constant names, so name() yields users, polls and messages as written.
 */
package com.selbero.azimov.types;

/**
 * The live counts a session keeps (SessionLiveApi): people present, polls and messages.
 */
public enum SessionCountType {
    users,
    polls,
    messages
}
