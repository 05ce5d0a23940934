package com.pritelor.multievent.view;

/**
 * Unchecked exception for the event view layer.
 */
public class EventViewException extends RuntimeException {
    public EventViewException(String message) {
        super(message);
    }
}
