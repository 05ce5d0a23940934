/*
 * Picks the favorite binding for each data object, so callers receive either a toggleable star or
 * a binding that cannot be favorited.
 */
package com.selbero.azimov.providers;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.factory.ComponentFactory;
import com.selbero.azimov.model.FavoriteBinding;
import com.selbero.azimov.navigation.ToggleFavoriteItem;
import com.selbero.azimov.navigation.UnfavoritableFavoriteItem;

/**
 * Favorite bindings for events without a favorites configuration: every object is a plain
 * favorite star, unless it can't be favorited (a negative favorite state or a disabled item).
 */
public class LegacyComponentFactory implements ComponentFactory {

    @Override
    public FavoriteBinding createComponent(DataObject object) {
        // Either condition is enough: an enabled item with favorite state -1 still gets the
        // unfavoritable binding.
        if (object.getFavoriteState() < 0 || !object.isItemEnabled()) {
            return new UnfavoritableFavoriteItem(object);
        }
        return new ToggleFavoriteItem(object);
    }
}
