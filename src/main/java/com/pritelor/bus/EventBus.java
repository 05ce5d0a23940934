/*
 * Owns one EventStream and builds every tracking helper and tracking channel on it, so whatever
 * they publish reaches the single point that AnalyticsManager listens to. The account channels are
 * built apart from that stream. The bus also carries the shared BusSettings and SyncHandler that
 * other components reach through it. start does nothing, so all setup happens in the field
 * initializers.
 */
package com.pritelor.bus;

import com.pritelor.analytics.events.Section;
import com.pritelor.analytics.events.Tracker;
import com.pritelor.analytics.model.BusSettings;
import com.pritelor.core.AppComponent;
import com.pritelor.engine.stream.EventStream;
import com.pritelor.events.sink.EventSink;
import com.pritelor.metrics.tracking.ActionTracker;
import com.pritelor.tracking.events.EventDispatcher;
import com.pritelor.tracking.events.EventPublisher;

import kotlin.jvm.functions.Function1;

/**
 * The app's event bus: named channels for tracking events (all of them also reach
 * {@link #events()}, which the analytics listen to) and for account changes, with the analytics
 * settings and the user sync state.
 */
public class EventBus implements AppComponent {

    /**
     * Declared first because the fields below are built from it in order; declaring it later would
     * make those uses an illegal forward reference.
     */
    private final EventStream events = new EventStream();

    private final EventDispatcher dispatcher = new EventDispatcher(events);
    private final EventSink sink = new EventSink(events);
    private final EventPublisher publisher = new EventPublisher(events);
    private final ActionTracker actionTracker = new ActionTracker(events);
    private final EventChannel bus = new EventChannel(events);
    private final EventChannel externalLinks = new EventChannel(events);
    private final EventChannel pages = new EventChannel(events);
    private final EventChannel profileRequests = new EventChannel(events);

    /**
     * These four are given no stream, unlike the tracking channels above.
     */
    private final EventChannel identityAdded = new EventChannel(null);
    private final EventChannel stateChanged = new EventChannel(null);
    private final EventChannel itemsChanged = new EventChannel(null);
    private final EventChannel loginQueries = new EventChannel(null);

    /**
     * Both methods publish straight to the shared stream, so what they send reaches the stream's
     * subscribers, including AnalyticsManager, which tracks only Events.
     */
    private final Tracker tracker = new Tracker() {
        @Override
        public <E> void track(E event, Function1<? super E, ?> mapper) {
            events.publish(event, mapper);
        }

        @Override
        public void log(Section event, Function1<? super Section, ?> mapper) {
            // With no mapper the Section is published as it is; otherwise it goes through the
            // mapper.
            if (mapper == null) {
                events.publish(event);
            } else {
                events.publish(event, mapper);
            }
        }
    };

    /**
     * One settings object per bus; AnalyticsManager and DatabaseModule both reach it through
     * getSettings, so a load here changes what tracking sees.
     */
    private final BusSettings settings = new BusSettings();
    private final SyncHandler syncHandler = new SyncHandler();

    /**
     * Empty, because the bus needs no start-up beyond construction.
     */
    @Override
    public void start() {
    }

    /**
     * @return the stream every tracking channel feeds.
     */
    public EventStream events() {
        return events;
    }

    public EventDispatcher getDispatcher() {
        return dispatcher;
    }

    public EventSink getSink() {
        return sink;
    }

    public EventPublisher getPublisher() {
        return publisher;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public ActionTracker getActionTracker() {
        return actionTracker;
    }

    /**
     * @return the channel for push message events.
     */
    public EventChannel getBus() {
        return bus;
    }

    public EventChannel externalLinks() {
        return externalLinks;
    }

    public EventChannel pages() {
        return pages;
    }

    public EventChannel getProfileRequests() {
        return profileRequests;
    }

    public EventChannel identityAdded() {
        return identityAdded;
    }

    public EventChannel stateChanged() {
        return stateChanged;
    }

    public EventChannel itemsChanged() {
        return itemsChanged;
    }

    public EventChannel loginQueries() {
        return loginQueries;
    }

    public BusSettings getSettings() {
        return settings;
    }

    public SyncHandler getSyncHandler() {
        return syncHandler;
    }
}
