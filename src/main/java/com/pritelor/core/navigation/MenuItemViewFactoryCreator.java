/*
 * Supplies new MenuItemViewFactory objects through a shared zero-argument Kotlin function.
 * NavigationComponent passes INSTANCE to a lazy delegate, which calls invoke once and keeps the
 * result. Each direct call to invoke or create builds a new factory.
 */
package com.pritelor.core.navigation;

import androidx.annotation.NonNull;

import com.pritelor.core.navigation.view.item.MenuItemViewFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Create a new MenuItemViewFactory instance. */
final class MenuItemViewFactoryCreator extends Lambda implements Function0 {

    public static final MenuItemViewFactoryCreator INSTANCE;

    @Override
    public Object invoke() {
        return create();
    }

    static {
        MenuItemViewFactoryCreator instance = new MenuItemViewFactoryCreator();
        INSTANCE = instance;
    }

    MenuItemViewFactoryCreator() {
        // The 0 passed to Lambda is the function's arity, which matches Function0 taking no
        // arguments.
        super(0);
    }

    @NonNull
    public final MenuItemViewFactory create() {
        return new MenuItemViewFactory();
    }
}
