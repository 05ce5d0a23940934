package com.pritelor.core;

import android.content.Context;
import android.database.Cursor;

import b.f.b.g;
import b.f.b.k;
import b.f.b.n;
import b.f.b.p;
import b.h.e;

import com.pritelor.analytics.AnalyticsComponent;
import com.pritelor.analytics.DatabaseModule;
import com.pritelor.analytics.NetworkModule;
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
import com.pritelor.routing.Router3;
import com.pritelor.screen.ScreenSpec;
import com.pritelor.screen.map.MapScreen;
import com.pritelor.screen.map.MapScreenModule;
import com.pritelor.screen.terms.TermsScreen;
import com.selbero.azimov.Database.DetailsCallbacks;
import com.selbero.azimov.Database.DetailsRow;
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
    private final b.e_2 appComponents;
    private final b.e_2 screenComponents;

    /**
     * Both component collections are built lazily, on first access.
     */
    public CoreFeatures(Context context, ProductBase product) {
        b.f.b.j.b(context, "context");
        b.f.b.j.b(product, "product");
        this.context = context;
        this.product = product;
        this.name = "Core";
        String versionName = this.context.getString(R.string.product_version);
        b.f.b.j.a(versionName, "context.getString(R.string.product_version)");
        this.version = versionName;

        // Neither array is built here, so building can use product state that is not ready yet
        // when this object is constructed.
        this.appComponents = b.f_2.a((b.f.a.a_2) (new CoreFeatures.appComponentsInitializer()));
        this.screenComponents = b.f_2.a((b.f.a.a_2) (new CoreFeatures.screenComponentsInitializer()));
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
    public Map<String, b.f.a.d_2<Cursor, DetailsCallbacks, DataObject, DetailsRow>> getCursorFunctions() {
        return Feature.FeatureDefaults.defaultCursorFunctions(this);
    }

    private final ComponentBundle<? extends AppComponent>[] buildAppComponents() {
        // Order matters for anything that walks this array. The AppInfoProvider, analytics and
        // beacon bundles carry a lazy initializer; every other entry is built with mask 4 and so
        // has none.
        return new ComponentBundle[] {(ComponentBundle)(new ComponentBundle(p.a(SSLPinningRegistry.class), (Component)(new SSLPinningRegistry(this.contextOf(this).getResources().getAssets())), (ValueRunnable)null, 4, (g)null)), (ComponentBundle)(new ComponentBundle(p.a(AppInfoProvider.class), (Component)(new AppInfoProvider(this.contextOf(this))), (ValueRunnable)(new AppInfoReporter(this.productOf(this).getCrashManager())))), (ComponentBundle)(new ComponentBundle(p.a(MultiEventComponentContract.class), (Component)(new MultiEventComponent(this.contextOf(this))), (ValueRunnable)null, 4, (g)null)), (ComponentBundle)(new ComponentBundle(p.a(AnalyticsComponent.class), (Component)(new NetworkModule(this.contextOf(this), this.productOf(this), new PrefsProvider())), (ValueRunnable)(new DatabaseModule(this.contextOf(this))))), (ComponentBundle)(new ComponentBundle(p.a(UserSyncManager.class), (Component)(new UserSyncManager()), (ValueRunnable)null, 4, (g)null)), (ComponentBundle)(new ComponentBundle(p.a(NavigationComponent.class), (Component)(new NavigationComponent()), (ValueRunnable)null, 4, (g)null)), (ComponentBundle)(new ComponentBundle(p.a(BeaconComponent.class), (Component)(new BeaconComponent(this.productOf(this))), (ValueRunnable)(new BeaconModule(this.productOf(this))))), (ComponentBundle)(new ComponentBundle(p.a(Router3.class), (Component)(new Router3()), (ValueRunnable)null, 4, (g)null))};
    }

    private final class appComponentsInitializer extends k implements b.f.a.a_2 {

        appComponentsInitializer() {
            super(0);
        }

        @Override
        public Object a() {
            return CoreFeatures.this.buildAppComponents();
        }
    }

    private final ComponentBundle<? extends ScreenSpec>[] buildScreenComponents() {
        // TermsScreen takes the analytics component from the product at build time, so the product
        // must be able to supply AnalyticsComponent when screen components are first requested.
        return new ComponentBundle[] {(ComponentBundle)(new ComponentBundle(p.a(TermsScreen.class), (Component)(new TermsScreen((AnalyticsComponent)this.productOf(this).getAppComponent(AnalyticsComponent.class))), (ValueRunnable)null, 4, (g)null)), (ComponentBundle)(new ComponentBundle(p.a(DetailProvider.class), (Component)(new DetailSections(this.productOf(this))), (ValueRunnable)null, 4, (g)null)), (ComponentBundle)(new ComponentBundle(p.a(MapScreen.class), (Component)(new MapScreenModule()), (ValueRunnable)null, 4, (g)null))};
    }

    private final class screenComponentsInitializer extends k implements b.f.a.a_2 {

        screenComponentsInitializer() {
            super(0);
        }

        @Override
        public Object a() {
            return CoreFeatures.this.buildScreenComponents();
        }
    }

    private final ComponentBundle<? extends AppComponent>[] loadAppComponents() {
        b.e_2 lazy = this.appComponents;
        e property = componentDelegates[0];
        // The first call runs buildAppComponents and later calls get the same array back, so
        // components are created only once per CoreFeatures.
        ComponentBundle<? extends AppComponent>[] value = (ComponentBundle<? extends AppComponent>[]) lazy.a();
        return value;
    }

    private final ComponentBundle<? extends ScreenSpec>[] loadScreenComponents() {
        b.e_2 lazy = this.screenComponents;
        e property = componentDelegates[1];
        // Lazily builds the screen bundles on first call and reuses that array afterwards.
        ComponentBundle<? extends ScreenSpec>[] value = (ComponentBundle<? extends ScreenSpec>[]) lazy.a();
        return value;
    }

    @Override
    public ComponentBundle<? extends AppComponent>[] getAppComponents() {
        return this.loadAppComponents();
    }

    @Override
    public ComponentBundle<? extends ScreenSpec>[] getScreenComponents() {
        return this.loadScreenComponents();
    }

    public static final Context contextOf(CoreFeatures coreFeatures) {
        return coreFeatures.context;
    }

    public static final ProductBase productOf(CoreFeatures coreFeatures) {
        return coreFeatures.product;
    }

    /**
     * Property descriptors for the two lazy fields, indexed 0 for app components and 1 for screen
     * components.
     */
    static final e[] componentDelegates = {(e)p.a(new n(p.a(CoreFeatures.class), "_appComponents", "get_appComponents()[Lcom/pritelor/core/ComponentBundle;")), (e)p.a(new n(p.a(CoreFeatures.class), "_screenComponents", "get_screenComponents()[Lcom/pritelor/core/ComponentBundle;"))};
}
