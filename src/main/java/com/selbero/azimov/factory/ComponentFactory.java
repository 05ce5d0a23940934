package com.selbero.azimov.factory;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.model.FavoriteBinding;

/**
 * Factory for dynamically adding content to the detail
 */
public interface ComponentFactory {

    /**
     * Create a component for the specified object
     * @param object the data
     * @return the component
     */
    public FavoriteBinding createComponent(DataObject object);

}
