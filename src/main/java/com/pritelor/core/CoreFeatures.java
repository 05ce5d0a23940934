/*
 * Supplies the core set of app and screen component bundles for a product, built from an Android
 * Context and a ProductBase. The two arrays are created lazily: the getters read through kotlin
 * Lazy holders, whose initializers call buildAppComponents and buildScreenComponents on first
 * access. Builders reach the context and product through the static contextOf and productOf
 * accessors. The feature name is fixed as "Core" and the version is read from a string resource at
 * construction, so a missing resource fails the constructor rather than a later call.
 */
package com.pritelor.core;

import android.content.Context;
import android.database.Cursor;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.pritelor.analytics.AnalyticsComponent;
import com.pritelor.analytics.DatabaseModule;
import com.pritelor.analytics.NetworkModule;
import com.pritelor.bus.EventBus;
import com.pritelor.beacon.BeaconComponent;
import com.pritelor.beacon.BeaconModule;
import com.pritelor.core.account.UserSyncManager;
import com.pritelor.core.app.AppInfoProvider;
import com.pritelor.core.app.AppInfoReporter;
import com.pritelor.core.app.PrefsProvider;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.navigation.NavigationComponent;
import com.pritelor.core.ssl.SSLPinningRegistry;
import com.pritelor.detail.DetailProvider;
import com.pritelor.detail.DetailSections;
import com.pritelor.multievent.MultiEventComponent;
import com.pritelor.multievent.MultiEventComponentContract;
import com.pritelor.routing.RouterComponent;
import com.pritelor.screen.ScreenSpec;
import com.pritelor.screen.map.MapScreen;
import com.pritelor.screen.map.MapScreenModule;
import com.pritelor.screen.terms.TermsScreen;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.R;
import com.selbero.azimov.data.DataObject;

import java.util.Map;

/**
 * The set of _AppComponents_ and _ScreenSpecs_ that make up the core of EventBase
 * applications.
 */
public class CoreFeatures implements Feature {
    private final Context context;
    private final ProductBase product;
    private final String name;
    private final String version;
    /**
     * Lazy holders for the two bundle arrays; each array is built at most once and the same array
     * is returned on every later call.
     */
    private final kotlin.Lazy appComponents;
    private final kotlin.Lazy screenComponents;

    /**
     * Both component collections are built lazily, on first access.
     */
    public CoreFeatures(Context context, ProductBase product) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(product, "product");
        this.context = context;
        this.product = product;
        this.name = "Core";
        // The version comes from the product_version resource; the null check throws at
        // construction if getString returns null.
        String versionName = this.context.getString(R.string.product_version);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(versionName, "context.getString(R.string.product_version)");
        this.version = versionName;

