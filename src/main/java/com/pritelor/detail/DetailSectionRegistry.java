/*
 * Name-keyed store of section providers, each a three-argument function that turns a cursor, the
 * details callbacks and a data object into a DetailsRow, plus a listing of known style names.
 */
package com.pritelor.detail;

import android.database.Cursor;

import kotlin.jvm.functions.Function3;

import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.data.DataObject;

import java.util.List;

public interface DetailSectionRegistry {
    Function3<Cursor, DetailsCallbacks, DataObject, DetailsRow> getProvider(String style);

    List<String> getStyles();

    void register(String style, Function3<? super Cursor, ? super DetailsCallbacks, ? super DataObject, ? extends DetailsRow> detailsSectionProvider);
}
