package com.selbero.azimov.contracts;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.enums.FavoriteStatus;

/**
 * Gives the icons that show an item's favorite (reminder) state.
 */
public interface NotificationHandler {
    /** @return the drawable resource of the favorite icon for the state */
    int getFavoriteIcon(FavoriteStatus state, DataObject dataObject);
}
