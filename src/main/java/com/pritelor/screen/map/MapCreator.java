/*
 * Contract for a handler that reports through accepts whether it handles a MapRegion, and then
 * supplies a Fragment for that region and a DetailsRow built from a Cursor row.
 */
package com.pritelor.screen.map;

import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.pritelor.map.MapRegion;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
public interface MapCreator {
    DetailsRow buildItem(Cursor cursor, DetailsCallbacks detailsCallbacks, DataObject dataObject);

    Fragment createFragment(MapRegion mapRegion);

    boolean accepts(MapRegion mapRegion);
}
