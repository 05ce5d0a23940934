/*
 * Turns a tapped drawer menu item into the analytics event "side_menu_navigation_click.v1" with
 * five properties: link, title, params, options and menuItemId. Everything is computed once in the
 * constructor and returned unchanged by the getters. Any failure while building is rethrown
 * unchanged through rethrow.
 */
package com.pritelor.core.navigation.analytics;

import com.pritelor.analytics.events.Section;
import com.pritelor.core.menu.drawer.model.DrawerMenuItem;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.json.JSONObject;

public final class NavigationClickEvent implements Section {

    private final Map<String, Object> properties;

    private final String eventName;

    public NavigationClickEvent(final DrawerMenuItem drawerMenuItem){
        super();

        try {
            Intrinsics.checkParameterIsNotNull(drawerMenuItem, "drawerMenuItem");
            this.eventName = "side_menu_navigation_click.v1";

            Pair[] pairs = new Pair[5];
            // Converts the item's navigation target to a URI string, passing false for the flag.
            pairs[0] = TuplesKt.to("link", drawerMenuItem.getNav().toUriString(false));
            pairs[1] = TuplesKt.to("title", drawerMenuItem.getTitle());
            Map<String, String> query = drawerMenuItem.getQuery();
            // A null or empty query map is recorded as a null params value, so both cases look the
            // same in the event.
            boolean queryEmpty = query == null || query.isEmpty();
            Map<Object, Object> options = null;
            pairs[2] = TuplesKt.to("params", queryEmpty ? null : query);

            // Copy the JSON options into a map, or leave them out when there are none
            JSONObject optionsJson = drawerMenuItem.getOptions();
            // An options object with no keys leaves options null, so for example an item with an
            // empty query and {} options gets null for both params and options.
            if (optionsJson.length() != 0) {
                Iterator<String> keys = optionsJson.keys();
                Intrinsics.checkExpressionValueIsNotNull(keys, "options.keys()");

                Sequence<String> keySequence = SequencesKt.asSequence(keys);
                options = new LinkedHashMap<>();
                Iterator<String> keyIterator = keySequence.iterator();

                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    // Values are stored as JSONObject.get returns them, so nested objects and
                    // arrays stay as JSON types. The LinkedHashMap keeps the keys in the order the
                    // JSON iterator gives them.
                    Pair entry = TuplesKt.to(key, optionsJson.get(key));
                    options.put(entry.getFirst(), entry.getSecond());
                }
            }

            pairs[3] = TuplesKt.to("options", options);
            pairs[4] = TuplesKt.to("menuItemId", drawerMenuItem.getId());
            // Kotlin's mapOf keeps the pair order and accepts the null params and options values.
            this.properties = MapsKt.mapOf(pairs);
        } catch (Throwable thrown) {
            // Passes checked exceptions such as JSONException from optionsJson.get through without
            // declaring them.
            throw rethrow(thrown);
        }
    }


    /**
     * Name of the event
     */
    @Override
    public String getEventName() {
        return this.eventName;
    }

    /**
     * Map of event properties
     */
    @Override
    public Map<String, Object> getProperties() {
        return this.properties;
    }

    /** Rethrows any throwable unchanged without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast makes the compiler treat any throwable as T, so checked exceptions
        // escape; the method never returns, and its RuntimeException type only lets callers write
        // throw.
        throw (T) thrown;
    }
}
