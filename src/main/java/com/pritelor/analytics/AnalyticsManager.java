/*
 * Hands each tracked event to every registered tracker and keeps a bounded history of the last 50,
 * all gated by the on/off flag in the bus's BusSettings. Events arrive two ways: direct calls to
 * track or its aliases, and any Event published on the bus stream, which the constructor
 * subscribes to. The on/off state lives only in the shared settings, so enabling here also changes
 * what any other reader of the same bus sees.
 */
package com.pritelor.analytics;

import com.pritelor.analytics.events.Event;
import com.pritelor.analytics.model.BusSettings;
import com.pritelor.bus.EventBus;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the analytics events to the registered trackers while analytics is enabled (the
 * {@link EventBus} settings say so). Events published on the bus's tracking channels are tracked
 * too. The most recent events are kept until {@link #clear()}.
 */
public class AnalyticsManager implements AnalyticsTarget {

    /**
     * Capacity of the history; once it is full, each new event drops the oldest one.
     */
    private static final int HISTORY_SIZE = 50;

    private final EventBus source;
    private final List<AnalyticsTracker> trackers = new CopyOnWriteArrayList<>();
    private final Deque<Event> history = new ArrayDeque<>();

    public AnalyticsManager(EventBus source) {
        this.source = source;
        // Objects on the stream that are not Events are ignored.
        source.events().subscribe(event -> {
            if (event instanceof Event) {
                track((Event) event);
            }
        });
    }

    @Override
    public void addTracker(AnalyticsTracker tracker) {
        trackers.add(tracker);
    }

    @Override
    public void track(Event event) {
        // While disabled, an event is neither kept in the history nor forwarded.
        if (event == null || !isEnabled()) {
            return;
        }
        synchronized (history) {
            if (history.size() == HISTORY_SIZE) {
                history.removeFirst();
            }
            history.addLast(event);
        }
        // Trackers are called outside the history lock, and the copy-on-write list lets a tracker
        // be added during a pass without disturbing that pass.
        for (AnalyticsTracker tracker : trackers) {
            tracker.track(event);
        }
    }

    @Override
    public void trackEvent(Event event) {
        track(event);
    }

    @Override
    public void logEvent(Event event) {
        track(event);
    }

    /**
     * @return the most recent events, oldest first.
     */
    public List<Event> getHistory() {
        synchronized (history) {
            return new ArrayList<>(history);
        }
    }

    private BusSettings settings() {
        return source.getSettings();
    }

    @Override
    public boolean isEnabled() {
        return settings().isEnabled();
    }

    @Override
    public void enable() {
        settings().enable();
    }

    @Override
    public void disable() {
        settings().disable();
    }

    @Override
    public void clear() {
        synchronized (history) {
            history.clear();
        }
    }

    @Override
    public void refresh() {
        settings().reload();
    }

    @Override
    public void reset() {
        // Re-reads the stored flag after clearing rather than setting it directly.
        clear();
        settings().reload();
    }
}
