/*
 * Wraps a view model's mapIntent as a one-argument function object, so it can be passed through
 * Function1Adapter into the state pipeline's flatMap. invoke casts its argument to MviIntent and
 * calls mapIntent on the view model held as receiver. getOwner, getName and getSignature describe
 * that target method to Kotlin reflection.
 */
package com.pritelor.mvi.viewmodel;

import com.pritelor.mvi.intent.MviIntent;

import io.reactivex.Observable;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class MapIntentReference extends FunctionReference implements Function1 {

    MapIntentReference(MviViewModel receiver) {
        super(1, receiver);
    }

    public final Observable mapIntent(MviIntent intent) {
        MviViewModel viewModel = (MviViewModel) this.receiver;
        return viewModel.mapIntent(intent);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(MviViewModel.class);
    }

    @Override
    public final String getName() {
        return "mapIntent";
    }

    @Override
    public final String getSignature() {
        return "mapIntent(Lcom/pritelor/mvi/intent/MviIntent;)Lio/reactivex/Observable;";
    }

    @Override
    public Object invoke(Object intent) {
        return mapIntent((MviIntent) intent);
    }
}
