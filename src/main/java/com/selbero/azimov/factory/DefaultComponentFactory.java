/*
 * Supplies detail components by always returning a text section built from the inherited data,
 * callbacks and provider fields, which are set by the CursorMapper constructor this class passes
 * its arguments to.
 */
package com.selbero.azimov.factory;

import com.pritelor.detail.DetailProvider;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.sections.HeaderSectionImpl;
import com.selbero.azimov.sections.TextSectionImpl;

/**
 * Default component factory
 */
public class DefaultComponentFactory extends CursorMapper {
    public DefaultComponentFactory(DataObject dataObject, DetailsCallbacks callbacks,
                                   DetailProvider provider) {
        super(dataObject, callbacks, provider);
    }

    @Override
    protected HeaderSectionImpl createComponent() {
        return new TextSectionImpl(data, callbacks, provider);
    }
}
