/*
 * Extends the proxy product factory by registering a survey module, built with the context and
 * this product. Calling super first means the default modules are registered before the survey
 * one.
 */
package com.selbero.azimov;

import android.content.Context;

import com.pritelor.library.feature.surveys.view.SurveyFeature;
import com.pritelor.remote.ProxyProductFactory;

/**
 * The app's product, found by ProductBase.loadProduct as &lt;package&gt;.ProductCustom: the proxy
 * product with the surveys module.
 */
public class ProductCustom extends ProxyProductFactory {

    protected ProductCustom(Context context) {
        super(context);
    }

    @Override
    protected void registerDefaultModules() {
        super.registerDefaultModules();
        this.registerModule(new SurveyFeature(this.context, this));
    }
}
