/*
 * Picks a favorite binding for each data object by checking conditions in a fixed order, where the
 * first match wins.
 */
package com.selbero.azimov.flags;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.json.FavConfig;
import com.selbero.azimov.factory.ComponentFactory;
import com.selbero.azimov.model.FavoriteBinding;
import com.selbero.azimov.navigation.NullFavoriteItem;
import com.selbero.azimov.navigation.RankedFavoriteAction;
import com.selbero.azimov.navigation.RegistrationAction;
import com.selbero.azimov.navigation.ToggleFavoriteItem;
import com.selbero.azimov.navigation.UnfavoritableFavoriteItem;

/**
 * Favorite bindings driven by the favorites configuration (the favorite tabs): only types that a
 * favorite tab lists can be favorited; registrable items (a positive sort order) register,
 * others are a star or, with more than two ranks, a ranked favorite.
 */
public class ModernComponentFactory implements ComponentFactory {

    @Override
    public FavoriteBinding createComponent(DataObject object) {
        if (!FavConfig.getInstance().hasFavoriteTable(object.getDetailsDisplayType())) {
            return new NullFavoriteItem();
        }
        // A negative favorite state or a disabled item gives a binding that can't be toggled; this
        // check comes before the sort order, so a disabled item with a positive sort order does
        // not register.
        if (object.getFavoriteState() < 0 || !object.isItemEnabled()) {
            return new UnfavoritableFavoriteItem(object);
        }
        if (object.getSortOrder() > 0) {
            return new RegistrationAction(object);
        }
        // A maximum rank of 2 or less, for example 2, gives a plain star toggle; a maximum of 3 or
        // more gives the ranked action.
        if (RankedFavoriteAction.getMaxRank() <= 2) {
            return new ToggleFavoriteItem(object);
        }
        return new RankedFavoriteAction(object);
    }
}
