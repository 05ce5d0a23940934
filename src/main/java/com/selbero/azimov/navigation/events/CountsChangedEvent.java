package com.selbero.azimov.navigation.events;

/**
 * Posted on the bus when the live counts of a session (people, polls, messages) changed.
 */
public class CountsChangedEvent {
}
