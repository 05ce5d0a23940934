/*
 * Gives actions the app triggers on its own their own event stream, chained under the parent
 * stream passed in.
 */
package com.pritelor.metrics.tracking;

import com.pritelor.engine.stream.EventStream;

/**
 * The {@link com.pritelor.bus.EventBus} channel for actions the app triggers on its own (beacon
 * actions and the like).
 */
public class ActionTracker extends EventStream {

    public ActionTracker(EventStream parent) {
        super(parent);
    }
}
