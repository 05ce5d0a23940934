/*
 * Builds the surveys feature's app-level component bundle array as a zero-argument function, which
 * SurveyFeature uses as the initializer of a Kotlin lazy. The array holds a single bundle. It is
 * keyed by the SurveysComponent class and pairs a DefaultSurveysComponent, made from the captured
 * context and product, with a SurveysComponentInjector.
 */
package com.pritelor.library.feature.surveys.view;

import android.content.Context;

import com.pritelor.core.AppComponent;
import com.pritelor.core.Component;
import com.pritelor.core.ComponentBundle;
import com.pritelor.core.ValueRunnable;
import com.pritelor.core.app.ProductBase;
import com.pritelor.library.feature.surveys.DefaultSurveysComponent;
import com.pritelor.library.feature.surveys.SurveysComponent;
import com.pritelor.library.feature.surveys.SurveysComponentInjector;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class AppComponentsProvider extends Lambda<ComponentBundle<? extends AppComponent>[]> implements Function0<ComponentBundle<? extends AppComponent>[]> {
    final Context context;
    final ProductBase product;

    public final ComponentBundle<? extends AppComponent>[] createBundles() {
        // Every call creates new component and injector objects; the array is reused only because
        // the lazy that wraps this provider stores the first result.
        return (ComponentBundle<? extends AppComponent>[])(new ComponentBundle[]{new ComponentBundle(Reflection.getOrCreateKotlinClass(SurveysComponent.class), (Component)(new DefaultSurveysComponent(this.context, this.product)), (ValueRunnable)(new SurveysComponentInjector()))});
    }

    @Override
    public ComponentBundle<? extends AppComponent>[] invoke() {
        return this.createBundles();
    }

    AppComponentsProvider(Context context, ProductBase product) {
        // Arity 0 matches Function0: invoke takes no arguments and reads only the captured fields.
        super(0);
        this.context = context;
        this.product = product;
    }
}
