/*
 * Routing action that starts the debug activity and then ends the routing run. openDebugScreen
 * launches the screen as a side effect, and the Observable it returns emits one context passed
 * through RoutingContextKt.cancel with a reason text. invoke is the Kotlin Function1 entry point
 * that casts its argument and delegates.
 */
package com.pritelor.routing.debug;

import io.reactivex.Observable;

import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.pritelor.routing.model.RoutingContext;
import com.pritelor.routing.model.RoutingContextKt;
import com.selbero.azimov.Controller;
import com.selbero.azimov.debug.Debug_Activity;

final class OpenDebugAction extends Lambda implements kotlin.jvm.functions.Function1 {
    public static final OpenDebugAction INSTANCE = new OpenDebugAction();

    OpenDebugAction() {
        super(1);
    }

    public final Observable<RoutingContext> openDebugScreen(RoutingContext routingContext) {
        Intrinsics.checkParameterIsNotNull(routingContext, "routingContext");
        Intent intent = new Intent(Controller.getContext(), Debug_Activity.class);
        // NEW_TASK lets the activity start from a context that is not an Activity; combined with
        // CLEAR_TASK it empties the target task first, so the debug screen becomes the only
        // activity in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Controller.getContext().startActivity(intent);
        Observable observable = Observable.just(RoutingContextKt.cancel(routingContext, "Opened the debug screen"));
        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.just(nextContext)");
        return observable;
    }

    @Override
    public Object invoke(Object o) {
        return openDebugScreen((RoutingContext) o);
    }
}
