/*
 * Supplies new MenuItemViewHolderFactory objects through one shared zero-argument Kotlin function.
 * NavigationComponent wraps INSTANCE in a lazy delegate, so only the first invoke from that
 * delegate builds the factory it keeps. Any later direct calls create fresh factories.
 */
package com.pritelor.core.navigation;

import androidx.annotation.NonNull;

import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolderFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Create a new MenuItemViewHolderFactory instance. */
final class MenuItemViewHolderFactoryCreator extends Lambda implements Function0 {

    public static final MenuItemViewHolderFactoryCreator INSTANCE;

    @Override
    public Object invoke() {
        return create();
    }

    static {
        MenuItemViewHolderFactoryCreator instance = new MenuItemViewHolderFactoryCreator();
        INSTANCE = instance;
    }

    MenuItemViewHolderFactoryCreator() {
        // Arity 0 agrees with the Function0 interface this lambda implements.
        super(0);
    }

    @NonNull
    public final MenuItemViewHolderFactory create() {
        return new MenuItemViewHolderFactory();
    }
}
