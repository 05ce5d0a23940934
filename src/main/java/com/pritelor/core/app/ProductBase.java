package com.pritelor.core.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.pritelor.analytics.AnalyticsManager;
import com.pritelor.analytics.AnalyticsTarget;
import com.pritelor.analytics.debug.DebugTracker;
import com.pritelor.analytics.tracking.DefaultTracker;
import com.pritelor.bus.EventBus;
import com.pritelor.config.AppConfig;
import com.pritelor.core.AppComponent;
import com.pritelor.core.ComponentBundle;
import com.pritelor.core.CoreFeatures;
import com.pritelor.core.Feature;
import com.pritelor.core.ValueRunnable;
import com.pritelor.core.barcode.BarcodeScanner;
import com.pritelor.core.barcode.BarcodeScannerImpl;
import com.pritelor.core.crash.CrashExtras;
import com.pritelor.core.crash.SentryLogger;
import com.pritelor.core.mvp.ActivityBinder;
import com.pritelor.core.navigation.NavigationComponent;
import com.pritelor.core.sharing.DisabledShareSync;
import com.pritelor.core.sharing.FacebookSocial;
import com.pritelor.core.sharing.LinkedInSocial;
import com.pritelor.core.ssl.DefaultStateHandler;
import com.pritelor.core.ssl.StateHandler;
import com.pritelor.core.util.Logger;
import com.pritelor.detail.DetailProvider;
import com.pritelor.detail.DetailSectionRegistry;
import com.pritelor.library.feature.crash.CrashManager;
import com.pritelor.library.feature.crash.DefaultCrashManager;
import com.pritelor.player.service.AudioServiceManager;
import com.pritelor.player.service.AudioServiceManagerImpl;
import com.pritelor.push.PushFeature;
import com.pritelor.screen.ScreenSpec;
import com.pritelor.screen.barcode.BarcodeDialog;
import com.pritelor.screen.search.factory.DefaultFragmentFactory;
import com.pritelor.screen.search.factory.FragmentFactory;
import com.selbero.azimov.R;
import com.selbero.azimov.Loader;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.ActionLinksAdapter;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.EventRowAdapter;
import com.selbero.azimov.adapter.PastEventCursorAdapter;
import com.selbero.azimov.adapter.RegistrationRowAdapter;
import com.selbero.azimov.adapter.VenueRowAdapter;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.common.BaseValidator;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.interfaces.MeetingRowSource;
import com.selbero.azimov.contracts.NotificationHandler;
import com.selbero.azimov.contracts.ResourceHandler;
import com.selbero.azimov.contracts.SessionHandler;
import com.selbero.azimov.data.CacheSettings;
import com.selbero.azimov.data.CatalogEvent;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DetailsDisplayQueries;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.Meeting;
import com.selbero.azimov.flags.FlagChecker;
import com.selbero.azimov.flags.ModernComponentFactory;
import com.selbero.azimov.fragments.ActionLinksFragment;
import com.selbero.azimov.fragments.FavoritesListFragment;
import com.selbero.azimov.fragments.FeedbackListFragment;
import com.selbero.azimov.navigation.MeetingRowFactory;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.factory.ComponentFactory;
import com.selbero.azimov.providers.ConfigSourceProvider;
import com.selbero.azimov.factory.CursorMapper;
import com.selbero.azimov.providers.DefaultMapper;
import com.selbero.azimov.factory.EventComponentFactory;
import com.selbero.azimov.providers.LegacyComponentFactory;
import com.selbero.azimov.providers.NotificationProvider;
import com.selbero.azimov.factory.ProfileTileFactory;
import com.selbero.azimov.factory.TileProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.DocumentService;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.FeedbackSyncApi;
import com.selbero.azimov.services.RegistrationService;
import com.selbero.azimov.services.SeatsRequest;
import com.selbero.azimov.services.LoginService;
import com.selbero.azimov.services.NoteSyncApi;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.services.SyncTracker;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.NavigationBundle;
import com.selbero.azimov.util.NotificationHelper;
import com.selbero.azimov.util.UrlTemplate;
import com.selbero.azimov.util.Util;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Product singleton holding module registrations, core components, screens and their lazy
 * factories; subclasses named ProductCustom replace the defaults.
 */
