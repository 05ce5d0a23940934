/*
 * Holds one component together with the class it is keyed by and an optional ValueRunnable, as a
 * value object whose equality depends on all three fields. The key class and the instance need not
 * be the same type, so a bundle can pair an interface or other type with an instance of a
 * different class.
 */
package com.pritelor.core;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ComponentBundle<T extends Component> {
    private final kotlin.reflect.KClass<T> kClass;
    private final T component;
    private final ValueRunnable<T> lazyInitializer;

    /**
     * Convenience overload: when bit 4 of mask is set, the given lazyInitializer is ignored and
     * null is stored, so callers can pass mask 4 with a null initializer to mean "none". The
     * marker argument is not read.
     */
    public ComponentBundle(kotlin.reflect.KClass kClass, Component component, ValueRunnable lazyInitializer, int mask, DefaultConstructorMarker marker) {
        this(kClass, (T)component, (mask & 4) != 0 ? (ValueRunnable)null : lazyInitializer);
    }

    /**
     * kClass and component are checked by Intrinsics.checkParameterIsNotNull; lazyInitializer may be null.
     */
    public ComponentBundle(kotlin.reflect.KClass<T> kClass, T component, ValueRunnable<T> lazyInitializer) {
        Intrinsics.checkParameterIsNotNull(kClass, "kClass");
        Intrinsics.checkParameterIsNotNull(component, "component");
        this.kClass = kClass;
        this.component = component;
        this.lazyInitializer = lazyInitializer;
    }

    public final kotlin.reflect.KClass<T> getKClass() {
        return kClass;
    }

    public final T getComponent() {
        return component;
    }

    public final ValueRunnable<T> getLazyInitializer() {
        return lazyInitializer;
    }


    /**
     * Two bundles are equal only when the key, component and initializer all compare equal;
     * Intrinsics.areEqual treats two nulls as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ComponentBundle) {
                ComponentBundle bundle = (ComponentBundle)other;
                if (Intrinsics.areEqual(this.kClass, bundle.kClass) && Intrinsics.areEqual(this.component, bundle.component) && Intrinsics.areEqual(this.lazyInitializer, bundle.lazyInitializer)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Folds the three field hashes with multiplier 31, with null counting as 0; for hashes 1, 2
     * and 3 the result is (1*31 + 2)*31 + 3 = 1026.
     */
    @Override
    public int hashCode() {
        kotlin.reflect.KClass kClass = this.kClass;
        int result = (kClass != null ? kClass.hashCode() : 0) * 31;
        Component component = this.component;
        result = (result + (component != null ? component.hashCode() : 0)) * 31;
        ValueRunnable lazyInitializer = this.lazyInitializer;

        return result + (lazyInitializer != null ? lazyInitializer.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ComponentBundle(kClass=" + this.kClass + ", component=" + this.component + ", lazyInitializer=" + this.lazyInitializer + ")";
    }
}
