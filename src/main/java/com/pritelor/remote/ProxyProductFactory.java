/*
 * Swaps base-product services for proxy-backed ones, according to flags on a shared ProxyConfig
 * and, for login, the auth source kept by ProxyAuthSourceHelper. Most factory methods test one
 * flag and fall back to the ProductBase implementation when it is off. applyPasswordConfig passes
 * each catalog event's extra data to the helper, which stores the auth source that
 * createSessionService later checks. The register hooks first let the base class register its own
 * entries, then add the recommendations component, its factory and screen, and the web surveys
 * screen.
 */
package com.pritelor.remote;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.AppComponent;
import com.pritelor.core.ValueRunnable;
import com.pritelor.core.app.ProductBase;
import com.pritelor.library.feature.recommendations.RecommendationsAppComponent;
import com.pritelor.library.feature.recommendations.RecommendationsComponent;
import com.pritelor.library.feature.recommendations.settings.RecommendationsFeature;
import com.pritelor.library.feature.recommendations.settings.RecommendationsModule;
import com.pritelor.remote.proxy.ProxyAuthApi;
import com.pritelor.remote.proxy.ProxyAuthSourceHelper;
import com.pritelor.proxy.config.ProxyConfig;
import com.pritelor.h.meetings.MeetingItemView;
import com.pritelor.h.meetings.MeetingsRequestProvider;
import com.pritelor.h.proxyrecommendations.ProxyRecommendationsModule;
import com.pritelor.h.recommendations.RecommendationsRequestProvider;
import com.pritelor.registration.ConditionalSyncTask;
import com.pritelor.registration.FavoriteDataObjectFactory;
import com.pritelor.registration.RegistrationRequest;
import com.pritelor.registration.RegistrationSyncTask;
import com.pritelor.proxy.sync.ProxyFavoriteSyncApi;
import com.pritelor.proxy.websurvey.WebSurveyProxy;
import com.pritelor.screen.ScreenSpec;
import com.pritelor.session.RegistrationDrawables;
import com.pritelor.session.SessionStateBadgeBuilder;
import com.pritelor.websurveys.WebSurveysComponent;
import com.selbero.azimov.interfaces.SyncProvider;
import com.selbero.azimov.interfaces.MeetingRowSource;
import com.selbero.azimov.factory.ComponentFactory;
import com.selbero.azimov.data.CatalogEvent;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.Meeting;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.RegistrationService;
import com.selbero.azimov.services.SyncTracker;

public class ProxyProductFactory extends ProductBase {

   /**
    * The single config instance that every flag check in this factory reads for the factory's
    * lifetime.
    */
   private final ProxyConfig proxyConfig = new ProxyConfig();
   /**
    * Receives pid values in applyPasswordConfig and answers isProxyAuth for createSessionService,
    * so both go through the same stored auth source.
    */
   private final ProxyAuthSourceHelper authSourceHelper = new ProxyAuthSourceHelper();
   private final SessionStateBadgeBuilder proxyApi;


   protected ProxyProductFactory(Context context) {
      super(context);
       // Built once here with registration drawables and reused for every event badge while
       // registrations are on.
       this.proxyApi =  new SessionStateBadgeBuilder(new RegistrationDrawables());
   }

   @Override
   public ComponentFactory createNetworkChecker() {
      // With registrations on, FavoriteDataObjectFactory replaces the base result.
      if (proxyConfig.usesRegistrations()) {
         return (ComponentFactory)(new FavoriteDataObjectFactory());
      } else {
         return super.createNetworkChecker();
      }
   }

   @Override
   public SyncProvider createDefaultAf() {
      // Personal times are checked before meetings. If both flags are on, the result is
      // RecommendationsRequestProvider. If only meetings is on, it is MeetingsRequestProvider. If
      // neither is on, the base provider is used.
      return proxyConfig.usePersonalTimes() ?
              (SyncProvider) new RecommendationsRequestProvider(): proxyConfig.usesMeetings() ?
              (SyncProvider) new MeetingsRequestProvider() : super.createDefaultAf();
   }

