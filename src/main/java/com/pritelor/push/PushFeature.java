/*
 * Registers the push feature under the name "Push", with the version read from a string resource,
 * and hands out two arrays of component bundles. The app components pair PushComponents with
 * PushModule, and TagSyncService with UrbanAirshipTagger. The screen components pair the
 * preferences screen with a PushPreferencesComponent built from the product, and PushMessageView
 * with PushMessageScreen. A Kotlin Lazy builds each array on its first request and returns that
 * same array afterwards. Cursor functions come from the Feature defaults.
 */
package com.pritelor.push;

import android.content.Context;
import android.database.Cursor;

import com.pritelor.core.AppComponent;
import com.pritelor.core.Component;
import com.pritelor.core.ComponentBundle;
import com.pritelor.core.Feature;
import com.pritelor.core.app.ProductBase;
import com.pritelor.push.ui.PushMessageView;
import com.pritelor.push.ui.PushPreferencesComponent;
import com.pritelor.push.ui.PushPreferencesScreen;
import com.pritelor.push.urbanairship.PushMessageScreen;
import com.pritelor.push.urbanairship.PushModule;
import com.pritelor.screen.ScreenSpec;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.R;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.services.TagSyncService;
import com.selbero.azimov.services.UrbanAirshipTagger;

import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class PushFeature implements Feature {

    private final ProductBase product;

    private final String name;

    private final String version;

    /**
     * Starts from the shared, stateless AppComponentsFactory, but each PushFeature gets its own
     * Lazy, so each feature builds its own PushModule and UrbanAirshipTagger once.
     */
    private final Lazy coreComponentsLazy;

    /**
     * This initializer needs the enclosing instance because the preferences component is built
     * from this feature's product.
     */
    private final Lazy screenComponentsLazy;

    // Metadata of the lazily initialized component properties
    static final KProperty[] propertyRefs = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PushFeature.class), "_appComponents", "get_appComponents()[Lcom/pritelor/core/ComponentBundle;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PushFeature.class), "_screenComponents", "get_screenComponents()[Lcom/pritelor/core/ComponentBundle;"))};

    public PushFeature(final Context context, final ProductBase productBase) {
        product = productBase;
        name = "Push";
        // The context is used only here and is not kept, so later calls never touch it.
        version = context.getString(R.string.product_version);
        // LazyKt.lazy with a single argument initializes under synchronization, so concurrent
        // first calls to getAppComponents still run the factory only once.
        coreComponentsLazy = LazyKt.lazy(AppComponentsFactory.INSTANCE);
        final class ScreenComponentsFactory extends Lambda<ComponentBundle<? extends ScreenSpec>[]> implements Function0<ComponentBundle<? extends ScreenSpec>[]> {
            ScreenComponentsFactory() {
                // An arity of 0 matches Function0, so invoke takes no arguments.
                super(0);
            }

            @Override
            public ComponentBundle<? extends ScreenSpec>[] invoke() {
                return createComponents();
            }

            public final ComponentBundle<? extends ScreenSpec>[] createComponents() {
                // The product is read through getProduct when invoke first runs, not at
                // construction, and each feature gets a new PushPreferencesComponent and
                // PushMessageScreen.
                return new ComponentBundle[]{new ComponentBundle<>(Reflection.getOrCreateKotlinClass(PushPreferencesScreen.class), (Component) new PushPreferencesComponent(getProduct(PushFeature.this)), null, 4, null), new ComponentBundle<>(Reflection.getOrCreateKotlinClass(PushMessageView.class), (Component) new PushMessageScreen(), null, 4, null)};
            }
        }
        screenComponentsLazy = LazyKt.lazy(new ScreenComponentsFactory());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public ComponentBundle<? extends AppComponent>[] getAppComponents() {
        // Every call after the first returns the same cached array instance, so a change to its
        // elements is visible to later callers.
        return getCoreComponents();
    }

    @Override
    public ComponentBundle<? extends ScreenSpec>[] getScreenComponents() {
        return loadScreenComponents();
    }

    @Override
    public Map<String, Function3<Cursor, DetailsCallbacks, DataObject, DetailsRow>> getCursorFunctions() {
        // No push-specific cursor handling; the defaults are derived from this feature.
        return Feature.FeatureDefaults.defaultCursorFunctions(this);
    }

    private ComponentBundle<? extends AppComponent>[] getCoreComponents() {
        Lazy lazy = coreComponentsLazy;
        KProperty property = propertyRefs[0];
        // The raw Lazy needs this unchecked cast back to the bundle array type.
        return (ComponentBundle[]) lazy.getValue();
    }

    private ComponentBundle<? extends ScreenSpec>[] loadScreenComponents() {
        Lazy lazy = screenComponentsLazy;
        KProperty property = propertyRefs[1];
        return (ComponentBundle[]) lazy.getValue();
    }

    /**
     * Static accessor that lets the local ScreenComponentsFactory reach the private product field.
     */
    public static final ProductBase getProduct(PushFeature feature) {
        return feature.product;
    }

    private static final class AppComponentsFactory extends Lambda<ComponentBundle<? extends AppComponent>[]> implements Function0<ComponentBundle<? extends AppComponent>[]> {
        /**
         * One shared instance is enough because the factory holds no state and builds new bundles
         * on every invoke.
         */
        public static final AppComponentsFactory INSTANCE = new AppComponentsFactory();

        AppComponentsFactory() {
            super(0);
        }

        @Override
        public ComponentBundle<? extends AppComponent>[] invoke() {
            return createComponents();
        }

        public final ComponentBundle<? extends AppComponent>[] createComponents() {
            // Runs at most once per feature through that feature's Lazy, and the PushComponents
            // bundle comes before the tag-sync bundle.
            return new ComponentBundle[]{new ComponentBundle<>(Reflection.getOrCreateKotlinClass(PushComponents.class), (Component) new PushModule(), null, 4, null), new ComponentBundle<>(Reflection.getOrCreateKotlinClass(TagSyncService.class), (Component) new UrbanAirshipTagger(), null, 4, null)};
        }
    }

}
