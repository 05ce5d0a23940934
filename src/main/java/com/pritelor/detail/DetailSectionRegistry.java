package com.pritelor.detail;

import android.database.Cursor;

import b.f.a.d_2;

import com.selbero.azimov.Database.DetailsCallbacks;
import com.selbero.azimov.Database.DetailsRow;
import com.selbero.azimov.data.DataObject;

import java.util.List;

/**
 * Maps a style name to a function building a DetailsRow from a cursor, callbacks and data object.
 */
public interface DetailSectionRegistry {
    /**
     * Returns null when nothing is registered for the style.
     */
    d_2<Cursor, DetailsCallbacks, DataObject, DetailsRow> getProvider(String style);

    List<String> getStyles();

    void register(String style, d_2<? super Cursor, ? super DetailsCallbacks, ? super DataObject, ? extends DetailsRow> detailsSectionProvider);
}
