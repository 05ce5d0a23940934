/*
 * Builds the beacon services on demand and hands out the same instance on every later call. Each
 * getter goes through a Kotlin lazy, so nothing is created in the constructor and start does no
 * work; the first call to a getter runs its factory. The factories depend on each other: the
 * trigger handler needs the data provider, the trigger manager and the notifier. The notifier
 * needs the trigger manager, and the delegate manager needs the trigger handler, so the first
 * getBeaconDelegateManager call builds most of the graph.
 */
package com.pritelor.beacon;

import com.pritelor.analytics.Analytics;
import com.pritelor.core.AppComponent;
import com.pritelor.core.app.ProductBase;
import com.pritelor.bus.EventBus;
import com.pritelor.metrics.tracking.ActionTracker;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.services.TagSyncService;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * App component which lazily creates and holds the beacon services.
 */
public class BeaconComponent implements AppComponent {
  static final KProperty[] $$delegatedProperties;

  private final ProductBase product;

  /**
   * Yields the BeaconTriggerHandler that getBeaconEventHandler exposes.
   */
  private final Lazy beaconEventHandlerLazy;

  private final Lazy beaconDataProviderLazy;

  private final Lazy beaconTriggerManagerLazy;

  private final Lazy beaconDelegateManagerLazy;

  private final Lazy beaconMessageParserLazy;

  /**
   * Throws at once on a null product. The lazies only capture this component, so building it
   * creates no services.
   */
  public BeaconComponent(ProductBase product) {
    Intrinsics.checkParameterIsNotNull(product, "product");this.product = product;this.beaconEventHandlerLazy = LazyKt.lazy(
    new Function0() {
      @Override
      public Object invoke() {
        return this.create();
      }

      // Gathers the handler's collaborators: three beacon services from this component's other
      // lazies, analytics and the tag sync service from the product, and the shared GameApi. The
      // action tracker comes from the product's EventBus component, which is cast after a not-null
      // check.
      public final BeaconTriggerHandler create() {
        BeaconDataProvider dataProvider = BeaconComponent.this.getBeaconDataProvider();
        BeaconTriggerManager triggerManager = BeaconComponent.this.getBeaconTriggerManager();
        BeaconNotifier notifier = BeaconComponent.this.getBeaconMessageParser();
        Analytics analytics = BeaconComponent.getProduct(BeaconComponent.this).getAnalytics();
        TagSyncService tagSyncService = BeaconComponent.getProduct(BeaconComponent.this).getComponent(TagSyncService.class);
        GameApi gameApi = GameApi.getInstance();
        AppComponent eventBusComponent = BeaconComponent.getProduct(BeaconComponent.this).getComponent(EventBus.class);
        Intrinsics.checkExpressionValueIsNotNull(eventBusComponent, "product.getAppComponent(\u2026icsComponent::class.java)");
        ActionTracker actionTracker = ((EventBus)eventBusComponent).getActionTracker();
        return new BeaconTriggerHandler(dataProvider, triggerManager, notifier, analytics, tagSyncService, gameApi, actionTracker);
      }
    });
    // The data provider and trigger manager come from singleton Function0 factories rather than
    // inner classes.
    this.beaconDataProviderLazy = LazyKt.lazy(BeaconDataProviderFactory.INSTANCE);
    this.beaconTriggerManagerLazy = LazyKt.lazy(BeaconTriggerManagerFactory.INSTANCE);
    this.beaconDelegateManagerLazy = LazyKt.lazy(
    new Function0() {
      @Override
      public Object invoke() {
        return this.create();
      }

      // Wires the delegate manager to the trigger handler, so building it also builds that handler
      // and all of its dependencies.
      public final DefaultBeaconDelegateManager create() {
        return new DefaultBeaconDelegateManager(BeaconComponent.getProduct(BeaconComponent.this).getAnalytics(), BeaconComponent.this.getBeaconEventHandler());
      }
    });
    this.beaconMessageParserLazy = LazyKt.lazy(
    new Function0() {
      @Override
      public Object invoke() {
        return this.create();
      }

      // Shares the single BeaconTriggerManager with the trigger handler.
      public final BeaconNotifier create() {
        return new BeaconNotifier(BeaconComponent.this.getBeaconTriggerManager());
      }
    });}

  private final BeaconTriggerHandler lazyBeaconEventHandler() {
    // The value comes from the lazy: the first call runs the factory, and later calls reuse its
    // result.
    Lazy lazy = this.beaconEventHandlerLazy;KProperty property = $$delegatedProperties[0];
    return (BeaconTriggerHandler)lazy.getValue();
  }

  private final BeaconDataProvider lazyBeaconDataProvider() {
    Lazy lazy = this.beaconDataProviderLazy;KProperty property = $$delegatedProperties[1];
    return (BeaconDataProvider)lazy.getValue();
  }

  private final BeaconTriggerManager lazyBeaconTriggerManager() {
    Lazy lazy = this.beaconTriggerManagerLazy;KProperty property = $$delegatedProperties[2];
    return (BeaconTriggerManager)lazy.getValue();
  }

  private final DefaultBeaconDelegateManager lazyBeaconDelegateManager() {
    Lazy lazy = this.beaconDelegateManagerLazy;KProperty property = $$delegatedProperties[3];
    return (DefaultBeaconDelegateManager)lazy.getValue();
  }

  private final BeaconNotifier lazyBeaconMessageParser() {
    Lazy lazy = this.beaconMessageParserLazy;KProperty property = $$delegatedProperties[4];
    return (BeaconNotifier)lazy.getValue();
  }

  /**
   * Returns the BeaconTriggerHandler typed as the BeaconEventHandler interface.
   */
  public BeaconEventHandler getBeaconEventHandler() {
    return this.lazyBeaconEventHandler();
  }

  public BeaconDataProvider getBeaconDataProvider() {
    return this.lazyBeaconDataProvider();
  }

  public BeaconNotifier getBeaconMessageParser() {
    return this.lazyBeaconMessageParser();
  }

  public BeaconDelegateManager getBeaconDelegateManager() {
    // Backed by the DefaultBeaconDelegateManager from the beaconDelegateManager lazy.
    return this.lazyBeaconDelegateManager();
  }

  public BeaconTriggerManager getBeaconTriggerManager() {
    return this.lazyBeaconTriggerManager();
  }

  @Override
  public void start() {
  }

  /**
   * Static accessor the inner factory classes use to reach the product field.
   */
  public static final ProductBase getProduct(BeaconComponent $this) {
    return $this.product;
  }

  static {
    $$delegatedProperties = new KProperty[] {
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BeaconComponent.class), "_beaconController", "get_beaconController()Lcom/pritelor/beacon/DefaultBeaconController;")),
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BeaconComponent.class), "_beaconDAOFactory", "get_beaconDAOFactory()Lcom/pritelor/beacon/BeaconDAOFactory;")),
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BeaconComponent.class), "_beaconHelper", "get_beaconHelper()Lcom/pritelor/beacon/BeaconHelper;")),
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BeaconComponent.class), "_beaconManager", "get_beaconManager()Lcom/pritelor/beacon/DefaultBeaconDelegateManager;")),
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BeaconComponent.class), "_beaconMessageParser", "get_beaconMessageParser()Lcom/pritelor/beacon/BeaconMessageParser;"))
    };
  }
}
