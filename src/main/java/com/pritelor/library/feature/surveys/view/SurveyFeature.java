/*
 * Describes the surveys feature to the host: a fixed name, a version read from string resources,
 * lazily built app and screen component bundles, and one cursor row factory. The constructor only
 * stores the two providers. The bundle arrays are built by AppComponentsProvider and
 * ScreenComponentsProvider on the first getAppComponents or getScreenComponents call, and those
 * same arrays are returned on every later call. getCursorFunctions maps the row key "survey" to
 * SurveyCursorItemFactory, which turns a Cursor, DetailsCallbacks and DataObject into a
 * SurveyCursorItem.
 */
package com.pritelor.library.feature.surveys.view;

import android.content.Context;
import android.database.Cursor;

import com.pritelor.core.AppComponent;
import com.pritelor.core.ComponentBundle;
import com.pritelor.core.Feature;
import com.pritelor.core.app.ProductBase;
import com.pritelor.library.feature.surveys.R;
import com.pritelor.screen.ScreenSpec;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.data.DataObject;

import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SurveyFeature implements Feature {

    static final KProperty[] $$delegatedProperties = {
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SurveyFeature.class),
                    "_appComponents", "get_appComponents()[Lcom/pritelor/core/ComponentBundle;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SurveyFeature.class),
                    "_screenComponents", "get_screenComponents()[Lcom/pritelor/core/ComponentBundle;"))};

    private final String version;
    private final String name;

    /**
     * These are Kotlin Lazy holders created with the default synchronized mode, so concurrent
     * first calls still build only one array each.
     */
    private final Lazy appComponents$delegate;
    private final Lazy screenComponents$delegate;

    private final ComponentBundle<? extends AppComponent>[] loadAppComponents() {
        Lazy lazy = this.appComponents$delegate;
        KProperty property = $$delegatedProperties[0];
        return (ComponentBundle[])((ComponentBundle[])lazy.getValue());
    }

    private final ComponentBundle<? extends ScreenSpec>[] loadScreenComponents() {
        Lazy lazy = this.screenComponents$delegate;
        KProperty property = $$delegatedProperties[1];
        return (ComponentBundle[])((ComponentBundle[])lazy.getValue());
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
    public ComponentBundle<? extends AppComponent>[] getAppComponents() {
        return this.loadAppComponents();
    }

    @Override
    public ComponentBundle<? extends ScreenSpec>[] getScreenComponents() {
        return this.loadScreenComponents();
    }

    @Override
    public Map<String, Function3<Cursor, DetailsCallbacks, DataObject, DetailsRow>> getCursorFunctions() {
        // A new single-entry map is built on each call, unlike the bundle arrays, which are
        // cached.
        return (Map) MapsKt.mapOf(TuplesKt.to("survey", (Function3) SurveyCursorItemFactory.INSTANCE));
    }

    public SurveyFeature(Context context, ProductBase product) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(product, "product");
        this.name = "surveys";
        // The resource is read once at construction, and the result is null-checked, so getVersion
        // never returns null.
        String versionName = context.getString(R.string.surveys_version);
        Intrinsics.checkExpressionValueIsNotNull(versionName, "context.getString(R.string.surveys_version)");
        this.version = versionName;
        // Context and product are captured by the providers and are used only when the bundles are
        // first requested.
        this.appComponents$delegate = LazyKt.lazy((Function0)(new AppComponentsProvider(context, product)));
        this.screenComponents$delegate = LazyKt.lazy((Function0)(new ScreenComponentsProvider(product)));
    }
}