public class ProductBase {

    private static final String TAG = "eb.Product";

    private static ProductBase instance;

    protected final Context context;

    /**
     * @return True if test build.
     */
    public boolean isTestBuild() {
        return false;
    }

    /**
     * @return App features.
     */
    public final CrashManager getFeatures() {
        return features;
    }

    /**
     * Create the default feature manager.
     *
     * @return Crash manager.
     */
    protected CrashManager createDefaultFeatures() {
        return new DefaultCrashManager(ThreadPools.getPrimary().getExecutor());
    }

    /**
     * @return Module names mapped to their versions.
     */
    public Map<String, String> getSettingsMap() {
        // pairs
        final Map<String, String> out = new LinkedHashMap<>();

        // add the entries for all the modules
        for (Feature entry : this.modules) {
            // Insertion order matches module registration order; a repeated name keeps its first
            // position but takes the latest version.
            out.put(entry.getName(), entry.getVersion());
        }

        return out;
    }

    /**
     * @return Offline mode.
     */
    public boolean isOfflineMode() {
        return false;
    }

    /**
     * @return True to enable demo mode.
     */
    public boolean isDemoMode() {
        return false;
    }

    /**
     * @return External token.
     */
    public String getExternalToken() {
        return SyncPrefs.getExternalPrefs().getString("external_token", "");
    }

    /**
     * @return External user id.
     */
    public String getExternalUserId() {
        return SyncPrefs.getExternalPrefs().getString("external_user_id", "");
    }

    /**
     * Open the session component. Override me.
     *
     * @return Session handler.
     */
    public SessionHandler createSessionHandler() {
        return null;
    }

    /**
     * @return Document service.
     */
    public DocumentService createMainService() {
        return new DocumentService();
    }

    /**
     * @return Feedback list fragment.
     */
    public FeedbackListFragment createFeedbackListFragment() {
        return new FeedbackListFragment();
    }

    @Deprecated
    public Runnable createPendingRunnable() {
        return null;
    }

    /**
     * @return The default adapter mapper.
     */
    public DefaultMapper createDefaultMapper() {
        return new DefaultMapper();
    }

    /**
     * @return Null for default behaviour.
     */
    public ResourceHandler createResourceHandler() {
        return null;
    }

    /**
     * @return Feedback sync api.
     */
    public FeedbackSyncApi getDefaultManager() {
        return FeedbackSyncApi.getInstance();
    }

    /**
     * @return Component factory.
     */
    public ComponentFactory createNetworkChecker() {
        // The flag is read once per call, so each returned factory reflects the flag at that
        // moment.
        return new FlagChecker().isEnabled() ? new ModernComponentFactory() : new LegacyComponentFactory();
    }

    /**
     * @return State handler.
     */
    public StateHandler createStateHandler() {
        return new DefaultStateHandler();
    }

    /**
     * @return Barcode scanner.
     */
    public BarcodeScanner createBarcodeScanner() {
        return new BarcodeScannerImpl();
    }

    /**
     * @return Tile provider.
     */
    public TileProvider createImageLoader() {
        return new ProfileTileFactory();
    }

    /**
     * @return List of available styles.
     */
    @Deprecated
    public List<String> getStyleNames() {
        return DetailsDisplayQueries.DetailsStyle.getAllStyles();
    }

    /**
     * @return Details style holder.
     */
    @Deprecated
    public DetailsDisplayQueries.StyleHolder createStyle(String styleName) {
        return new DetailsDisplayQueries.StyleHolder(styleName);
    }

    // Registered core components.
    private AudioServiceManager player;
    private AnalyticsManager analytics;
    private NoteSyncApi services;

    // /////
    // Dynamic modules.
    // /////

    private CrashManager features;

