/*
 * Adapts ComponentFactory to favorite bindings: createComponent forwards to the abstract
 * createBinding, and subclasses can fall back on the shared star toggle.
 */
package com.selbero.azimov.factory;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.model.FavoriteBinding;
import com.selbero.azimov.navigation.ToggleFavoriteItem;

/**
 * Base of the favorite binding factories: the component of a data object is its favorite
 * binding ({@link #createBinding(DataObject)}); the plain favorite star is
 * {@link #createStarBinding(DataObject)}.
 */
public abstract class GameEvent implements ComponentFactory {

    @Override
    public FavoriteBinding createComponent(DataObject object) {
        // Subclasses implement createBinding only; this forwarding makes the factory method and
        // the binding method give the same result.
        return createBinding(object);
    }

    /**
     * @return the favorite binding for the data object
     */
    public abstract FavoriteBinding createBinding(DataObject object);

    /**
     * @return the favorite star binding: a toggle between favorited and not
     */
    protected FavoriteBinding createStarBinding(DataObject object) {
        return new ToggleFavoriteItem(object);
    }
}
