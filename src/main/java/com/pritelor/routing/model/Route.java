/*
 * Route with a required path, a description and a function that maps one RoutingContext to the
 * next, all fixed at construction. Only path and action have getters; description is read only by
 * equals, hashCode and toString.
 */
package com.pritelor.routing.model;

import kotlin.jvm.internal.Intrinsics;

public final class Route {
    private final String path;
    private final String description;
    private final kotlin.jvm.functions.Function1<RoutingContext, RoutingContext> action;

    public Route(String path, String description, kotlin.jvm.functions.Function1<? super RoutingContext, ? extends RoutingContext> action) {
        Intrinsics.checkParameterIsNotNull(path, "path");
        Intrinsics.checkParameterIsNotNull(description, "description");
        Intrinsics.checkParameterIsNotNull(action, "action");
        this.path = path;
        this.description = description;
        // The cast drops the wildcard bounds, which holds because a function that accepts any
        // supertype of RoutingContext and returns a subtype can be called as RoutingContext to
        // RoutingContext.
        this.action = (kotlin.jvm.functions.Function1<RoutingContext, RoutingContext>) action;
    }

    public final String getPath() {
        return path;
    }

    public final kotlin.jvm.functions.Function1<RoutingContext, RoutingContext> getAction() {
        return action;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Route) {
                Route other = (Route)obj;
                if (Intrinsics.areEqual(this.path, other.path) && Intrinsics.areEqual(this.description, other.description) && Intrinsics.areEqual(this.action, other.action)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String value = this.path;
        int hash = (value != null ? value.hashCode() : 0) * 31;
        value = this.description;
        // Mixes three parts: for path hash p, description hash d and action hash a, the result is
        // (31p + d) * 31 + a, that is 961p + 31d + a.
        int combined = (hash + (value != null ? value.hashCode() : 0)) * 31;
        kotlin.jvm.functions.Function1 action = this.action;
        return combined + (action != null ? action.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Route(path=" + this.path + ", description=" + this.description + ", action=" + this.action + ")";
    }
}
