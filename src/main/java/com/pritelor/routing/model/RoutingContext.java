/*
 * Holds one routing attempt: URL, path, state, a string-keyed data map and an optional parent. The
 * copying constructor builds a successor whose parent is the previous context, giving a chain back
 * to the first, while withUpdates changes data without adding a link. StateMerger applies update
 * maps to the data by building a new map and leaving the old one as it was.
 */
package com.pritelor.routing.model;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.net.URI;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class RoutingContext {
    private final RoutingContext parent;
    private final String path;
    private final URI url;
    private final RoutingState state;
    private final Map<String, Object> data;
    public static final StateMerger companion = new StateMerger((DefaultConstructorMarker)null);

    /**
     * Copies url and path from routingContext and makes routingContext the parent of the new
     * context.
     */
    public RoutingContext(RoutingContext routingContext, RoutingState stateUpdate, Map<String, ? extends Object> updates) {
        this(
            routingContext.url,
            routingContext.path,
            stateUpdate,
            StateMerger.merge(companion, routingContext.data, updates),
            routingContext
        );
        // These checks run after this(...) has already read routingContext's fields, because Java
        // requires the delegating call to come first.
        Intrinsics.checkParameterIsNotNull(routingContext, "routingContext");
        Intrinsics.checkParameterIsNotNull(stateUpdate, "state");
    }

    public RoutingContext(RoutingContext routingContext, RoutingState stateUpdate, Map updates, int mask, DefaultConstructorMarker marker) {
        // Bit 4 of mask turns updates into null, so the merge hands back the old data map itself.
        this(routingContext, stateUpdate, (mask & 4) != 0 ? (Map)null : updates);
    }

    public RoutingContext(URI url, String path, RoutingState state, Map<String, ? extends Object> data, RoutingContext parent) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(state, "state");
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.url = url;
        this.state = state;
        this.data = (Map)data;
        this.parent = parent;
        // A null path falls back to url.getPath(), which leaves out query and fragment; an opaque
        // URI has a null path, so the check below throws.
        if (path == null) {
            path = this.url.getPath();
            Intrinsics.checkExpressionValueIsNotNull(path, "url.path");
        }

        this.path = path;
    }

    public RoutingContext(URI uri, String path, RoutingState state, Map map, RoutingContext parent, int mask, DefaultConstructorMarker marker) {
        // Mask bits pick defaults: 2 derives the path, 4 uses Initial, 8 an empty map and 16 no
        // parent; mask 30 with just a URI gives an Initial root context.
        this(
                uri,
                (mask & 2) != 0 ? null : path,
                (mask & 4) != 0 ? RoutingState.Initial.INSTANCE : state,
                (mask & 8) != 0 ? MapsKt.mapOf() : map,
                (mask & 16) != 0 ? null : parent
        );
    }

    public final RoutingContext withUpdates(Map<String, ? extends Object> updates) {
        Intrinsics.checkParameterIsNotNull(updates, "updates");
        // Keeps state and parent, so unlike the copying constructor it adds no level to the parent
        // chain.
        return new RoutingContext(this.url, this.path, this.state, StateMerger.merge(companion, this.data, updates), this.parent);
    }

    public final String getPath() {
        return this.path;
    }

    public final URI getUrl() {
        return this.url;
    }

    public final RoutingState getState() {
        return this.state;
    }

    public final Map<String, Object> getData() {
        return this.data;
    }

    public static final class StateMerger {
        public static final Map merge(StateMerger merger, Map current, Map updates) {
            return merger.mergeStates(current, updates);
        }

        // A null value in the updates removes that key from the result.
        private final Map<String, Object> mergeStates(Map<String, ? extends Object> current, Map<String, ? extends Object> updates) {
            // Edits a mutable copy of current and returns a read-only copy of that, so neither
            // input changes; {a=1, b=2} with {b=null, c=3} gives {a=1, c=3}.
            if (updates != null) {
                Map merged = MapsKt.toMutableMap(current);
                Iterator iterator = updates.entrySet().iterator();

                while(iterator.hasNext()) {
                    Entry entry = (Entry)iterator.next();
                    if (entry.getValue() != null) {
                        merged.put(entry.getKey(), entry.getValue());
                    } else {
                        merged.remove(entry.getKey());
                    }
                }

                Map result = MapsKt.toMap(merged);

                return (result != null) ? result : (Map<String, Object>) current;
            } else {
                return (Map<String, Object>) current;
            }
        }

        private StateMerger() {
        }

        public StateMerger(DefaultConstructorMarker marker) {
            this();
        }
    }
}
