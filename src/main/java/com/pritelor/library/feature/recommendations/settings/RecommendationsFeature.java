/*
 * Wires the recommendations screen into the host product. It supplies the fragment, title and menu
 * row factory, builds the presenter that serves as the controller, and hands out strings, cell
 * settings and a header factory. Strings, settings, header provider and presenter are new objects
 * on every call. The dependency component is resolved lazily once: it is taken from the product,
 * or, when the product has none, created, started and initialized on the IO pool.
 */
package com.pritelor.library.feature.recommendations.settings;

import androidx.fragment.app.Fragment;

import com.pritelor.core.app.ProductBase;
import com.pritelor.core.drawer.header.DrawerMenuViewHolderFactory;
import com.pritelor.core.drawer.header.MenuRowViewHolder;
import com.pritelor.library.feature.recommendations.RecommendationsAppComponent;
import com.pritelor.library.feature.recommendations.RecommendationsComponent;
import com.pritelor.library.feature.recommendations.RecommendationsInitializer;
import com.pritelor.library.feature.matches.MatchHeaderFactory;
import com.pritelor.library.feature.matches.MatchListFragment;
import com.pritelor.library.feature.matches.MatchesPresenter;
import com.pritelor.library.feature.matches.Refreshable;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.services.ThreadPools;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * The recommendations feature.
 */

public class RecommendationsFeature implements RecommendationsModule {

    public static final Companion Companion = new Companion(null);

    private final ProductBase product;

    /**
     * The product supplies analytics for presenters and is the first place the dependency
     * component is looked up.
     */
    public RecommendationsFeature(ProductBase product) {

        this.product = product;

    }

    @Override
    public void start() {
        // Nothing
    }

    /**
     * Each call creates a new presenter bound to this feature, the product's analytics and the
     * given back handler; createController returns it as a Refreshable.
     */
    public MatchesPresenter createPresenter(BackHandler fragment) {
        return new MatchesPresenter(this, product.getAnalytics(), fragment);
    }

    @Override
    public DrawerMenuViewHolderFactory getDestination() {
        return MenuRowViewHolder.factory;
    }

    @Override
    public Fragment getFragment() {
        return new MatchListFragment();
    }

    @Override
    public String getTitle() {
        return "/recommendations";
    }

    @Override
    public Refreshable createController(BackHandler fragment) {
        return createPresenter(fragment);
    }

    @Override
    public MatchHeaderFactory createDataSource() {
        // The header factory gets its own new header provider, so a subclass overriding
        // createHeaderProvider changes the headers it builds.
        return new MatchHeaderFactory(createHeaderProvider());
    }

    /**
     * Resolves strings used by the match screen
     */
    @Override
    public MatchSemantics getStrings() {
        return new DefaultRecommendationStrings();
    }

    /**
     * Returns the settings used for the cells.
     */
    @Override
    public RecommendationCellSettings getSettings() {
        return new DefaultRecommendationCellSettings();
    }

    /**
     * Creates header provider
     */
    public RecommendationHeaderProvider createHeaderProvider() {
        return new DefaultRecommendationHeaderProvider();
    }

    /* The app component */
    private final Lazy appComponent = LazyKt.lazy(new ComponentResolver());
    final static KProperty[] properties = {
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RecommendationsFeature.class), "appComponent",
                    "getAppComponent()Lcom/pritelor/library/feature/recommendations/app/RecommendationsAppComponent;"))
    };

    @Override
    public RecommendationsComponent getComponent() {
        // Kotlin's lazy without a mode synchronizes initialization, so ComponentResolver runs once
        // even with concurrent callers, and later calls return the cached component.
        Lazy lazy = this.appComponent;
        KProperty property = properties[0];
        // The cast holds for both resolver branches, since each returns a
        // RecommendationsComponent.
        return (RecommendationsComponent) lazy.getValue();
    }

    private final class ComponentResolver extends Lambda implements Function0 {

        ComponentResolver() {
            super(0);
        }

        @Override
        public RecommendationsComponent invoke() {
            // Deferring component creation
            RecommendationsComponent appComponent;
            try {
                // getComponent signals a missing component by throwing
                // IllegalArgumentException, which triggers local creation.
                appComponent = product.getComponent(RecommendationsComponent.class);
            } catch (IllegalArgumentException e) {
                // On this path the new component is started before the initializer receives it.
                // The initializer is queued on the IO pool rather than run here, so the component
                // returns to the caller while that initialization may still be in progress.
                RecommendationsAppComponent recommendationsAppComponent = new RecommendationsAppComponent(product);
                recommendationsAppComponent.start();
                RecommendationsInitializer recommendationsInitializer = new RecommendationsInitializer();
                recommendationsInitializer.setValue(recommendationsAppComponent);
                ThreadPools.getIoPool().execute(recommendationsInitializer);
                return recommendationsAppComponent;
            }
            return appComponent;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
