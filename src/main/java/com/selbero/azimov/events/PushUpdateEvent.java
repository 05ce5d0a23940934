package com.selbero.azimov.events;

/**
 * Posted on the bus when a push message arrived, so that screens showing the inbox refresh.
 */
public class PushUpdateEvent {
}
