package com.pritelor.core;

import b.f.b.g;
import b.f.b.j;

/**
 * Pairs a component with the class it is registered under and an optional initializer; equality
 * and hash cover all three fields.
 */
public final class ComponentBundle<T extends Component> {
    private final b.h.b_2<T> kClass;
    private final T component;
    private final ValueRunnable<T> lazyInitializer;

    /**
     * Bit 4 of mask drops the given initializer, so callers pass null, 4 to bundle a component
     * with no lazy initializer.
     */
    public ComponentBundle(b.h.b_2 kClass, Component component, ValueRunnable lazyInitializer, int mask, g marker) {
        this(kClass, (T)component, (mask & 4) != 0 ? (ValueRunnable)null : lazyInitializer);
    }

    /**
     * kClass and component are checked by j.b; lazyInitializer may be null.
     */
    public ComponentBundle(b.h.b_2<T> kClass, T component, ValueRunnable<T> lazyInitializer) {
        j.b(kClass, "kClass");
        j.b(component, "component");
        this.kClass = kClass;
        this.component = component;
        this.lazyInitializer = lazyInitializer;
    }

    public final b.h.b_2<T> getKClass() {
        return kClass;
    }

    public final T getComponent() {
        return component;
    }

    public final ValueRunnable<T> getLazyInitializer() {
        return lazyInitializer;
    }


    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ComponentBundle) {
                ComponentBundle bundle = (ComponentBundle)other;
                if (j.a(this.kClass, bundle.kClass) && j.a(this.component, bundle.component) && j.a(this.lazyInitializer, bundle.lazyInitializer)) {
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
        b.h.b_2 kClass = this.kClass;
        // Combines the three field hashes in the usual 31-multiplier pattern, with 0 for any null
        // field.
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
