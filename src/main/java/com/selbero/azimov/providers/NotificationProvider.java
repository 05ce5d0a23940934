/*
 * Maps a favorite status to a drawable resource id; the data object argument is not consulted.
 */
package com.selbero.azimov.providers;

import com.selbero.azimov.R;
import com.selbero.azimov.contracts.NotificationHandler;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.enums.FavoriteStatus;

/**
 * The default favorite icons: the set star for a favorite, the empty one otherwise, none for a
 * hidden favorite.
 */
public class NotificationProvider implements NotificationHandler {

    @Override
    public int getFavoriteIcon(FavoriteStatus state, DataObject dataObject) {
        switch (state) {
            case FAVORITED:
                return R.drawable.btn_favorite_1;
            case HIDDEN:
                // Zero stands for no resource here, and any status other than FAVORITED or HIDDEN
                // falls through to the empty star.
                return 0;
            default:
                return R.drawable.btn_favorite_0;
        }
    }
}
