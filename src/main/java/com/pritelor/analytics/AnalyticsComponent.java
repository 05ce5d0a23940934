package com.pritelor.analytics;

import com.pritelor.bus.EventBus;

/**
 * The app component that carries analytics: the {@link EventBus} the analytics listen to.
 */
public class AnalyticsComponent extends EventBus {
}
