/*
 * Favourite binding that can flip state. Taps go to FavoriteTapAction, and toggle brings the
 * stored state in line with the requested one, then reports the result to the listener, analytics
 * and the tracking bus.
 */
package com.selbero.azimov.navigation;

import android.app.Activity;
import android.view.View;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.favorite.FavoriteTapAction;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.view.FavoriteView;
import androidx.fragment.app.FragmentActivity;

/**
 * Standard implementation of a favorite binding toggles between states
 */
public class ToggleFavoriteItem extends FavoriteItem {

    public ToggleFavoriteItem(DataObject object) {
        super(object);
    }

    @Override
    public View.OnClickListener getClickListener(final FragmentActivity activity, final FavoriteView favoriteView) {
        return new FavoriteTapAction(ToggleFavoriteItem.this, activity, favoriteView);
    }

    @Override
    public FavoriteStatus toggle(FavoriteBindingListener b, Activity context, int originalState) {
        FavoriteStatus newStatus;

        // originalState 2 always flips; 1 asks for favourited and 0 for unfavourited, flipping
        // only when the stored state differs. For example, 1 with stored UNFAVORITED calls
        // toggleState, 1 with FAVORITED leaves it, and a stored UNSET flips.
        if (originalState == 2) {
            // toggle
            newStatus = toggleState();
        } else {
            newStatus = loadState();
            // apply original state
            if ((newStatus == FavoriteStatus.FAVORITED && originalState == 1) ||
                    (newStatus == FavoriteStatus.UNFAVORITED && originalState == 0)) {
                // NO CHANGE
            } else {
                newStatus = toggleState();
            }
        }

        if (b != null) {
            b.setFavorite(newStatus == FavoriteStatus.FAVORITED);
        }

        // Runs on every path, including when nothing changed.
        notifyChange(dataObject, newStatus);
        return newStatus;
    }

    @Override
    public String getUnfavoriteConflictMessage() {
        return LocalizedStrings.getFavoriteConflictUnfavoriteMessage();
    }

    @Override
    public String getFavoriteConflictMessage() {
        return LocalizedStrings.getFavoriteConflictFavoriteMessage();
    }
}
