package com.pritelor.multievent.view;

/**
 * Called when an event row is tapped.
 */
public interface EventClickListener {

    void onEventClick(EventViewModel eventViewModel);
}
