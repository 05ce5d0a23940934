/*
 * Implements the section registry with an insertion-ordered map from style name to provider, and
 * when listing styles merges the product's style names with the registered ones.
 */
package com.pritelor.detail.impl;

import android.database.Cursor;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import com.pritelor.core.app.ProductBase;
import com.pritelor.detail.DetailSectionRegistry;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.data.DataObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DetailSectionMap implements DetailSectionRegistry {
    private final Map<String, Function3<Cursor, DetailsCallbacks, DataObject, DetailsRow>> providers = new LinkedHashMap();
    private final ProductBase product;

    public DetailSectionMap(ProductBase productBase) {
        Intrinsics.checkParameterIsNotNull(productBase, "product");
        this.product = productBase;
    }

    @Override
    public void register(String style, Function3<? super Cursor, ? super DetailsCallbacks, ? super DataObject, ? extends DetailsRow> detailsSectionProvider) {
        Intrinsics.checkParameterIsNotNull(style, "style");
        Intrinsics.checkParameterIsNotNull(detailsSectionProvider, "detailsSectionProvider");
        // A later registration under the same style replaces the earlier provider; the cast drops
        // the wildcard bounds so the function fits the map's exact type.
        this.providers.put(style, (Function3) detailsSectionProvider);
    }

    @Override
    public Function3<Cursor, DetailsCallbacks, DataObject, DetailsRow> getProvider(String style) {
        Intrinsics.checkParameterIsNotNull(style, "style");
        // Returns null when no provider was registered for the style.
        return this.providers.get(style);
    }

    @Override
    public List<String> getStyles() {
        // The result starts with the product's style names and then appends the registered style
        // names in registration order, as the LinkedHashMap keeps them.
        List styleNames = this.product.getStyleNames();
        styleNames.addAll(this.providers.keySet());
        Intrinsics.areEqual((Object) styleNames, "product.allPossibleDispl…(sectionProviders.keys) }");
        return styleNames;
    }
}
