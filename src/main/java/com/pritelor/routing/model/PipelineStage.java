package com.pritelor.routing.model;

import a.a.r;

import b.f.b.j;

/**
 * A named step whose action maps one context to a stream of contexts, so a stage may emit zero,
 * one or many results.
 */
public final class PipelineStage {

    private final String name;
    private final b.f.a.b_2<RoutingContext, r<RoutingContext>> action;

    public PipelineStage(String name, b.f.a.b_2<? super RoutingContext, ? extends r<RoutingContext>> action) {
        j.b(name, "name");
        j.b(action, "action");
        this.name = name;
        // The unchecked cast narrows the wildcard types; it holds as long as the action only
        // consumes RoutingContext and produces r<RoutingContext>.
        this.action = (b.f.a.b_2<RoutingContext, r<RoutingContext>>) (b.f.a.b_2) action;
    }

    public final String getName() {
        return name;
    }

    public final b.f.a.b_2<RoutingContext, r<RoutingContext>> getAction() {
        return action;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PipelineStage) {
                PipelineStage other = (PipelineStage)obj;
                // Equality depends on the action's own equals, which is usually identity, so two
                // stages with equal names and separately created actions are unequal.
                if (j.a((Object)this.name, (Object)other.name) && j.a(this.action, other.action)) {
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
        String name = this.name;
        int hash = (name != null ? name.hashCode() : 0) * 31;
        b.f.a.b_2 action = this.action;
        return hash + (action != null ? action.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "PipelineStage(name=" + this.name + ", action=" + this.action + ")";
    }
}
