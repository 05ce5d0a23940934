/*
 * Pairs a stage name with a function that maps a RoutingContext to an Observable of contexts, so
 * one stage may emit zero, one or many contexts. Both parts are required and fixed at
 * construction, and equality and hashing use the name and the function object together.
 */
package com.pritelor.routing.model;

import io.reactivex.Observable;

import kotlin.jvm.internal.Intrinsics;

public final class PipelineStage {

    private final String name;
    private final kotlin.jvm.functions.Function1<RoutingContext, Observable<RoutingContext>> action;

    public PipelineStage(String name, kotlin.jvm.functions.Function1<? super RoutingContext, ? extends Observable<RoutingContext>> action) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(action, "action");
        this.name = name;
        // The unchecked cast narrows the wildcard types; it holds as long as the action only
        // consumes RoutingContext and produces Observable<RoutingContext>.
        this.action = (kotlin.jvm.functions.Function1<RoutingContext, Observable<RoutingContext>>) (kotlin.jvm.functions.Function1) action;
    }

    public final String getName() {
        return name;
    }

    public final kotlin.jvm.functions.Function1<RoutingContext, Observable<RoutingContext>> getAction() {
        return action;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PipelineStage) {
                PipelineStage other = (PipelineStage)obj;
                // The action is compared with its own equals, so stages built from different
                // function objects differ unless that function type defines value equality.
                if (Intrinsics.areEqual(this.name, other.name) && Intrinsics.areEqual(this.action, other.action)) {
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
        // Computes 31 * hash(name) + hash(action), using 0 for a null part.
        kotlin.jvm.functions.Function1 action = this.action;
        return hash + (action != null ? action.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "PipelineStage(name=" + this.name + ", action=" + this.action + ")";
    }
}