   /**
    * Hands subclasses the same ProxyConfig instance that drives the decisions here, so they read
    * identical flags.
    */
   protected final ProxyConfig createNotificationChannel() {
      return this.proxyConfig;
   }

   protected final SessionStateBadgeBuilder getProxyApi() {
      return this.proxyApi;
   }

   @Override
   public MeetingRowSource createEventAdapter(Meeting meeting, FragmentActivity activity) {
      MeetingRowSource item;
      // A new MeetingItemView is created for each meeting when the top-right icon flag is set.
      if (proxyConfig.meetingsUsesTopRightIcon()) {
         item = (MeetingRowSource) (new MeetingItemView(meeting, activity));
      } else {
         item = super.createEventAdapter(meeting, activity);
      }

      return item;
   }

   @Override
   public SyncTracker.Badge createSearchProvider(Context context, Event event) {
      SyncTracker.Badge provider;
      // With registrations on, the badge comes from the shared builder and depends only on the
      // event; the context is not used on this path.
      if (proxyConfig.usesRegistrations()) {
         provider = proxyApi.buildBadge(event);
      } else {
         provider = super.createSearchProvider(context, event);
      }

      return provider;
   }


   @Override
   public void applyPasswordConfig(CatalogEvent pid) {
      // The base handling runs first. The helper then parses the event's extra JSON, caches the
      // proxy flags and saves the auth source under the event's pid.
      super.applyPasswordConfig(pid);
      authSourceHelper.applyPidValues(pid);
   }

   @Override
   protected void registerCoreComponents() {
      super.registerCoreComponents();
      // Adds the recommendations component after the base components, built with this factory as
      // its product.
      this.registerCoreComponent(RecommendationsComponent.class, (AppComponent)(new RecommendationsAppComponent((ProductBase)this)));
   }

   @Override
   protected void registerScreenModules() {
      super.registerScreenModules();
      // Recommendations and web surveys screens are added after the base screens.
      this.registerScreen(RecommendationsModule.class, (ScreenSpec)(new RecommendationsFeature((ProductBase)this)));
      this.registerScreen(WebSurveysComponent.class, (ScreenSpec)(new WebSurveyProxy()));
   }

   @Override
   protected void registerCoreFactories() {
      super.registerCoreFactories();
      // Supplies the recommendations factory that the matching core component is registered under.
      this.registerCoreFactory(RecommendationsComponent.class, (ValueRunnable)(new ProxyRecommendationsModule()));
   }

   @Override
   public AttendeeApi createSessionService() {
      AttendeeApi api;
      // Proxy login is used when the stored auth source, or the default when none is stored,
      // equals "proxy".
      if (authSourceHelper.isProxyAuth()) {
         api = (AttendeeApi)(new ProxyAuthApi());
      } else {
         api = super.createSessionService();
      }
      return api;
   }

   @Override
   public FavoriteSyncApi createAccountService() {
      FavoriteSyncApi api;
      // The combined check must come first. Otherwise the registrations-only branch would also
      // catch the case with both flags on, and ConditionalSyncTask would never be chosen.
      if (proxyConfig.usesFavorites() && proxyConfig.usesRegistrations()) {
         api = (FavoriteSyncApi)(new ConditionalSyncTask());
      } else if (proxyConfig.usesRegistrations()) {
         api = (FavoriteSyncApi)(new RegistrationSyncTask());
      } else if (proxyConfig.usesFavorites()) {
         api = (FavoriteSyncApi)(new ProxyFavoriteSyncApi());
      } else {
         api = super.createAccountService();
      }
      return api;
   }

   @Override
   public RegistrationService createOptionalService() {
      // With registrations on, each call builds a new RegistrationRequest.
      return proxyConfig.usesRegistrations() ?
              (RegistrationService)(new RegistrationRequest(null, null, 3, null)) :
              super.createOptionalService();
   }
}
