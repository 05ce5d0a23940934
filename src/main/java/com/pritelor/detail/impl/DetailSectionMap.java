package com.pritelor.detail.impl;

import android.database.Cursor;

import b.f.a.d_2;
import b.f.b.j;

import com.pritelor.core.app.ProductBase;
import com.pritelor.detail.DetailSectionRegistry;
import com.selbero.azimov.Database.DetailsCallbacks;
import com.selbero.azimov.Database.DetailsRow;
import com.selbero.azimov.data.DataObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps registration order, so getStyles lists registered styles in the order they were first
 * added.
 */
public class DetailSectionMap implements DetailSectionRegistry {
    private final Map<String, d_2<Cursor, DetailsCallbacks, DataObject, DetailsRow>> providers = new LinkedHashMap();
    private final ProductBase product;

    public DetailSectionMap(ProductBase productBase) {
        j.b(productBase, "product");
        this.product = productBase;
    }

    @Override
    public void register(String style, d_2<? super Cursor, ? super DetailsCallbacks, ? super DataObject, ? extends DetailsRow> detailsSectionProvider) {
        j.b(style, "style");
        j.b(detailsSectionProvider, "detailsSectionProvider");
        // Registering an existing style replaces its provider without changing its position.
        this.providers.put(style, (d_2) detailsSectionProvider);
    }

    @Override
    public d_2<Cursor, DetailsCallbacks, DataObject, DetailsRow> getProvider(String style) {
        j.b(style, "style");
        return (d_2) this.providers.get(style);
    }

    @Override
    public List<String> getStyles() {
        // Appends to the list the product returns, so registered styles follow the product's and
        // may repeat names it already lists.
        List styleNames = this.product.getStyleNames();
        styleNames.addAll(this.providers.keySet());
        j.a((Object) styleNames, "product.allPossibleDispl…(sectionProviders.keys) }");
        return styleNames;
    }
}
