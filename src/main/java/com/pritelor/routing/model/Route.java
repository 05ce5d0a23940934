package com.pritelor.routing.model;

import b.f.b.j;

/**
 * A path with its description and the action that turns a matched context into the next one.
 */
public final class Route {
    private final String path;
    private final String description;
    private final b.f.a.b_2<RoutingContext, RoutingContext> action;

    public Route(String path, String description, b.f.a.b_2<? super RoutingContext, ? extends RoutingContext> action) {
        j.b(path, "path");
        j.b(description, "description");
        j.b(action, "action");
        this.path = path;
        this.description = description;
        // The cast only narrows wildcards; callers see the action as RoutingContext to
        // RoutingContext.
        this.action = (b.f.a.b_2<RoutingContext, RoutingContext>) action;
    }

    public final String getPath() {
        return path;
    }

    public final b.f.a.b_2<RoutingContext, RoutingContext> getAction() {
        return action;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Route) {
                Route other = (Route)obj;
                // All three fields take part, so routes with the same path but different
                // descriptions or actions count as distinct.
                if (j.a((Object)this.path, (Object)other.path) && j.a((Object)this.description, (Object)other.description) && j.a(this.action, other.action)) {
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
        // Standard 31-multiplier combination; it stays consistent with equals because it uses the
        // same three fields.
        int hash = (value != null ? value.hashCode() : 0) * 31;
        value = this.description;
        int combined = (hash + (value != null ? value.hashCode() : 0)) * 31;
        b.f.a.b_2 action = this.action;
        return combined + (action != null ? action.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Route(path=" + this.path + ", description=" + this.description + ", action=" + this.action + ")";
    }
}