        // kotlin.LazyKt.lazy without a mode is synchronized, so concurrent first callers still run
        // each builder only once; nothing is built until a getter is first called.
        this.appComponents = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) (new CoreFeatures.appComponentsInitializer()));
        this.screenComponents = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) (new CoreFeatures.screenComponentsInitializer()));
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    @Override
    public Map<String, kotlin.jvm.functions.Function3<Cursor, DetailsCallbacks, DataObject, DetailsRow>> getCursorFunctions() {
        // Uses the shared default, which returns null, so this feature contributes no cursor
        // functions.
        return Feature.FeatureDefaults.defaultCursorFunctions(this);
    }

    private final ComponentBundle<? extends AppComponent>[] buildAppComponents() {
        // Builds nine app bundles; three carry an initializer (AppInfoReporter, DatabaseModule,
        // BeaconModule) and the rest pass mask 4 so the initializer is null. Each call creates new
        // component instances, which is why it is only reached through the lazy holder. The
        // EventBus key is paired with a NetworkModule instance, and SyncApi with UserSyncApi.
        return new ComponentBundle[] {(ComponentBundle)(new ComponentBundle(Reflection.getOrCreateKotlinClass(SSLPinningRegistry.class), (Component)(new SSLPinningRegistry(this.contextOf(this).getResources().getAssets())), (ValueRunnable)null, 4, (DefaultConstructorMarker)null)), (ComponentBundle)(new ComponentBundle(Reflection.getOrCreateKotlinClass(AppInfoProvider.class), (Component)(new AppInfoProvider(this.contextOf(this))), (ValueRunnable)(new AppInfoReporter(this.productOf(this).getFeatures())))), (ComponentBundle)(new ComponentBundle(Reflection.getOrCreateKotlinClass(MultiEventComponentContract.class), (Component)(new MultiEventComponent(this.contextOf(this))), (ValueRunnable)null, 4, (DefaultConstructorMarker)null)), (ComponentBundle)(new ComponentBundle(Reflection.getOrCreateKotlinClass(EventBus.class), (Component)(new NetworkModule(this.contextOf(this), this.productOf(this), new PrefsProvider())), (ValueRunnable)(new DatabaseModule(this.contextOf(this))))), (ComponentBundle)(new ComponentBundle(Reflection.getOrCreateKotlinClass(UserSyncManager.class), (Component)(new UserSyncManager()), (ValueRunnable)null, 4, (DefaultConstructorMarker)null)), (ComponentBundle)(new ComponentBundle(Reflection.getOrCreateKotlinClass(com.pritelor.sync.SyncApi.class), (Component)(new com.pritelor.sync.UserSyncApi()), (ValueRunnable)null, 4, (DefaultConstructorMarker)null)), (ComponentBundle)(new ComponentBundle(Reflection.getOrCreateKotlinClass(NavigationComponent.class), (Component)(new NavigationComponent()), (ValueRunnable)null, 4, (DefaultConstructorMarker)null)), (ComponentBundle)(new ComponentBundle(Reflection.getOrCreateKotlinClass(BeaconComponent.class), (Component)(new BeaconComponent(this.productOf(this))), (ValueRunnable)(new BeaconModule(this.productOf(this))))), (ComponentBundle)(new ComponentBundle(Reflection.getOrCreateKotlinClass(RouterComponent.class), (Component)(new RouterComponent()), (ValueRunnable)null, 4, (DefaultConstructorMarker)null))};
    }

    /**
     * Lazy initializer for the app bundles; invoke simply delegates to buildAppComponents on the
     * enclosing instance.
     */
    private final class appComponentsInitializer extends Lambda implements kotlin.jvm.functions.Function0 {

        appComponentsInitializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            return CoreFeatures.this.buildAppComponents();
        }
    }

    private final ComponentBundle<? extends ScreenSpec>[] buildScreenComponents() {
        // Builds three screen bundles, none with an initializer. The TermsScreen bundle asks the
        // product for the component keyed by EventBus and casts it to AnalyticsComponent, so the
        // product must supply a component for that key that is either null or an
        // AnalyticsComponent by the time this first runs, or the cast throws ClassCastException.
        return new ComponentBundle[] {(ComponentBundle)(new ComponentBundle(Reflection.getOrCreateKotlinClass(TermsScreen.class), (Component)(new TermsScreen((AnalyticsComponent)this.productOf(this).getComponent(EventBus.class))), (ValueRunnable)null, 4, (DefaultConstructorMarker)null)), (ComponentBundle)(new ComponentBundle(Reflection.getOrCreateKotlinClass(DetailProvider.class), (Component)(new DetailSections(this.productOf(this))), (ValueRunnable)null, 4, (DefaultConstructorMarker)null)), (ComponentBundle)(new ComponentBundle(Reflection.getOrCreateKotlinClass(MapScreen.class), (Component)(new MapScreenModule()), (ValueRunnable)null, 4, (DefaultConstructorMarker)null))};
    }

    /**
     * Lazy initializer for the screen bundles; invoke delegates to buildScreenComponents.
     */
    private final class screenComponentsInitializer extends Lambda implements kotlin.jvm.functions.Function0 {

        screenComponentsInitializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            return CoreFeatures.this.buildScreenComponents();
        }
    }

    /**
     * Returns the value held by the appComponents lazy, triggering the build on the first call;
     * the matching entry of componentDelegates is read but does not affect the result.
     */
    private final ComponentBundle<? extends AppComponent>[] loadAppComponents() {
        kotlin.Lazy lazy = this.appComponents;
        KProperty property = componentDelegates[0];
        return (ComponentBundle<? extends AppComponent>[]) lazy.getValue();
    }

    private final ComponentBundle<? extends ScreenSpec>[] loadScreenComponents() {
        kotlin.Lazy lazy = this.screenComponents;
        KProperty property = componentDelegates[1];
        return (ComponentBundle<? extends ScreenSpec>[]) lazy.getValue();
    }

    @Override
    public ComponentBundle<? extends AppComponent>[] getAppComponents() {
        return this.loadAppComponents();
    }

    @Override
    public ComponentBundle<? extends ScreenSpec>[] getScreenComponents() {
        return this.loadScreenComponents();
    }

    /**
     * Static accessors for the builders; they return the fields as stored and add no checks.
     */
    public static final Context contextOf(CoreFeatures coreFeatures) {
        return coreFeatures.context;
    }

    public static final ProductBase productOf(CoreFeatures coreFeatures) {
        return coreFeatures.product;
    }

    /**
     * Property references for the two lazy properties, indexed 0 for app components and 1 for
     * screen components, matching the indices used in the load methods.
     */
    static final KProperty[] componentDelegates = {(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CoreFeatures.class), "_appComponents", "get_appComponents()[Lcom/pritelor/core/ComponentBundle;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CoreFeatures.class), "_screenComponents", "get_screenComponents()[Lcom/pritelor/core/ComponentBundle;"))};
}