    // The override modules.
    private final List<Feature> modules = new LinkedList<>();

    // /////
    // Core components.
    // /////

    private final Map<Class<? extends AppComponent>, AppComponent> coreComponents = new HashMap<>();
    /**
     * Keyed by class; registering the same class again replaces the earlier component.
     */
    private final Map<Class<? extends ScreenSpec>, ScreenSpec> screens = new HashMap<>();

    // Lazy initializers.
    private final Map<Class<? extends AppComponent>, ValueRunnable<? extends AppComponent>> coreFactories = new HashMap<>();
    private final Map<Class<? extends ScreenSpec>, ValueRunnable<? extends ScreenSpec>> screenFactories = new HashMap<>();

    /**
     * @param context Context.
     */
    protected ProductBase(Context context) {
        // Runs from the constructor, so overridden register methods in subclasses execute before
        // the subclass's own fields are initialized.
        this.context = context;

        // feature set + modules
        this.features = createDefaultFeatures();
        // Crash handlers go on before modules register, so later registration steps can already
        // report crashes.
        registerFeatures(features);
        // Modules must be in place before the three passes below, which walk the module list.
        this.registerDefaultModules();

        // register phases
        registerCoreComponents();
        registerScreenModules();
        // Core factories are resolved against already registered components, so this must follow
        // registerCoreComponents; a factory with no component throws.
        registerCoreFactories();
    }

