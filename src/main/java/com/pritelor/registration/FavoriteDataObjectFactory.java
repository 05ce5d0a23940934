package com.pritelor.registration;

import kotlin.jvm.internal.Intrinsics;

import com.selbero.azimov.model.FavoriteBinding;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.json.FavConfig;
import com.selbero.azimov.factory.GameEvent;
import com.selbero.azimov.navigation.NullFavoriteItem;
import com.selbero.azimov.navigation.RankedFavoriteAction;
import com.selbero.azimov.navigation.UnfavoritableFavoriteItem;

/**
 * Picks the favorite binding for a data object.
 */
public final class FavoriteDataObjectFactory extends GameEvent {

    /**
     * Create a binding that is used to construct views to on the screen.
     *
     * @param dob the data object to use.
     * @return the favorite binding that maps a favorite status to appropriate UI elements.
     */
    @Override
    public FavoriteBinding createBinding(DataObject dob) {
        Intrinsics.checkParameterIsNotNull(dob, "dataObject");
        int currentFavoriteStatus = dob.getFavoriteState();
        FavoriteBinding favorite;

        FavConfig config = FavConfig.getInstance();
        String displayType = dob.getDetailsDisplayType();
        // Only display types with a favorite table can be favorited at all; any other type gets a
        // NullFavoriteItem.
        if (config.hasFavoriteTable(displayType)) {
                // A negative favorite state or a disabled item shows as unfavoritable.
                if (currentFavoriteStatus >= 0 && dob.isItemEnabled()) {
                    // A positive sort order selects the registration binding, ahead of both the
                    // star and the ranked binding.
                    if (dob.getSortOrder() > 0) {
                        favorite = new FavoriteStatusDataObject(dob);
                    } else if (RankedFavoriteAction.getMaxRank() <= 2) {
                        favorite = createStarBinding(dob);
                    } else {
                        favorite = new RankedFavoriteAction(dob);
                    }
                } else {
                    // Item can't be favorited
                    favorite = new UnfavoritableFavoriteItem(dob);
                }
                Intrinsics.checkExpressionValueIsNotNull(favorite, "if (currentFavoriteStatu\u2026          }\n            }");
        } else {
            // We aren't allowed to favorite the item
            favorite = new NullFavoriteItem();
        }

        return favorite;
    }
}
