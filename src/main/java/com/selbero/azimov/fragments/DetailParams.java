/*
 * Builds the parameters for a detail web page about the model that a Nav resolves. The path is
 * fixed, the key is the model's type name, and the parameters carry the model's ids, display type
 * and name. The model is looked up lazily through a Kotlin Lazy the first time a getter needs it.
 * After a successful lookup the same instance is reused. getSourceTitle is the only method that
 * asks the Nav on each call.
 */
package com.selbero.azimov.fragments;

import com.pritelor.web.content.WebContent;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.ModelNamesKt;
import com.selbero.azimov.navigation.Nav;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class DetailParams implements WebContent {

    /**
     * Property metadata for the lazily delegated dataObject; getDataObject reads entry 0 of it
     * next to the Lazy value.
     */
    static final KProperty[] $$delegatedProperties = {
            (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DetailParams.class), "dataObject", "getDataObject()Lcom/selbero/azimov/model/DataObject;")),
    };
    private final Nav nav;

    /**
     * Returns the cached model. On first access it runs the factory set up in the constructor,
     * which calls the Nav's resolveModel.
     */
    private final DataObject getDataObject() {
        Lazy lazy = this.dataObject;
        KProperty property = $$delegatedProperties[0];
        return (DataObject)lazy.getValue();
    }

    @Override
    public String getKey() {
        DataObject dataObject = this.getDataObject();
        // Throws if the Nav resolved no model, so typeName is never handed null.
        Intrinsics.checkExpressionValueIsNotNull(dataObject, "dataObject");
        return ModelNamesKt.typeName(dataObject);
    }

    @Override
    public String getSourceTitle() {
        return this.nav.getDisplayTitle();
    }

    @Override
    public String getPath() {
        return "/detail";
    }

    @Override
    public Map<String, Object> getParams() {
        // A new map is built on every call. LinkedHashMap keeps the insertion order, so entries
        // come out as objectId, externalId, objectSubType, objectName.
        Map params = (Map)(new LinkedHashMap());

        DataObject dataObject = this.getDataObject();
        Intrinsics.checkExpressionValueIsNotNull(dataObject, "dataObject");
        params.put("objectId", dataObject.getSerialValue());
        params.put("externalId", this.getDataObject().getOriginalSerial());
        dataObject = this.getDataObject();
        Intrinsics.checkExpressionValueIsNotNull(dataObject, "dataObject");
        params.put("objectSubType", dataObject.getDetailsDisplayType());
        params.put("objectName", this.getDataObject().getName());
        return params;
    }

    public final Nav getNav() {
        return this.nav;
    }

    public DetailParams(Nav nav) {
        Intrinsics.checkParameterIsNotNull(nav, "nav");
        this.nav = nav;
        // A local Function0 lets the Lazy reach this instance's Nav. Its body runs only when the
        // value is first requested, not during construction.
        final class DataObjectFactory extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return createDataObject();
            }
            public final DataObject createDataObject(){
               return DetailParams.this.getNav().resolveModel();
            }
            DataObjectFactory() {
                super(0);
            }
        }
        // Nothing is resolved here; the first getKey or getParams call triggers the Nav lookup.
        this.dataObject = LazyKt.lazy((Function0)(new DataObjectFactory()));
    }

    private final Lazy dataObject;
}
