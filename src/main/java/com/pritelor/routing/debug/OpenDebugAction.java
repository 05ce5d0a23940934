package com.pritelor.routing.debug;

import a.a.r;

import android.content.Intent;

import b.f.b.j;
import b.f.b.k;

import com.pritelor.routing.model.RoutingContext;
import com.pritelor.routing.model.RoutingContextKt;
import com.selbero.azimov.Controller;
import com.selbero.azimov.debug.Debug_Activity;

/**
 * Pipeline stage that launches the debug activity and then ends routing.
 */
final class OpenDebugAction extends k implements b.f.a.b_2 {
    public static final OpenDebugAction INSTANCE = new OpenDebugAction();

    OpenDebugAction() {
        super(1);
    }

    public final r<RoutingContext> openDebugScreen(RoutingContext routingContext) {
        j.b(routingContext, "routingContext");
        Intent intent = new Intent(Controller.getContext(), Debug_Activity.class);
        // Started from the application context, so NEW_TASK is required; CLEAR_TASK drops the
        // existing task so the debug screen becomes the only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Controller.getContext().startActivity(intent);
        // The context is cancelled rather than passed on, so no later stage runs after the screen
        // opens.
        r observable = r.a(RoutingContextKt.cancel(routingContext, "Opened the debug screen"));
        j.a(observable, "Observable.just(nextContext)");
        return observable;
    }

    @Override
    public Object invoke(Object o) {
        return openDebugScreen((RoutingContext) o);
    }
}