    // Create notification channels if required.
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.createChannel(
                    this.context,
                    NotificationHelper.defaultChannelId,
                    context.getString(R.string.notifications_default_channel_name),
                    context.getString(R.string.notifications_default_channel_description),
                    NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

    // Register analytics.
    private void initAnalytics() {
        EventBus source = getComponent(EventBus.class);
        this.analytics = new AnalyticsManager(source);
        registerAnalytics(this.analytics);
    }

    // Create the shared player.
    private void initPlayer() {
        this.player = new AudioServiceManagerImpl(context);
    }

    // Submit the initialization to a background thread.
    private void scheduleBackgroundInit() {
        // Calls getScreen(DetailProvider), which runs that screen's pending factory on the IO
        // thread.
        ThreadPools.getIoPool().execute(() -> applyScreenConfig());
    }

    /**
     * Enable web debugging for apps in debug mode.
     */
    private void enableWebDebugging() {

        // Web debugging is turned on only when Util.isDataReady is true.
        if (!Util.isDataReady()) {
            return;
        }

        WebView.setWebContentsDebuggingEnabled(true);
    }

    /**
     * Initialize the components.
     */
    private void startCoreComponents() {
        // HashMap order, so components start in no defined order and must not depend on each
        // other's start.
        for (AppComponent c : coreComponents.values()) {
            c.start();
        }
    }

    /**
     * Post all the factories.
     */
    private void postCoreFactories() {
        for (ValueRunnable<? extends AppComponent> r : coreFactories.values()) {
            // Each factory runs on the IO pool, with no ordering between them or with later init
            // steps.
            ThreadPools.getIoPool().execute(r);
        }
    }

    /**
     * Register all the base screen definitions.
     */
    private void registerScreens() {
        // Throws if no NavigationComponent is registered.
        NavigationComponent screenComp = getComponent(NavigationComponent.class);
        for(ScreenSpec screened : screens.values()) {
            screened.start();

            // register the string path to the fragment
            Nav.register(screened.getTitle(), screened.getFragment().getClass().getName());

            // register the view bootstrap
            screenComp.getMenuItemViewHolderFactory().register(screened.getTitle(), screened.getDestination());
        }
    }

    /**
     * Register the module cursor functions with the detail section registry.
     */
    private void applyScreenConfig() {
        registerRemoteCalls(getScreen(DetailProvider.class).getSectionRegistry());
    }

    /**
     * @return Product instance.
     */
    public static ProductBase getInstance() {
        return instance;
    }

    /**
     * Cast the component to the requested type.
     *
     * @param type Method type.
     * @param component Object
     * @param <T> Class name.
     * @return Cast object.
     */
    private <K, T extends K> T resolveComponent(Class<T> type, K component) {
        // A missing entry and a wrongly typed entry both surface as IllegalArgumentException
        // naming the requested type.
        if (component == null) {
            throw new IllegalArgumentException("No component found for: " + type);
        }

        // cast it here
        try {
            return type.cast(component);
        } catch (ClassCastException ex) {
            throw new IllegalArgumentException("Component is not setup correctly for: " + type, ex);
        }
    }

    /**
     * To load a derived instance of *ProductBase* if it exists.
     *
     * @param context Caller context.
     */
    public static void loadProduct(Context context) {

        // attempt to locate a custom application instance
        final String packageName = context.getPackageName() + ".ProductCustom";
        Class productClass = null;

        try {
            // The custom class is looked up as <package name>.ProductCustom; its absence is
            // expected and only logged.
            productClass = Class.forName(packageName);
        } catch (ClassNotFoundException ex) {
            Log.w(TAG, "Class.forName: " + packageName);
        } catch (Exception ex) {
            Log.w(TAG, "Class.forName: " + packageName, ex);
        }

        // attempt to load the instance
        if (productClass == null) {
            Log.w(TAG, "No custom product defined: " + packageName);
        } else {
            try {
                @SuppressWarnings("unchecked")
                final Constructor<ProductBase> constructor = productClass.getDeclaredConstructor(Context.class);
                // Allows a private or protected (Context) constructor in the custom class.
                constructor.setAccessible(true);

                // attempt to load the instance
                ProductBase.instance = constructor.newInstance(context);
            } catch (Exception ex) {
                // A failing custom constructor is logged and the base ProductBase is used instead.
                Log.e(TAG, "runConstructor", ex);
            }
        }

        // set the default if required
        if (ProductBase.instance == null) {
            ProductBase.instance = new ProductBase(context);
        }

        // once on startup go through this
        ProductBase.instance.onProductLoaded();
        ProductBase.instance.onReady();
    }

    /**
     * Called once after the product is loaded.
     */
    public void onProductLoaded() {
    }

    /**
     * @return Favorite sync api.
     */
    public FavoriteSyncApi createAccountService() {
        return new FavoriteSyncApi();
    }


    /**
     * @return Null by default.
     */
    public RegistrationService createOptionalService() {
        return null;
    }

    /**
     * Register the default trackers on the analytics target.
     */
    protected void registerAnalytics(AnalyticsTarget target) {
        target.addTracker(new DefaultTracker());

        // if required for debug mode (see: DebugTracker)
        if (DebugSettings.getInstance().isDebugEnabled()) {
            target.addTracker(new DebugTracker());
        }
    }

    /**
     * Create a request.
     *
     * @param context Context.
     * @param host    Domain.
     * @param cb      Callback to handle.
     * @return Request.
     */
    public SeatsRequest createPrompt(final Activity context, final String host, final SeatsRequest.JsonCallback cb) {
        return new SeatsRequest(context, host, cb);
    }

    /**
     * @return Login.
     */
    public AttendeeApi createSessionService() {
        return new LoginService();
    }

    /**
     * @return Service for background services.
     */
    public NoteSyncApi getServices() {
        return services;
    }

    /**
     * @param owner Activity.
     * @return Empty list by default.
     */
    public Collection<LifecycleListener> getSessionList(Activity owner) {
        return new ArrayList<>();
    }

    /**
     * Create the schedule sharing handler for the configured social network.
     *
     * @return Share handler.
     */
    public ActivityBinder createTrackingHandler() {
        ActivityBinder handle = new DisabledShareSync();

        // configured sync
        if (AppConfig.isEnableShareMySchedule()) {
            String network = AppConfig.getShareMyScheduleSocialNetwork();
            SocialNetwork targetSource; // check the network config here before sharing
            try {
                // Locale.US keeps the upper-casing stable under locales such as Turkish; an
                // unknown name falls to NONE. A null name would throw here.
                targetSource = SocialNetwork.valueOf(network.toUpperCase(Locale.US));
            } catch (IllegalArgumentException ex) {
                targetSource = SocialNetwork.NONE;
            }

            // construct the handler
            switch (targetSource) {
                case FACEBOOK:
                    handle = new FacebookSocial();
                    break;
                case LINKEDIN:
                    handle = new LinkedInSocial();
                    break;
                case NONE:
                default:
                    handle = new DisabledShareSync();
                    break;
            }
        }

        return handle;
    }

    /**
     * @return Notification interface ping.
     */
    public NotificationHandler createNotifications() {
        return new NotificationProvider();
    }

    /**
     * @return Config source.
     */
    public BaseValidator getConfigSource() {
        return ConfigSourceProvider.getInstance();
    }

    /**
     * @return Url template.
     */
    public UrlTemplate createSettings() {
        return new UrlTemplate();
    }


    /**
     * A product can override the adapter if needed.
     *
     * @param context
     * @param cursor
     * @param itemClickListener
     * @param imageUrlKey
     * @return
     */
    public RegistrationRowAdapter createTextAdapter(androidx.fragment.app.FragmentActivity context, Cursor cursor, View.OnClickListener itemClickListener, String imageUrlKey) {
        return new RegistrationRowAdapter(context, cursor, itemClickListener, imageUrlKey);
    }

    public ActionLinksAdapter createRowAdapter(BackHandler controller, Cursor c, String viewStyle, Integer defaultIcon, ActionLinksFragment.ViewSelectionListener selectionListener) {
        return null;
    }

    public EventAdapter createButtonAdapter(androidx.fragment.app.FragmentActivity context, View.OnClickListener itemClickListener) {
        return new PastEventCursorAdapter(context, itemClickListener);
    }

    public EventAdapter createCursorAdapter(androidx.fragment.app.FragmentActivity context, Cursor cursor, View.OnClickListener itemClickListener, String imageUrlKey) {
        return new EventAdapter(context, cursor, itemClickListener, imageUrlKey);
    }

    public EventAdapter createClickAdapter(androidx.fragment.app.FragmentActivity context, View.OnClickListener clickListener) {
        return new VenueRowAdapter(context, clickListener);
    }

    public EventAdapter createListAdapter(androidx.fragment.app.FragmentActivity context, DataObject object, View.OnClickListener clickListener) {
        return new EventRowAdapter(context, object, clickListener);
    }

    @Deprecated
    public CursorMapper createItemAdapter(DataObject dataObject, DetailsCallbacks callbacks) {
        if (dataObject.isType("meeting")) {
            return new EventComponentFactory(dataObject, callbacks, getScreen(DetailProvider.class));
        }
        return new CursorMapper(dataObject, callbacks, getScreen(DetailProvider.class));
    }

    public MeetingRowSource createEventAdapter(Meeting meeting, androidx.fragment.app.FragmentActivity parentObject) {
        return new MeetingRowFactory(meeting, parentObject);
    }

    public CursorMapper getSessionAdapter(DataObject item, DetailsCallbacks object) {
        return getScreen(DetailProvider.class).createDetailsSection(item, object);
    }

    public SyncTracker.Badge createSearchProvider(Context context, Event event) {
        return null;
    }

    /**
     * @return The gate a settings change must pass before it is applied; null (the default) applies
     * changes at once.
     */
    public com.selbero.azimov.interfaces.ChangeGate getChangeGate() {
        return null;
    }

    /**
     * @return The provider of extra per-screen menu items; the default adds and handles none.
     */
    public com.pritelor.core.menu.MenuProvider getMenuProvider() {
        return new com.pritelor.core.menu.MenuProvider() {
            @Override
            public void createMenu(Nav nav, android.view.Menu menu) {
            }

            @Override
            public boolean onItemSelected(Nav nav, android.view.MenuItem item) {
                return false;
            }
        };
    }

    /**
     * @return The meetings sync provider; the default product has none.
     */
    public com.selbero.azimov.interfaces.SyncProvider createDefaultAf() {
        return null;
    }


    public androidx.fragment.app.DialogFragment createFragment(Nav ns) {
        BarcodeDialog dialog = new BarcodeDialog();

        // store arguments
        Bundle args = new Bundle();
        NavigationBundle.putNavigation(ns, args);
        dialog.setArguments(args);

        return dialog;
    }

    public androidx.fragment.app.Fragment createAppLifecycle() {
        return new FavoritesListFragment();
    }

    public FragmentFactory createFragmentFactory() {
        return new DefaultFragmentFactory();
    }

    /**
     * Register the cursor functions of all modules.
     *
     * @param object Registry to register on.
     */
    protected void registerRemoteCalls(DetailSectionRegistry object) {
        for (Feature w : this.modules) {
            // Each module's cursor functions are added in module order, so a later module can
            // replace an earlier one's key.
            Map<String, kotlin.jvm.functions.Function3<Cursor, DetailsCallbacks, DataObject, DetailsRow>> map = w.getCursorFunctions();
            if (map != null) {
                for (Map.Entry<String, kotlin.jvm.functions.Function3<Cursor, DetailsCallbacks, DataObject, DetailsRow>> w2 : map.entrySet()) {
                    object.register(w2.getKey(), w2.getValue());
                }
            }
        }
    }

    /**
     * Register the default handlers on the feature manager.
     */
    protected void registerFeatures(CrashManager crashManager) {
        crashManager.addHandler(new SentryLogger(this.context));
        crashManager.addHandler(new CrashExtras(this.context));
    }

    /**
     * @param item
     */
    public void applyPasswordConfig(CatalogEvent item) {

        if(TextUtils.isEmpty(item.getPasswordResetPageUrl())) {
            return;
        }

        // store parameters here
        CacheSettings.getInstance().putString(Settings.cacheKey("CONFIG_favorite_sync_forgot_password", null), item.getPasswordResetPageUrl());
        // The password recovery flag is set only when a reset url exists; otherwise both keys are
        // left untouched.
        CacheSettings.getInstance().putBoolean(Settings.cacheKey("CONFIG_password_recovery_enabled", "false"), true);
    }

    /**
     * Register a core component.
     *
     * @param type Type.
     * @param component Component.
     */
    protected final void registerCoreComponent(Class<? extends AppComponent> type, AppComponent component) {
        coreComponents.put(type, component);
    }

    /**
     * Register a screen mapping.
     *
     * @param type Type.
     * @param screen Screen.
     */
    protected final void registerScreen(Class<? extends ScreenSpec> type, ScreenSpec screen) {
        screens.put(type, screen);
    }

    /**
     * Runs the task directly.
     *
     * @param runnable Task.
     * @param loader   Loader.
     */
    public void runWithLoader(Runnable runnable, Loader loader) {
        runnable.run();
    }

    /**
     * Register a core factory.
     *
     * @param type Type.
     * @param factory Factory.
     * @param <T>  Class name.
     */
    protected final <T extends AppComponent> void registerCoreFactory(final Class<T> type, ValueRunnable<T> factory) {
        // The factory receives its component at registration, so the component must already be
        // registered.
        factory.setValue(resolveComponent(type, coreComponents.get(type)));
        coreFactories.put(type, factory);
    }

    /**
     * Register a screen factory.
     *
     * @param type Type.
     * @param factory Factory.
     * @param <T>  Class name.
     */
    protected final <T extends ScreenSpec> void registerScreenFactory(final Class<T> type, ValueRunnable<T> factory) {
        factory.setValue(resolveComponent(type, screens.get(type)));
        screenFactories.put(type, factory);
    }

    /**
     * Load the component.
     *
     * @param type Type of object.
     * @param <T>  Class name.
     * @return Component.
     */
    public final <T extends AppComponent> T getComponent(Class<T> type) {
        return resolveComponent(type, coreComponents.get(type));
    }

    /**
     * Load the screen, running its pending factory first.
     *
     * @param type    Type of screen.
     * @param <T>     Class name.
     */
    public final <T extends ScreenSpec> T getScreen(Class<T> type) {
        final T screen = resolveComponent(type, screens.get(type));
        // Lock so a screen's factory runs at most once even if two threads request it together.
        synchronized (screenFactories) {
            // Unchecked cast; safe only because registerScreenFactory stores factories under their
            // own type.
            ValueRunnable<T> factory = (ValueRunnable<T>) screenFactories.get(type);
            if (factory != null) {
                factory.run();
                // Removing the factory makes later getScreen calls skip initialization.
                screenFactories.remove(type);
            }
            return screen;
        }
    }

    protected void onReady() {
    }

    /**
     * Boot up screen after products have been initialized.
     */
    public void initialize() {
        createNotificationChannel();
        // Order matters: components start before analytics pulls EventBus, and screens register
        // before their factories are queued.
        startCoreComponents();
        initAnalytics();
        initPlayer();
        createServices();
        postCoreFactories();
        registerScreens();
        // Screen factories are registered late, so getScreen before initialize returns an
        // uninitialized screen.
        registerScreenFactories();
        scheduleBackgroundInit();
        enableWebDebugging();
    }

    /**
     * @return Player manager.
     */
    public AudioServiceManager getPlayer() {
        return player;
    }

    /**
     * @return Analytics target.
     */
    public AnalyticsTarget getAnalytics() {
        return analytics;
    }

    /**
     * Create the background services.
     */
    protected void createServices() {
        services = new NoteSyncApi();
    }

    protected void registerDefaultModules() {
        this.registerModule(new CoreFeatures(this.context, this));
        this.registerModule(new PushFeature(this.context, this));
    }

    // go through modules and register core
    protected void registerCoreComponents() {
        for (Feature w : this.modules) {
            final ComponentBundle[] components = w.getAppComponents();
            if (components != null) {
                for (ComponentBundle r : components) {
                    // Components are keyed by the Java class of the bundle's kotlin class; the
                    // component is cast unchecked to AppComponent.
                    registerCoreComponent(kotlin.jvm.JvmClassMappingKt.getJavaClass(r.getKClass()), (AppComponent) r.getComponent());
                }
            }
        }
    }

    // go through modules and register screens
    protected void registerScreenModules() {
        for (Feature w : this.modules) {
            final ComponentBundle[] components = w.getScreenComponents();
            if (components != null) {
                for (ComponentBundle r : components) {
                    registerScreen(kotlin.jvm.JvmClassMappingKt.getJavaClass(r.getKClass()), (ScreenSpec) r.getComponent());
                }
            }
        }
    }

    // register all the factories of a computable type
    protected void registerCoreFactories() {
        for (Feature w : this.modules) {
            final ComponentBundle[] components = w.getAppComponents();
            if (components != null) {
                for (ComponentBundle r : components) {
                    ValueRunnable<AppComponent> factory = r.getLazyInitializer();
                    if (factory != null) {
                        registerCoreFactory(kotlin.jvm.JvmClassMappingKt.getJavaClass(r.getKClass()), factory);
                    }
                }
            }
        }
    }

    // register all the factories of a screen type
    protected void registerScreenFactories() {
        for (Feature w : this.modules) {
            final ComponentBundle[] components = w.getScreenComponents();
            if (components != null) {
                for (ComponentBundle r : components) {
                    ValueRunnable<ScreenSpec> factory = r.getLazyInitializer();
                    if (factory != null) {
                        registerScreenFactory(kotlin.jvm.JvmClassMappingKt.getJavaClass(r.getKClass()), factory);
                    }
                }
            }
        }
    }

    protected final void registerModule(Feature implementation) {
        // Modules are kept in registration order, which sets the order of every pass over them.
        modules.add(implementation);
        Logger.logInfo(TAG, "Registered " + implementation.getName() + " (" + implementation.getVersion() + ")");
    }


}
