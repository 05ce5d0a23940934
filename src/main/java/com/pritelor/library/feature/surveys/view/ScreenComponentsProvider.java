/*
 * Builds the surveys feature's screen bundle array on demand: one bundle keyed by the
 * SurveysFeatureContract class, holding a SurveysFeature made from the captured product.
 * SurveyFeature wraps this provider in a lazy, so createBundles runs once per feature instance.
 */
package com.pritelor.library.feature.surveys.view;

import com.pritelor.core.Component;
import com.pritelor.core.ComponentBundle;
import com.pritelor.core.ValueRunnable;
import com.pritelor.core.app.ProductBase;
import com.pritelor.library.feature.surveys.SurveysFeature;
import com.pritelor.library.feature.surveys.SurveysFeatureContract;
import com.pritelor.screen.ScreenSpec;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class ScreenComponentsProvider extends Lambda<ComponentBundle<? extends ScreenSpec>[]> implements Function0<ComponentBundle<? extends ScreenSpec>[]> {
    final ProductBase product;

    public final ComponentBundle<? extends ScreenSpec>[] createBundles() {
        // Mask 4 (binary 100) marks the third argument as omitted, so ComponentBundle uses its own
        // default ValueRunnable instead of the null passed here.
        return (ComponentBundle<? extends ScreenSpec>[])(new ComponentBundle[]{new ComponentBundle(Reflection.getOrCreateKotlinClass(SurveysFeatureContract.class), (Component)(new SurveysFeature(this.product)), (ValueRunnable)null, 4, null)});
    }

    @Override
    public ComponentBundle<? extends ScreenSpec>[] invoke() {
        return this.createBundles();
    }

    ScreenComponentsProvider(ProductBase product) {
        super(0);
        this.product = product;
    }
}
