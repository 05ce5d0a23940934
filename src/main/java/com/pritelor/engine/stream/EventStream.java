/*
 * Synchronous publish/subscribe. publish runs on the caller's thread, calls each listener in
 * subscription order, and then calls the parent, which repeats the step up the chain.
 */
package com.pritelor.engine.stream;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function1;

/**
 * A stream of events: whatever is published is handed to each listener in turn, then to the
 * parent stream, if any. Null events are passed on too.
 */
public class EventStream {

    /**
     * Receives the events of a stream.
     */
    public interface Listener {
        void onEvent(Object event);
    }

    /**
     * Publishing iterates a snapshot of this copy-on-write list. Listeners added or removed during
     * a publish take effect from the next event, and no ConcurrentModificationException is raised.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final EventStream parent;

    public EventStream() {
        this(null);
    }

    /**
     * @param parent stream that also receives every event of this one, may be null.
     */
    public EventStream(EventStream parent) {
        this.parent = parent;
    }

    public void subscribe(Listener listener) {
        // Subscribing the same listener twice delivers each event twice; unsubscribe removes one
        // occurrence.
        listeners.add(listener);
    }

    public void unsubscribe(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Publishes the event as it is.
     */
    public void publish(Object event) {
        for (Listener listener : listeners) {
            // An exception thrown by a listener stops the remaining listeners and the parent from
            // getting this event.
            listener.onEvent(event);
        }
        if (parent != null) {
            parent.publish(event);
        }
    }

    /**
     * Publishes what the mapper makes of the event.
     */
    public <E> void publish(E event, Function1<? super E, ?> mapper) {
        publish(mapper.invoke(event));
    }
}
