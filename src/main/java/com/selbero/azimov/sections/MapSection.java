/*
 * Lists the child entries of an event through an EventAdapter from ProductBase's adapter factory,
 * with dates in the alternate format. Tapping a row reads the event serial from the row view and
 * passes it to QuickPlayHelper.requestSpeakers.
 */
package com.selbero.azimov.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.content.Loader;

import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.QuickPlayHelper;
import com.selbero.azimov.interfaces.DetailsCallbacks;

public class MapSection extends BaseSection {
    public MapSection(Cursor cursor, DetailsCallbacks host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Non-event items get a null loader.
        if (item instanceof Event){
        return ((Event) item).queryChildren(getActivity());
        }
        return null;
    }


    @Override
    protected RowAdapter createAdapter() {

        EventAdapter mapAdapter = ProductBase.getInstance().createCursorAdapter(getActivity(), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long serial = EventAdapter.getEventSerial(v);

                QuickPlayHelper.requestSpeakers(serial);

            }
        }, "");


        // Set before the adapter is returned, so every row it binds uses the alternate date
        // format.
        mapAdapter.setUseAltDateFormat(true);


        return mapAdapter;
    }


}
