/*
 * Describes an analytics event for a followed navigation link, with a fixed event name and a
 * parameter map built from the wrapped Nav each time it is asked for.
 */
package com.selbero.azimov.fragments;

import java.util.LinkedHashMap;
import java.util.Map;

import com.pritelor.analytics.events.Event;
import com.selbero.azimov.navigation.Nav;

public final class ExternalLinkClickEvent implements Event {

    /**
     * The event name, used for analytics tracking API
     *
     */
    private final String eventName = "external_link_click.v1";

    /**
     * The navigation.
     */
    private final Nav navigation;

    /**
     * @param nav the navigation clicked
     */
    public ExternalLinkClickEvent(final Nav nav) {
        navigation = nav;
    }

    @Override
    public String getName() {
        return eventName;
    }

    @Override
    public Map<String, Object> getParameters() {
        // LinkedHashMap keeps the url first in the reported parameter order.
        Map<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("url", navigation.getTargetUrl());
        // A menu id of -1 or lower means there is no menu item, so only the url is sent.
        if (navigation.getMenuId() > -1) {
            parameters.put("menuItemId", navigation.getMenuId());
            parameters.put("text", navigation.getMenuText());
        }

        return parameters;
    }
}
